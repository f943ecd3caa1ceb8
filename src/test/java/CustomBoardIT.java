/*
 * Writes three board files and opens each through the program's open-file handler with cycling of
 * saved boards switched on. Each .luxb file leaves its path, appears under Saved and becomes the
 * selection, while the .txt file is refused and stays put. A game on alpha plays it and moves the
 * selection on to beta; the next map then plays beta and brings the selection back to alpha.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSWindow;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

// Job 8: board files given to the program become saved boards; a saved board plays; with cycling on, each game takes the next one.
class CustomBoardIT {
	/** A board of three square countries in a row, one continent. */
	static String board(String title) {
		// The only continent carries a bonus of 2.
		StringBuilder b = new StringBuilder("<luxboard>\n<version>1.0</version>\n<title>" + title + "</title>\n<width>400</width>\n<height>200</height>\n<continent>\n<bonus>2</bonus>\n");
		// Country i is a 90-pixel square starting at x = i*100+10, so country 2 spans 210..300.
		// Country 1 adjoins 0 and 2, and each end country adjoins only 1.
		for (int i = 0; i < 3; i++)
			b.append("<country>\n<id>" + i + "</id>\n<adjoining>" + (i == 1 ? "0,2" : "1") + "</adjoining>\n<polygon>" + (i * 100 + 10) + ",10 " + (i * 100 + 100) + ",10 "
					+ (i * 100 + 100) + ",100 " + (i * 100 + 10) + ",100</polygon>\n</country>\n");
		// Appending a String to the builder yields its text, so the result is the whole document.
		return b + "</continent>\n</luxboard>\n";
	}

	@Test
	void givenBoardsAreSavedSelectedPlayedAndCycled() throws Exception {
		// An empty board number, and two Attacker slots to play the board by themselves.
		LuxController lux = Games.start("CustomBoardIT", "", "Attacker", "Attacker");
		Program.onMain(() -> {
			lux.showPreferences(null);
			PrefsController prefs = (PrefsController) ((NSWindow) lux.windows.lastElement()).delegate();
			// Setting the cell's state does not run its action, so the toggle is then called with
			// the cell as sender, as a click would.
			prefs.cycleSaved.setState(NSCell.OnState);
			prefs.toggleCycleSaved(prefs.cycleSaved);
			prefs.prefsWindow.performClose(null);
		});
		Path saved = Path.of(Program.work, "Lux Support/Boards/Saved");
		for (String name : new String[] {"Alpha", "Beta", "notes"}) {
			Path file = Path.of(Program.work, name.equals("notes") ? "notes.txt" : name.toLowerCase() + ".luxb");
			Files.writeString(file, board(name));
			boolean taken = Program.onMain(() -> lux.applicationOpenFile(NSApplication.sharedApplication(), file.toString()));
			// The board name serves as the message, and a taken file must no longer exist at its
			// given path.
			assertEquals(!name.equals("notes"), taken, name);
			assertEquals(!taken, Files.exists(file));
		}
		assertEquals(board("Alpha"), Files.readString(saved.resolve("alpha.luxb")));
		// The last board taken (beta) is the selection; the custom-board switch is on, and the
		// size control is off.
		assertEquals("beta", Program.popUp(lux, "customBoard").titleOfSelectedItem());
		assertEquals(NSCell.OnState, lux.customBoardSwitch.state());
		assertFalse(lux.boardSize.isEnabled());

		Program.onMain(() -> Program.popUp(lux, "customBoard").selectItemWithTitle("alpha"));
		GameController game = Program.newGame();
		Games.waitForEnd(game);
		assertEquals("Lux (Alpha)", game.boardWindow.title());
		assertEquals(3, game.world.countries.length);
		// With cycling on, starting the game has already moved the selection to the next saved
		// board.
		assertEquals("beta", Program.popUp(lux, "customBoard").titleOfSelectedItem());

		Program.onMain(() -> game.clickNextMap(null));
		Games.waitForEnd(game);
		assertEquals("Lux (Beta)", game.boardWindow.title());
		assertEquals("alpha", Program.popUp(lux, "customBoard").titleOfSelectedItem());
	}
}
