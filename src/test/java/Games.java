import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.application.NSWindow;

/** Helpers of the board and after-game tests: the new-game window set as a user sets it, a game's end. */
final class Games {
	/**
	 * Starts the program with the Attacker plug-in and the computer speed 0, closes the trial notice
	 * as its user does, sets the slots to the given kinds (the rest empty) and the board number.
	 */
	static LuxController start(String name, String number, String... kinds) throws Exception {
		LuxController lux = Program.start(name, 0, "Attacker");
		Program.onMain(() -> {
			((NSWindow) Program.field(lux, "sharewareNoticeWindow")).performClose(null);
			Program.players(kinds);
			lux.boardNumber.setStringValue(number);
		});
		return lux;
	}

	/** Waits until the game's current world has ended and the game-over buttons are up. */
	static void waitForEnd(GameController game) {
		// The world is read once, so the wait watches this world only and not one loaded later by
		// a next map.
		LuxWorld world = game.world;
		Program.waitFor(() -> world.gamePhase == 4 && game.gameIsOver, 120, "the game's end");
	}

	/** A button of a sheet or window, by title. */
	static NSButton button(NSWindow window, String title) {
		com.apple.cocoa.foundation.NSArray views = window.contentView().subviews();
		for (int i = 0; i < views.count(); i++)
			if (views.objectAtIndex(i) instanceof NSButton && title.equals(((NSButton) views.objectAtIndex(i)).title())) return (NSButton) views.objectAtIndex(i);
		throw new AssertionError("no button " + title);
	}

	/** What the program printed while the action ran on the main thread. */
	static String during(Program.Action action) throws Exception {
		// printed() holds everything printed so far, so only the part after its earlier length is
		// returned.
		int from = Program.printed().length();
		Program.onMain(action);
		return Program.printed().substring(from);
	}

	/**
	 * A view counts as shown while it is in a view hierarchy. A removed view has no superview.
	 */
	static boolean shown(NSView view) { return view.superview() != null; }
}
