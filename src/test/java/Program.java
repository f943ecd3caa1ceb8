import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSBezierPath;
import com.apple.cocoa.application.NSEvent;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSRunLoop;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSTimer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.tools.ToolProvider;

/**
 * Test helper: starts the program in this test JVM as NSApplication.main does (the MainMenu nib,
 * then the main run loop on its own thread), in a fresh working folder and preferences store for
 * the test class, and reaches its windows and board as a user would.
 */
final class Program {
	/**
	 * A copy of everything printed since start, which printedDuring searches.
	 */
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	static String work;
	static LuxController lux;

	/**
	 * Starts the program once per JVM (failsafe forks one JVM per test class); agentDelay is the
	 * computer speed; agents are test resources compiled into the support folder's Agents folder
	 * first, as a user installs a plug-in.
	 */
	static synchronized LuxController start(String name, float agentDelay, String... agents) throws Exception {
		// Later calls return the running program; their name, speed and agents are ignored.
		if (lux != null) return lux;
		work = System.getProperty("user.dir") + File.separator + name;
		File agentsFolder = new File(work, "Lux Support" + File.separator + "Agents");
		agentsFolder.mkdirs();
		for (String agent : agents) {
			File source = new File(Program.class.getResource("/" + agent + ".java").toURI());
			// Agents compile against the jar or folder that holds LuxAgent.
			String jar = new File(LuxAgent.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
			assertTrue(ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", jar, "-d", agentsFolder.getPath(), source.getPath()) == 0, "agent compiles");
		}
		// Working folder and preferences root move into the class's own folder, so classes never
		// share files or preferences.
		System.setProperty("user.dir", work);
		System.setProperty("java.util.prefs.userRoot", work + File.separator + "prefs");
		PrintStream console = System.out;
		// Output still reaches the console, and printed keeps a copy.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				console.write(b);
				printed.write(b);
			}
		}, true));
		// The latch fires after the nib loads and before run blocks the thread.
		CountDownLatch loaded = new CountDownLatch(1);
		Thread main = new Thread(() -> {
			NSApplication.loadNibNamed("MainMenu", NSApplication.sharedApplication());
			loaded.countDown();
			NSApplication.sharedApplication().run();
		}, "main");
		// A daemon thread, so the run loop never keeps the JVM alive after the tests.
		main.setDaemon(true);
		main.start();
		assertTrue(loaded.await(30, TimeUnit.SECONDS), "MainMenu loads");
		waitFor(() -> NSRunLoop.mainRunLoop() != null, 30, "the main run loop");
		lux = LuxController.shared();
		// The speed is set through the Preferences window, as a user sets it.
		prefs(prefs -> prefs.computerSpeed.setFloatValue(agentDelay));
		return lux;
	}

	static String printed() {
		synchronized (printed) {
			return new String(printed.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/** Waits for a line the program prints from now on while action runs on the main thread. */
	static String printedDuring(Action action, String expected) throws Exception {
		// from is a char offset into the decoded output, so text printed before the action can
		// never match.
		int from = printed().length();
		onMain(action);
		waitFor(() -> printed().indexOf(expected, from) >= 0, 20, "printed: " + expected);
		return printed().substring(from);
	}

	static void waitFor(BooleanSupplier condition, int seconds, String what) {
		// 1000L keeps the product in long arithmetic.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs on the main run loop's thread, as the Mac delivers button actions and clicks, and waits for it. */
	static <T> T onMain(Callable<T> call) throws Exception {
		Step<T> step = new Step<T>(call);
		// A one-shot timer with no delay runs step.perform on the main run loop in the default
		// mode.
		NSRunLoop.mainRunLoop().addTimerForMode(new NSTimer(0, step, new NSSelector("perform", new Class[] {}), null, false), "NSDefaultRunLoopMode");
		try {
			// A main thread that never runs the step fails after 60 seconds instead of hanging the
			// test.
			return step.done.get(60, TimeUnit.SECONDS);
		} catch (java.util.concurrent.ExecutionException e) {
			// Exceptions reach the test as thrown; Errors such as failed assertions stay wrapped
			// in ExecutionException.
			if (e.getCause() instanceof Exception) throw (Exception) e.getCause();
			throw e;
		}
	}

	interface Action {
		void run() throws Exception;
	}

	static void onMain(Action action) throws Exception {
		onMain(() -> {
			action.run();
			return null;
		});
	}

	static final class Step<T> {
		final Callable<T> call;
		final CompletableFuture<T> done = new CompletableFuture<T>();

		Step(Callable<T> call) { this.call = call; }

		void perform() {
			try {
				done.complete(call.call());
			} catch (Throwable t) {
				done.completeExceptionally(t);
			}
		}
	}

	/** The named field of owner, or the static field when owner is a class. */
	static Object field(Object owner, String name) throws Exception {
		// getDeclaredField sees only the class's own fields, so the search climbs the
		// superclasses.
		for (Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				// A static field is read with a null receiver.
				return f.get(owner instanceof Class ? null : owner);
			} catch (NoSuchFieldException e) {
				// the superclass may have it
			}
		throw new NoSuchFieldException(name);
	}

	static NSPopUpButton popUp(Object owner, String name) throws Exception {
		return (NSPopUpButton) field(owner, name);
	}

	/** Opens the Preferences window from the menu, as a user does. */
	static PrefsController openPrefs() throws Exception {
		onMain(() -> lux.showPreferences(null));
		// The window's controller is reached through its static singleton field.
		return (PrefsController) field(PrefsController.class, "singleton");
	}

	interface Settings {
		void set(PrefsController prefs) throws Exception;
	}

	/** Makes the settings in the Preferences window and closes it, which stores them. */
	static void prefs(Settings settings) throws Exception {
		PrefsController prefs = openPrefs();
		onMain(() -> {
			settings.set(prefs);
			prefs.prefsWindow.performClose(null);
		});
	}

	/** The new-game window's player slot k (from 0) set to kind, as a user picks it from the popup. */
	static void player(int k, String kind) throws Exception {
		((NSPopUpButton[]) field(lux, "kinds"))[k].selectItemWithTitle(kind);
	}

	/** The player slots set to these kinds, the other slots empty. */
	static void players(String... kinds) throws Exception {
		// Six slots; kinds past the sixth are ignored.
		for (int k = 0; k < 6; k++) player(k, k < kinds.length ? kinds[k] : "<no player>");
	}

	/** The game's world waits for a click of a human seat that this program plays. */
	static boolean waiting(GameController game) {
		try {
			LuxWorld world = game.world;
			// A seat waits for a click when the world is past phase 0, guiControl marks the
			// current player, and the world is in stasis.
			return world != null && world.gamePhase > 0 && ((boolean[]) field(world, "guiControl"))[world.currentPlayer] && (Boolean) field(world, "stasisMode");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Sends createNewGame as the new-game window's button does and waits until the world runs. */
	static GameController newGame() throws Exception {
		onMain(() -> lux.createNewGame(null));
		// doneCreation keeps the test from acting on a world still being built.
		waitFor(() -> game() != null && game().world != null && game().doneCreation, 60, "the game's world");
		return game();
	}

	/** The latest game controller: the board window's delegate. */
	static GameController game() {
		java.util.Vector windows = lux.windows;
		// Searches newest first, so the latest board window wins.
		for (int i = windows.size() - 1; i >= 0; i--)
			if (windows.get(i) instanceof NSWindow && ((NSWindow) windows.get(i)).delegate() instanceof GameController)
				return (GameController) ((NSWindow) windows.get(i)).delegate();
		return null;
	}

	/** A point inside the country's shape and no other, in the board window's coordinates. */
	static NSPoint pointOf(GameController game, int country) throws Exception {
		NSBezierPath[] shapes = (NSBezierPath[]) field(game.luxView, "shapes");
		NSRect b = shapes[country].bounds();
		// Scans a 2-point grid from 1 point inside the bounds for a point in no other shape, so
		// the click cannot land on a neighbour.
		for (float y = b.y() + 1; y < b.maxY(); y += 2)
			for (float x = b.x() + 1; x < b.maxX(); x += 2) {
				NSPoint p = new NSPoint(x, y);
				boolean alone = shapes[country].containsPoint(p);
				for (int i = 0; alone && i < shapes.length; i++)
					alone = i == country || !shapes[i].containsPoint(p);
				if (alone) {
					// Shapes use the view's coordinates and events the window's. For an unscaled
					// view at (20, 10), origin is (-20, -10), and a shape point (5, 5) becomes
					// (25, 15).
					NSPoint origin = game.luxView.convertPointFromView(new NSPoint(0, 0), null);
					return new NSPoint(x - origin.x(), y - origin.y());
				}
			}
		throw new AssertionError("no point in country " + country);
	}

	/** A click on the country through LuxView.mouseDown, with the modifier keys held. */
	static void click(GameController game, int country, int modifierFlags) throws Exception {
		NSEvent event = new NSEvent(pointOf(game, country), modifierFlags, "");
		onMain(() -> game.luxView.mouseDown(event));
	}

	/**
	 * Plays the setup of every game's human seats in the background, as their users do: each pick
	 * an unowned country, each round of initial armies all on an own country (shift).
	 */
	static void setUpHumansInBackground() {
		Thread setUp = new Thread(() -> {
			// Runs for the rest of the JVM on a daemon thread, over every open game.
			while (true)
				try {
					for (Object window : lux.windows.toArray())
						if (window instanceof NSWindow && ((NSWindow) window).delegate() instanceof GameController) setUpStep((GameController) ((NSWindow) window).delegate());
					Thread.sleep(20);
				} catch (Throwable e) {
					// a game that ends under us: look again
				}
		}, "set up");
		setUp.setDaemon(true);
		setUp.start();
	}

	static void setUpStep(GameController game) throws Exception {
		LuxWorld world = game.world;
		// Acts only in phases 1 and 2, and only when a human seat waits for a click.
		if (!game.doneCreation || world.gamePhase > 2 || !waiting(game)) return;
		int c = 0;
		while (c < world.countries.length && world.countries[c].getOwner() != (world.gamePhase == 1 ? -1 : world.currentPlayer)) c++;
		// With no such country nothing is clicked, and the next round looks again.
		if (c < world.countries.length) click(game, c, NSEvent.ShiftKeyMask);
	}
}
