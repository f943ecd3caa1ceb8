/*
 * Runs two local WebStandIn servers, one offering 3.94 and one 3.93, and points the JVM's HTTP
 * proxy at one or the other. The start-up check against the newer one must show the update window
 * and store the day of the check. The menu check then gives No Updates against the same version,
 * and Update Error once that server is stopped. The about window and the link actions are checked
 * by the URLs printed when they are opened.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import org.junit.jupiter.api.Test;

// Job 19: the daily update check at start, the menu check (newer, same, unreachable), the about window, the web links.
class UpdatesIT {
	@Test
	void updateChecksTheAboutWindowAndTheWebLinks() throws Exception {
		// Port 0 lets each server take a free port, read back through port().
		WebStandIn newer = WebStandIn.start(0, "3.94"), same = WebStandIn.start(0, "3.93");
		// Set before start so the start-up check reaches the server offering 3.94.
		proxy(newer);
		Program.start("UpdatesIT", 0);
		Program.waitFor(() -> Program.printed().contains("NSWindow: shown \"Update Available\""), 30, "the update window");
		// The update window is reached through its static singleton field by reflection.
		java.lang.reflect.Field singleton = UpdateAvailableWindow.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		Object window = singleton.get(null);
		assertEquals("3.94", ((NSTextField) Program.field(window, "updateVersionField")).stringValue());
		assertTrue(((NSTextField) Program.field(window, "updateChangesField")).stringValue().startsWith("Version 3.94 is available (you have 3.93).\n"));
		Program.waitFor(() -> Prefs.getLong("updateCheckLastDate") > 0, 10, "the day of the check stored");
		UpdateController updater = UpdateController.shared();
		Program.printedDuring(() -> ((UpdateAvailableWindow) window).gotoLuxDownload(null), "NSWorkspace: open URL http://gamestudio.example/lux/download/");
		assertTrue(!((NSWindow) Program.field(window, "updateNotifyWindow")).isVisible());
		proxy(same);
		Program.printedDuring(() -> updater.checkForUpdate(null), "NSAlertPanel: alert \"No Updates\"");
		same.stop();
		// With that server stopped, the proxy points at a closed port and the check fails.
		Program.printedDuring(() -> updater.checkForUpdate(null), "NSAlertPanel: alert \"Update Error\"");
		Program.printedDuring(() -> updater.showAbout(null), "NSWindow: shown \"About\"");
		assertEquals("Version 3.93", ((NSTextField) Program.field(updater, "aboutScreenVersionString")).stringValue());
		Program.printedDuring(() -> updater.gotoForums(null), "NSWorkspace: open URL http://gamestudio.example/forums/");
		Program.printedDuring(() -> updater.notesRules(null), "NSWorkspace: open URL file:" + System.getProperty("NSBundlePath") + "/Contents/Resources/rules.html");
		Program.printedDuring(() -> updater.sendEmail(null), "NSWorkspace: open URL mailto:lux@gamestudio.example");
	}

	/**
	 * Sets JVM-wide system properties, so the program's later plain HTTP requests go to this
	 * server until they are set again.
	 */
	static void proxy(WebStandIn web) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + web.port());
	}
}
