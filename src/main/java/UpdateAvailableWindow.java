/*
 * Shows one update-notice window, loaded from the "UpdateAvailable" nib and filled with the new
 * version and its change notes, and closes it through hide. Its buttons call back into
 * UpdateController and the preferences.
 */
import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;

// This is the window that pops up when an update to Lux is available.
public class UpdateAvailableWindow {
	private static UpdateAvailableWindow singleton;
	private NSWindow updateNotifyWindow;
	private NSTextField updateVersionField;
	private NSTextField updateChangesField;
	
	private UpdateAvailableWindow(float version, String changes) {
		// Loading the nib with this as owner connects the window and both text fields, so it must
		// happen before they are used.
		NSApplication.loadNibNamed("UpdateAvailable", this);
		updateVersionField.setStringValue("" + version);
		updateChangesField.setStringValue(changes);
		LuxController.beep();
	}
	
	public static void show(Object sender, float version, String changes) {
		// Only the first call builds the window, so a later call shows the text from that first
		// update.
		if (singleton == null)
			singleton = new UpdateAvailableWindow(version, changes);
		singleton.updateNotifyWindow.makeKeyAndOrderFront(sender);
	}
	
	public static void hide(Object sender) {
		if (singleton != null) {
			singleton.updateNotifyWindow.performClose(sender);
		}
	}
	
	
	// These methods are all called via nib connections
	public void gotoLuxDownload(Object sender) { UpdateController.shared().gotoLuxDownload(sender); }
	public void toggleUpdateCheck(NSButton sender) { Prefs.putInt("updateCheck", sender.state()); }
}
