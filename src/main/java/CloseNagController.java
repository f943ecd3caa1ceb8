/*
 * Shows its nib window on load; closing it or pressing either button quits the application, and
 * one button first opens the purchase page.
 */
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSObject;

public class CloseNagController extends NSObject {

	private NSWindow window;

	public void awakeFromNib() {
		window.makeKeyAndOrderFront(this);
	}

	public boolean windowShouldClose(NSWindow sender) {
		LuxController.shared().terminate(this);
		// Returns false because terminate handles the exit itself.
		return false;
	}

	public void terminateWithBuy(Object sender) {
		UpdateController.shared().gotoLuxBuy(sender);
		LuxController.shared().terminate(sender);
	}

	public void terminate(Object sender) {
		LuxController.shared().terminate(sender);
	}

}
