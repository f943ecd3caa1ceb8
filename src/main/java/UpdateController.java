/*
 * Checks a web server for a newer release on a background thread and reads the version number and
 * change notes from the reply. It then hands them to the main run loop, which opens
 * UpdateAvailableWindow. It also opens the program's web pages, bundled help files and mail link,
 * shows the About window, and passes window main and close notifications to LuxController.
 * awakeFromNib sets the shared instance and may start a check, and checkForUpdate runs run on a
 * new Thread.
 */
import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.application.NSWorkspace;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSTimer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

/**
* class for checking for updates to Lux
*/
public class UpdateController extends NSObject implements Runnable {
	static { LuxController.shared(); }	// make sure the LuxController exists before this class is used
	private static String luxServer = "http://gamestudio.example/";
	private boolean userRequest = false;
	private static UpdateController shared;
	/**
	 * Returns null until awakeFromNib has run on the nib-created instance.
	 */
	static UpdateController shared() { return shared; }
	
	private NSWindow aboutWindow;
	private NSTextField aboutScreenVersionString;
	
	public void awakeFromNib() {
		shared = this;
		if (Prefs.getBoolean("updateCheck", true)) {
			// The limit is 1000*60*60*24 = 86,400,000 ms, so an automatic check runs at most about
			// once a day after the last recorded one.
			if (new Date().getTime() - Prefs.getLong("updateCheckLastDate") > 1000*60*60*24f) {
				checkForUpdate(this);
			}
		}
	}
	
	public void checkForUpdate(Object sender) {
		// awakeFromNib passes this, so only checks started from elsewhere, such as a menu action,
		// count as user requests and get alert panels.
		if (sender != this) userRequest = true;
		new Thread(this).start();
	}
	
	public void run() {
		try {
			// lower my priority
			Thread.currentThread().setPriority(Thread.currentThread().getPriority()-1);
			// An automatic check waits 2000 ms first, while a user request starts at once.
			if (!userRequest) Thread.sleep(2000);
			URL verPage = new URL(luxServer + "lux/version/?version=" + LuxController.shared().luxVersion);
			URLConnection conn = verPage.openConnection();
			conn.setRequestProperty("User-agent", "Lux v 3.93");
			conn.connect();
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String whole = "", line;
			try {
				while ((line = in.readLine()) != null) {
					// readLine drops line breaks, so the whole reply ends up as one line.
					whole += line;
				}
			} finally {
				in.close();
			}
			
			// For a reply "<number>3.95</number>", start is 0 + 8 = 8 and end is 12, giving
			// "3.95". A missing tag or a bad number throws and ends in the catch below.
			int start = whole.indexOf("<number>") + "<number>".length();
			int end = whole.indexOf("</number>");
			float newVersion = Float.parseFloat(whole.substring(start, end));
			
			if (newVersion > LuxController.shared().luxVersion) {
				// there's a new version!
				start = whole.indexOf("<changes>") + "<changes>".length();
				end = whole.indexOf("</changes>");
				// Because line breaks were dropped, '~' marks them in the change notes. A
				// zero-delay, non-repeating timer carries the Float version and the String changes
				// as user info, so that showUpdate runs on the main loop.
				String changes = whole.substring(start, end).replace('~', '\n');
				// The window is shown from the main run loop, not from this thread.
				LuxController.mainRunLoop.addTimerForMode(new NSTimer(0, this, new NSSelector("showUpdate", new Class[] {NSTimer.class}),
						new Object[] {newVersion, changes}, false), "NSDefaultRunLoopMode");
			}
			else if (userRequest) {
				NSAlertPanel.runAlert("No Updates", "There are no updates available for Lux at this time.", "OK", null, null);
			}
			// Any exception above skips this, so the timestamp records only checks that completed.
			Prefs.putLong("updateCheckLastDate", new Date().getTime());
			} catch (Exception e) {
				if (userRequest) {
					NSAlertPanel.runAlert("Update Error", "There was an error checking for updates. Make sure you are connected to the internet and try again.", "OK", null, null);
				}
				// if the user did not initiate this, we just log this out and try again
				// the next time Lux is opened.
				System.out.println("Lux -> error checking for updates:");
				System.out.println(e);
			}
		}
		
