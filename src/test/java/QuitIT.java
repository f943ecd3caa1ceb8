import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSWindow;
import java.util.prefs.Preferences;
import org.junit.jupiter.api.Test;

// Job 22: quitting closes the windows and saves the new-game window's selections; in the trial the
// closing window comes first, and closing it ends the program.
class QuitIT {
	@Test
	void quittingSavesTheSelectionsAndEndsTheProgram() throws Exception {
		LuxController lux = Program.start("QuitIT", 0);
		GameController game = Human.game("Human", "Angry");
		Program.onMain(() -> {
			lux.showRankings(null);
			lux.names[0].setStringValue("Quitter");
			Program.player(1, "Quo");
			Program.player(5, "<no player>");
			// The colour is stored as its red, green and blue components joined by slashes.
			lux.colors[2].setColor(NSColor.colorWithCalibratedRGB(0.25f, 0.5f, 0.75f, 1));
			((NSButton) Program.field(lux, "allowNetworkPlayers")).setState(1);
		});
		NSWindow rankings = (NSWindow) Program.field(Program.field(RankingController.class, "singleton"), "rankingsWindow");
		NSWindow[] windows = {(NSWindow) Program.field(lux, "newGameWindow"), game.boardWindow, rankings};
		// Quitting in the trial shows the closing window, whose title is printed.
		Program.printedDuring(() -> lux.menuQuit(null), "NSWindow: shown \"Thanks For Trying\"");
		for (NSWindow window : windows) assertFalse(window.isVisible(), window.title());
		Preferences stored = Preferences.userRoot().node("NSUserDefaults");
		// Stored keys count slots from 1: names[0] is name1, slot 1 is kind2, slot 5 is kind6, and
		// colors[2] is color3.
		assertEquals("Quitter", stored.get("name1", null));
		assertEquals("Quo", stored.get("kind2", null));
		assertEquals("<no player>", stored.get("kind6", null));
		assertEquals("0.25/0.5/0.75", stored.get("color3", null));
		assertEquals("true", stored.get("allowNetworkPlayers", null));
		assertEquals("medium", stored.get("boardSize", null));
		assertEquals(0, Preferences.userNodeForPackage(LuxController.class).getInt("regCount5", -1));
		// The key window is the closing window shown by quitting, and closing it ends the program.
		NSWindow nag = (NSWindow) Program.field(NSWindow.class, "keyWindow");
		Program.printedDuring(() -> nag.performClose(null), "Lux is now exiting");
		Human.ended();
	}
}
