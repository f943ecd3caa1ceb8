import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.cocoa.application.NSWindow;
import org.junit.jupiter.api.Test;

// Job 5: after a game the buttons replay the same map, play the next map, or go back to the game options.
class AfterGameIT {
	@Test
	void replayNextMapAndBackToTheGameOptions() throws Exception {
		LuxController lux = Games.start("AfterGameIT", "", "Attacker", "Attacker");
		GameController game = Program.newGame();
		String title = game.boardWindow.title();
		Games.waitForEnd(game);
		assertTrue(Games.shown(game.buttonReplay) && Games.shown(game.buttonNewGame) && Games.shown(game.buttonNextMap));

		// Kept to show that replay reuses the same countries rather than making a new board.
		Country[] countries = game.world.countries;
		Program.onMain(() -> game.clickReplayMap(null));
		// While the replay runs, these buttons are hidden.
		assertFalse(Games.shown(game.buttonReplay) || Games.shown(game.buttonNewGame));
		Games.waitForEnd(game);
		assertSame(countries, game.world.countries);
		assertEquals(title, game.boardWindow.title());
		// two games of two Attackers: places 1 and 2 in each, for the rankings' average place
		assertEquals(6, Prefs.getInt("agentPlacementTotal_Attacker", 0));

		Program.onMain(() -> game.clickNextMap(null));
		Games.waitForEnd(game);
		// The next map has a new board number, so the title changes.
		assertNotEquals(title, game.boardWindow.title());
		// The title has the form "Lux (medium ID#<number>)".
		assertTrue(game.boardWindow.title().matches("Lux \\(medium ID#\\d+\\)"));

		NSWindow board = game.boardWindow;
		Program.onMain(() -> game.clickGameOptions(null));
		assertFalse(board.isVisible());
		// Going back to the options leaves no current game.
		assertNull(Program.game());
		assertTrue(((NSWindow) Program.field(lux, "newGameWindow")).isVisible());
	}
}
