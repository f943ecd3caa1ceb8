import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSTextField;
import org.junit.jupiter.api.Test;

// Job 6: with the turn timer on in the preferences (at least half a minute), a human's turn that
// runs out is ended for the player: the armies left are placed and the next player goes.
class TurnTimerIT {
	@Test
	void aTurnThatRunsOutIsEndedForThePlayer() throws Exception {
		Program.start("TurnTimerIT", 0);
		Program.prefs(prefs -> {
			((NSButton) Program.field(prefs, "turnTimerSwitch")).setState(1);
			prefs.toggleTurnTimer(null);
			((NSTextField) Program.field(prefs, "turnTimerLength")).setStringValue("0.1");
		});
		GameController game = HumanGame.start("Angry");
		assertEquals(30f, game.ops.turnTimerLength);
		int me = HumanGame.me, round = game.world.gameRound, armies = BoardHelper.getPlayerArmies(me, HumanGame.c) + HumanGame.flux();
		long start = System.currentTimeMillis();
		Program.waitFor(() -> Program.printed().contains("turn time limit exceeded, forcing an end to the turn of a local player"), 45, "the turn's end");
		// More than 25 seconds must pass, a margin under the 30-second limit.
		assertTrue(System.currentTimeMillis() - start > 25000);
		Program.waitFor(() -> Program.waiting(game) && game.world.gameRound > round, 10, "the human's next turn");
		// The armies left unplaced were placed for me: the board holds my starting armies plus
		// that turn's income.
		assertEquals(armies, BoardHelper.getPlayerArmies(me, HumanGame.c));
		// My next turn brings a new income of at least 3.
		assertTrue(HumanGame.flux() >= 3);
	}
}
