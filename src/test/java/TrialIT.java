/*
 * Seeds the trial count at 19 in a preferences folder of its own, plays one game to reach 20, and
 * checks that a new game is then refused with the Trial Over window. The trial-only board options
 * each bring a sheet and fall back to the allowed choice; only the sheet's default return opens
 * the buy page. A made-up registration fails. Quitting shows the closing window, whose buy action
 * opens the buy page and ends the program.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import java.io.File;
import java.util.prefs.Preferences;
import org.junit.jupiter.api.Test;

// Job 15: the trial counts 20 games, then shows the over window; trial-only board options with their
// sheets; registration is refused; quitting shows the closing window, and buying from it ends the program.
class TrialIT {
	@Test
	void theTrialEndsAfterTwentyGames() throws Exception {
		// 19 games played before, stored as the program stores its count when it quits
		System.setProperty("java.util.prefs.userRoot", System.getProperty("user.dir") + File.separator + "TrialIT" + File.separator + "prefs");
		Preferences.userNodeForPackage(LuxController.class).putInt("regCount5", 19);
		// Flushed so the stored 19 is on disk before the program starts and reads it.
		Preferences.userNodeForPackage(LuxController.class).flush();
		LuxController lux = Program.start("TrialIT", 0);
		assertEquals("19 / 20 games.", text(lux, "sharewareGamesPlayedField").stringValue());
		NSWindow notice = (NSWindow) Program.field(lux, "sharewareNoticeWindow");
		Program.onMain(() -> notice.performClose(null));
		Human.prefs(2, 1, false);
		GameController game = Human.game("Human", "Angry");
		Human.move(game);
		assertEquals("20", Prefs.get("regCount5"));
		Human.close(game);
		assertTrue(((NSWindow) Program.field(lux, "newGameWindow")).isVisible());
		// The refusal beeps and shows the Trial Over window, and no game is made.
		String refused = Program.printedDuring(() -> lux.createNewGame(null), "NSApplication: beep");
		assertTrue(refused.contains("NSWindow: shown \"Trial Over\""));
		assertNull(Program.game());

		// Each row holds the pop-up field, the trial-blocked choice, the choice it falls back to
		// and the sheet title's ending.
		String[][] options = {{"boardSize", "small", "medium", "Medium Only"}, {"initialCountries", "random", "selected", "Selected Only"},
			{"initialArmies", "even", "placed", "Placed Only"}};
		for (String[] o : options) {
			NSPopUpButton popUp = Program.popUp(lux, o[0]);
			Program.printedDuring(() -> {
				popUp.selectItemWithTitle(o[1]);
				lux.crippleCheck(popUp);
			}, "sheet \"Trial Version = " + o[3] + "\"");
			assertEquals(o[2], popUp.titleOfSelectedItem());
			// The alternate return closes the sheet without opening the buy page, as the next
			// check confirms.
			Program.onMain(() -> lux.dismissCrippleSheet(null, NSAlertPanel.AlternateReturn, null));
		}
		assertFalse(Program.printed().contains("lux/buy/"));
		Program.printedDuring(() -> lux.dismissCrippleSheet(null, NSAlertPanel.DefaultReturn, null), "NSWorkspace: open URL http://gamestudio.example/lux/buy/");

		Program.onMain(() -> {
			text(lux, "registerNameField").setStringValue("A Buyer");
			text(lux, "registerCodeField").setStringValue("ABCD-1234");
			lux.registerCode(null);
		});
		assertEquals("Didn't Validate", text(lux, "registerAlertText").stringValue());
		// The Enter Code menu item stays in its menu and no code is stored, so the program stays a
		// trial.
		assertNotNull(((NSMenuItem) Program.field(lux, "menuEnterCode")).menu());
		assertEquals("", Prefs.get("regCode"));

		Program.printedDuring(() -> lux.menuQuit(null), "NSWindow: shown \"Thanks For Trying\"");
		// Quitting has stored the count of 20.
		assertEquals(20, Preferences.userNodeForPackage(LuxController.class).getInt("regCount5", 0));
		// The closing window's controller is the delegate of the key window, read from NSWindow's
		// keyWindow field.
		CloseNagController nag = (CloseNagController) ((NSWindow) Program.field(NSWindow.class, "keyWindow")).delegate();
		String end = Program.printedDuring(() -> nag.terminateWithBuy(null), "Lux is now exiting");
		assertTrue(end.contains("NSWorkspace: open URL http://gamestudio.example/lux/buy/"));
		Human.ended();
	}

	private static NSTextField text(LuxController lux, String name) throws Exception {
		return (NSTextField) Program.field(lux, name);
	}
}
