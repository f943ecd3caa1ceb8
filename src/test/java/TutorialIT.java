/*
 * Plays a game with the tutorial on and reads its tip after each move: first the welcome, then the
 * next tip, then only the turn line after stopping, and the welcome again after restarting. After
 * a full game the stored tutorial flags are false, so the next game opens without the welcome.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// Job 13: the tutorial's tips show once each (also across games); stopping and restarting the tutorial.
class TutorialIT {
	@Test
	void tipsShowOnceAndTheTutorialStopsAndRestarts() throws Exception {
		LuxController lux = Program.start("TutorialIT", 0);
		Human.prefs(2, 1, false);
		GameController game = Human.game("Human", "Angry");
		assertTrue(Human.tip(game).startsWith("Welcome to Lux. I'm Timmy the tutorial box."));
		Human.move(game);
		assertTrue(Human.tip(game).startsWith("When selecting countries"));
		Program.onMain(() -> lux.stopTutorial(null));
		// Stopping stores tutorialStart3 as false, and the tip then shows only whose turn it is.
		assertEquals("false", Prefs.get("tutorialStart3"));
		Human.move(game);
		assertEquals(lux.names[0].stringValue() + "'s turn", Human.tip(game));
		Program.onMain(() -> lux.restartTutorial(null));
		Human.move(game);
		assertTrue(Human.tip(game).startsWith("Welcome to Lux."));
		Human.playToTheEnd(game);
		Human.close(game);
		assertEquals("false", Prefs.get("tutorialStart"));
		assertEquals("false", Prefs.get("tutorialStartTurn"));

		GameController next = Program.newGame();
		assertFalse(Human.tip(next).startsWith("Welcome"));
	}
}
