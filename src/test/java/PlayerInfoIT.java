import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.application.NSTextFieldCell;
import com.apple.cocoa.application.NSWindow;
import org.junit.jupiter.api.Test;

// Job 9: the player table shows each player's countries, armies, income and cards; zoom swaps in the mini window and back.
class PlayerInfoIT {
	static String cell(NSTableView table, String column, int row) {
		// Reads a cell through the data source, as the table does when it draws.
		PlayerInfoController info = (PlayerInfoController) table.dataSource();
		return (String) info.tableViewObjectValueForLocation(table, (NSTableColumn) table.tableColumns().objectAtIndex(table.columnWithIdentifier(column)), row);
	}

	@Test
	void theTableShowsThePlayersAndZoomsToTheMiniWindow() throws Exception {
		// Three Attacker agents play a game with no human seat.
		Games.start("PlayerInfoIT", "9", "Attacker", "Attacker", "Attacker");
		GameController game = Program.newGame();
		Program.onMain(() -> game.showPlayerInfo(null));
		PlayerInfoController info = game.playerInfo;
		NSTableView table = info.playerTableView;
		assertTrue(info.playerInfoWindow.isVisible());
		assertEquals(3, table.numberOfRows());
		assertEquals(4 * 19 - 2, info.playerInfoWindow.frame().height());
		Games.waitForEnd(game);

		Country[] countries = game.world.countries;
		Board board = game.world.getBoard();
		// After the game the winner owns every country, so the first country's owner is the
		// winning row.
		int winner = countries[0].getOwner(), armies = 0, bonus = 0;
		for (Country c : countries) armies += c.getArmies();
		for (int i = 0; i < board.getNumberOfContinents(); i++) bonus += board.getContinentBonus(i);
		for (int row = 0; row < 3; row++) {
			boolean won = row == winner;
			assertEquals(game.ops.playerNames[row], cell(table, "Player", row));
			assertEquals("Attacker", cell(table, "Type", row));
			assertEquals("" + (won ? countries.length : 0), cell(table, "Countries", row));
			assertEquals("" + (won ? armies : 0), cell(table, "Armies", row));
			// Income is one army per three countries, at least 3, plus every continent's bonus,
			// since the winner holds all. For example, 42 countries and bonuses of 10 give 14 + 10
			// = 24.
			assertEquals("" + (won ? Math.max(3, countries.length / 3) + bonus : 0), cell(table, "Income", row));
			assertEquals("" + game.world.agentsCards[row].size(), cell(table, "Cards", row));
			NSTextFieldCell text = new NSTextFieldCell(), color = new NSTextFieldCell();
			// Column 3's text is black for the winner and light gray for the rest; column 0's
			// background is the player's board colour.
			info.tableViewWillDisplayCell(table, text, (NSTableColumn) table.tableColumns().objectAtIndex(3), row);
			info.tableViewWillDisplayCell(table, color, (NSTableColumn) table.tableColumns().objectAtIndex(0), row);
			assertEquals(won ? NSColor.blackColor() : NSColor.lightGrayColor(), text.textColor());
			assertEquals(game.luxView.getColor(row), color.backgroundColor());
		}

		NSWindow full = info.playerInfoWindow, mini = info.playerInfoWindowMini;
		// windowShouldZoom refuses the zoom and swaps windows instead; the mini window takes the
		// full window's origin.
		assertFalse(Program.onMain(() -> info.windowShouldZoom(full, full.frame())));
		assertTrue(mini.isVisible() && !full.isVisible());
		assertEquals(full.frame().origin(), mini.frame().origin());
		assertEquals("" + armies, cell(info.playerTableViewMini, "Armies", winner));
		Program.onMain(() -> info.windowShouldZoom(mini, mini.frame()));
		assertTrue(full.isVisible() && !mini.isVisible());
	}
}
