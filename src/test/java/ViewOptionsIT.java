/*
 * Installs a user theme folder, starts a game and drives the view's menu actions on the main
 * thread, checking both the menu item states and the stored preferences. It takes theme, pictures,
 * the continent-bonus toggle, the border width set from the preferences window and the turn box
 * mode in that order. It waits for the human's country pick before the board clicks.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSMenu;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.application.NSWindow;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

// Job 10: the board's view options: continent bonuses, themes, pictures, border width and the turn box mode.
class ViewOptionsIT {
	/**
	 * Reads the state of each item in order, so whole menu groups compare at once.
	 */
	static int[] states(NSMenuItem... items) {
		int[] states = new int[items.length];
		for (int i = 0; i < items.length; i++) states[i] = items[i].state();
		return states;
	}

	@Test
	void viewOptionsChangeTheBoard() throws Exception {
		// a theme installed as a user installs one: a folder with dark lines and a picture
		Path night = Path.of(System.getProperty("user.dir"), "ViewOptionsIT/Lux Support/Themes/Night");
		Files.createDirectories(night);
		Files.createFile(night.resolve("black.color"));
		Files.copy(Path.of(System.getProperty("NSBundlePath"), "Contents/Resources/token_1.png"), night.resolve("island.png"));
		LuxController lux = Games.start("ViewOptionsIT", "5", "Human", "Attacker");
		GameController game = Program.newGame();
		LuxView view = game.luxView;

		NSMenu themes = ((NSMenuItem) Program.field(lux, "themesMenu")).submenu();
		// The installed theme lists first, and the item after it is the one on at start.
		assertEquals("Night", themes.itemAtIndex(0).title());
		assertEquals(NSCell.OnState, themes.itemAtIndex(1).state());
		Program.onMain(() -> view.changeTheme(themes.itemAtIndex(0)));
		assertEquals("Night", view.getTheme());
		// With Cocoa's on state 1 and off state 0, a difference of 1 means Night is on and the
		// former theme off.
		assertEquals(1, themes.itemAtIndex(0).state() - themes.itemAtIndex(1).state());
		assertEquals("Night", Prefs.get("theme"));
		// The black.color file in the theme folder sets the board's lines to black.
		assertEquals(NSColor.blackColor(), Program.field(view, "linesColor"));

		NSMenuItem pictures = (NSMenuItem) Program.field(lux, "usePicturesMenuItem");
		// The same array is read after each toggle: turning pictures off clears its first point in
		// place, and turning them on fills it again.
		Object[] placed = (Object[]) Program.field(view, "fillerPoints");
		Program.onMain(() -> view.togglePictures(pictures));
		assertEquals(NSCell.OffState, pictures.state());
		assertEquals("0", Prefs.get("usePictures"));
		assertEquals(null, placed[0]);
		Program.onMain(() -> view.togglePictures(pictures));
		assertEquals("1", Prefs.get("usePictures"));
		assertTrue(placed[0] != null);

		// a click on the board while the continent bonuses show only hides them
		Program.waitFor(() -> {
			// Waits for phase 1 with a GUI-controlled current player and the world's stasisMode
			// flag set. The reflection's checked exception is rethrown as an AssertionError
			// because the condition cannot throw it.
			try {
				return game.world.gamePhase == 1 && game.ops.guiControl[game.world.currentPlayer] && (Boolean) Program.field(game.world, "stasisMode");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}, 20, "the human's pick");
		// A fresh item serves as the sender, so its state shows whether the bonuses are on.
		NSMenuItem bonuses = new NSMenuItem("Show Continent Bonuses", null, "");
		Program.onMain(() -> view.showContinentBonuses(bonuses));
		assertEquals(NSCell.OnState, bonuses.state());
		int free = 0;
		while (game.world.countries[free].getOwner() != -1) free++;
		// The first click only hides the bonuses and leaves the country unowned. The second picks
		// it for the human: slot 0 if that slot is GUI-controlled, otherwise 1.
		Program.click(game, free, 0);
		assertEquals(NSCell.OffState, bonuses.state());
		assertEquals(-1, game.world.countries[free].getOwner());
		Program.click(game, free, 0);
		assertEquals(game.ops.guiControl[0] ? 0 : 1, game.world.countries[free].getOwner());

		Program.onMain(() -> lux.showPreferences(null));
		// The preferences window is the last one the controller lists, and its delegate is the
		// preferences controller.
		PrefsController prefs = (PrefsController) ((NSWindow) lux.windows.lastElement()).delegate();
		assertTrue(Games.during(() -> {
			prefs.countryBorderWidth.setIntValue(3);
			prefs.setCountryBorderWidth(prefs.countryBorderWidth);
		}).contains("setBorderWidth 3"));
		assertEquals(3, Program.field(view, "borderWidth"));
		// The border width is stored when the preferences window closes.
		Program.onMain(() -> prefs.prefsWindow.performClose(null));
		assertEquals("3", Prefs.get("countryBorderWidth"));

		NSMenuItem[] box = {(NSMenuItem) Program.field(lux, "menuTurnBoxArmies"), (NSMenuItem) Program.field(lux, "menuTurnBoxCountries"), (NSMenuItem) Program.field(lux, "menuTurnBoxIncomes")};
		assertEquals(NSCell.OnState, box[0].state());
		// Choosing the incomes item turns the other two off and stores mode 2, which the bottom
		// bar also takes.
		Program.onMain(() -> lux.menuTurnBoxChange(box[2]));
		assertArrayEquals(new int[] {NSCell.OffState, NSCell.OffState, NSCell.OnState}, states(box));
		assertEquals(2, Prefs.getInt("turnBoxMode"));
		assertEquals(2, Program.field(game.bottomBarView, "turnBoxMode"));
	}
}