		public void updateExists(float version, String changes) {
			UpdateAvailableWindow.show(this, version, changes);
		}
		
		/** Called by a timer on the main run loop with the new version and its changes. */
		public void showUpdate(NSTimer timer) {
			// The array holds the Float version and then the changes String, in the order run
			// packed them.
			Object[] update = (Object[])timer.userInfo();
			updateExists((Float)update[0], (String)update[1]);
		}
		
		public void gotoLuxDownload(Object sender) {
			// Closes the update notice, if one exists, before opening the download page.
			UpdateAvailableWindow.hide(this);
			openURL(luxServer + "lux/download/");
		}
		public void gotoLuxBuy(Object sender) { openURL(luxServer + "lux/buy/"); }
		public void gotoForums(Object sender) { openURL(luxServer + "forums/"); }
		public void gotoRankings(Object sender) { openURL(luxServer + "rankings/"); }
		public void gotoBugReport(Object sender) { openURL(luxServer + "lux/bugreport/"); }
		public void gotoFeatureRequest(Object sender) { openURL(luxServer + "lux/featurerequest/"); }
		public void gotoLuxHomepage(Object sender) { openURL(luxServer + "lux/"); }
		public void gotoSillysoftHomepage(Object sender) { openURL(luxServer); }
		public void gotoDustin(Object sender) { openURL(luxServer + "lux/alex"); }
		public void gotoNeale(Object sender) { openURL(luxServer + "lux/sam"); }
		public void gotoAI(Object sender) { openURL(luxServer + "sdk/"); }
		public void gotoMaps(Object sender) { openURL(luxServer + "lux/maps/"); }
		public void gotoThemes(Object sender) { openURL(luxServer + "lux/themes/"); }
		/**
		 * These open HTML files in the app bundle's Contents/Resources folder through file URLs.
		 */
		public void notesReadme(Object sender) { openURL("file://" + NSBundle.mainBundle().bundlePath() +"/Contents/Resources/readme.html"); }
		public void notesChangelog(Object sender) { openURL("file://" + NSBundle.mainBundle().bundlePath() +"/Contents/Resources/changelog.html"); }
		public void notesPrefs(Object sender) { openURL("file://" + NSBundle.mainBundle().bundlePath() +"/Contents/Resources/prefs.html"); }
		public void notesRules(Object sender) { openURL("file://" + NSBundle.mainBundle().bundlePath() +"/Contents/Resources/rules.html"); }
		public void sendEmail(Object sender) { openURL("mailto:lux@gamestudio.example"); }
		
		/**
		 * A malformed URL or a failure to open it is caught, logged with the URL and signalled
		 * with a beep instead of being thrown.
		 */
		public static void openURL(String urlString) {
			try {
				NSWorkspace.sharedWorkspace().openURL(new URL(urlString));
				} catch (Exception e) {
					System.out.println("Lux -> error trying to open URL (" + urlString + ")");
					LuxController.beep();
				}
		}
		
		
		
		
		////////////////////////////////////////////
		// About Screen
		////////////////////////////////////////////
		
		public void showAbout(Object sender) {
			// The nib is loaded once, which connects aboutWindow and the version field, but the
			// version text is set again on every call.
			if (aboutWindow == null) NSApplication.loadNibNamed("About",  this);
			aboutScreenVersionString.setStringValue("Version " + LuxController.shared().luxVersion);
			aboutWindow.makeKeyAndOrderFront(this);
		}
		
		
		public void toggleUpdateCheck(NSButton sender) {
			// Stores the checkbox state under the same "updateCheck" key that awakeFromNib reads.
			Prefs.putInt("updateCheck", sender.state());
		}
		
		
		////////////////////////////////////////
		// Keep the LuxController informed when
		// windows become main and when they close
		////////////////////////////////////////
		public void windowDidBecomeMain(NSNotification aNotification) {
			// Window delegate notifications pass the window object to LuxController's addMe here
			// and to killMe below.
			LuxController.shared().addMe(aNotification.object());
		}
		public void windowWillClose(NSNotification aNotification) {
			LuxController.shared().killMe(aNotification.object());
		}
	}
