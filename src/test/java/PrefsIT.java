import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// Job 11: the Preferences window shows the stored preferences, closing it stores them and the next
// game plays by them; restore defaults; computer speed and winning messages.
class PrefsIT {
	@Test
	void preferencesAreShownStoredAppliedAndRestored() throws Exception {
		Program.start("PrefsIT", 0);
		PrefsController p = Program.openPrefs();
		assertTrue(p.prefsWindow.isVisible());
		// Program.start stored a speed of 0 through the same window.
		assertEquals(0, p.computerSpeed.intValue());
		assertEquals(1, p.useCards.state());
		// The slider's action prints "delay = 1", which shows that the actions ran on the main
		// thread.
		Program.printedDuring(() -> {
			p.computerSpeed.setFloatValue(1);
			p.sliderComputerSpeed(p.computerSpeed);
			p.useCards.setState(0);
			p.useCardsSwitch(p.useCards);
			p.perAttackClick.selectCellAtLocation(2, 0);
			p.armyAdvancement.selectCellAtLocation(1, 0);
			p.winningMessages.cellAtLocation(0, 0).setStringValue("Gotcha");
			// A blank message is not stored: the count is 2, with the two others moved up and
			// winMessage2 left empty.
			p.winningMessages.cellAtLocation(1, 0).setStringValue("  ");
			p.winningMessages.cellAtLocation(2, 0).setStringValue("Bam");
		}, "delay = 1");
		// Turning cards off disables the card sequence choice.
		assertFalse(p.cardSequence.isEnabled());
		Program.onMain(() -> p.prefsWindow.performClose(null));
		assertFalse(p.prefsWindow.isVisible());
		assertEquals("1.0", Prefs.get("agentDelay"));
		assertEquals("0", Prefs.get("useCards"));
		assertEquals("2", Prefs.get("winMessageNumber"));
		assertEquals("Gotcha", Prefs.get("winMessage0"));
		assertEquals("Bam", Prefs.get("winMessage1"));
		assertEquals("", Prefs.get("winMessage2"));

		GameController game = Human.game("Human", "Angry");
		assertFalse(game.ops.useCards);
		// Attack till dead holds for this game, following the per-attack row picked above.
		assertTrue(LuxOptionsStatic.attackTillDead);
		Human.playToTheEnd(game);
		String won = (String) Program.field(game.luxView, "gameOverText");
		// Either stored message may be shown.
		assertTrue(won.endsWith("\"Gotcha\"") || won.endsWith("\"Bam\""), won);
		Human.close(game);

		Program.openPrefs();
		assertEquals(1, p.computerSpeed.intValue());
		assertEquals("Gotcha", p.winningMessages.cellAtLocation(0, 0).stringValue());
		assertEquals(2, p.perAttackClick.selectedRow());
		Program.onMain(() -> {
			// Defaults are restored in two steps, the preferences and the options; closing the
			// window then stores them.
			p.restoreDefaultsPrefs(null);
			p.restoreDefaultsOptions(null);
		});
		assertEquals(400, p.computerSpeed.intValue());
		assertEquals(0, p.perAttackClick.selectedRow());
		assertTrue(p.cardSequence.isEnabled());
		Program.onMain(() -> p.prefsWindow.performClose(null));
		assertEquals("400.0", Prefs.get("agentDelay"));
		assertEquals("1", Prefs.get("useCards"));
		assertEquals("0", Prefs.get("perAttackClick"));
	}
}
