/*
 * Controls the chat window loaded from the "chat" nib. Typed lines go to NetBoss, and output is
 * appended to a read-only text view, with calls from other threads handed to the main run loop by
 * a timer. Closing the window asks for confirmation while connections are active and kills the
 * NetBoss, unless the close only frees the view for a drawer. goSolo shows the view in its own
 * window.
 */
import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSTextView;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSRange;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSTimer;

public class ChatArea extends NSObject {

	/**
	 * Outlets filled in by the nib load in the constructor.
	 */
	NSWindow chatWindow;
	NSTextField chatField;
	NSTextView textView;
	NSView chatView;

	private NetBoss netBoss;
	/**
	 * Set only during prepForDrawer, so that close keeps the network alive.
	 */
	boolean closingForDrawer = false;

	private NSTimer mainRedrawTimer;
	private NSSelector printSelector = new NSSelector("printOther", new Class[] {NSTimer.class});
	private java.lang.Thread mainThread = LuxController.shared().mainThread;

	// CONSTRUCTORS
	ChatArea(NetBoss netBoss) {
		this.netBoss = netBoss;
		// Loading with this as owner connects the outlets and window delegate callbacks.
		NSApplication.loadNibNamed("chat", this);
	}

	void focusChatField() {
		// Focuses the field only when it is empty, leaving half-typed text as it is.
		if ("".equals(chatField.stringValue()))
			chatField.selectText(this);
	}

	Object getView() {
		return chatView;
	}


	void print(String text) {
		if (Thread.currentThread() == mainThread) {
			// The view is made editable just long enough for insertText, and the caret is moved to
			// the end so text always appends.
			textView.setEditable(true);
			try {
				textView.setSelectedRange(new NSRange(textView.string().length(), 0));
				textView.insertText(text+"\n");
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
			textView.setEditable(false);
		}
		else {
			// not on the main thread: hand the text over to the main run loop
			LuxController.mainRunLoop.addTimerForMode(
				new NSTimer(0, this, printSelector, text, false),
				"NSDefaultRunLoopMode");
		}
	}

	/**
	 * Runs on the main thread from the timer, whose userInfo carries the text.
	 */
	void printOther(NSTimer t) {
		print((String)t.userInfo());
	}

	// IBACTION
	public void chat(Object sender) {
		String command = chatField.stringValue().trim();
		chatField.setStringValue("");
		chatField.selectText(this);
		if ("".equals(command))
			return;
		// the NetBoss decides whether this is a command or a chat message
		netBoss.dealWithCommand(command);
	}

	void goSolo(String userName) {
		try {
			chatWindow.setContentView(chatView);

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		chatWindow.setTitle("Chatterbox: "+userName);
		chatWindow.makeKeyAndOrderFront(this);
		// Registers the controller with LuxController; windowWillClose removes it.
		LuxController.shared().addMe(this);
	}

	public boolean windowShouldClose(NSWindow sender) {
		// The window cannot close while a solo window is active.
		if (netBoss.activeSoloWindow()) {
			LuxController.beep();
			return false;
		}
		if (!closingForDrawer && netBoss.hasConnections()) {
			NSSelector action = new NSSelector("dismissSheet", new Class[] {NSWindow.class, Integer.class, Object.class});
			// Returns false for now, and dismissSheet closes the window if the user confirms.
			NSAlertPanel.beginInformationalAlertSheet("Close The Network?", null, "Cancel", null, chatWindow, this, action, null, null, "Are you sure you want to abort the active network connections?");
			return false;
		}
		return true;
	}

	public void dismissSheet(NSWindow sheet, int returnCode, Object contextInfo) {
		// Only the default button closes the window, which then runs windowWillClose; Cancel
		// leaves everything open.
		if (returnCode == NSAlertPanel.DefaultReturn)
			chatWindow.close();
	}

	public void windowWillClose(NSNotification aNotification) {
		LuxController.shared().killMe(this);
		if (!closingForDrawer) {
			netBoss.kill();
			netBoss = null;
		}
	}

	/**
	 * The flag stops windowWillClose from killing the NetBoss, and an empty content view frees
	 * chatView to be placed in a drawer.
	 */
	void prepForDrawer() {
		closingForDrawer = true;
		chatWindow.close();
		chatWindow.setContentView(new NSView());
		closingForDrawer = false;
	}
	public void toggleChatDrawerToWindow(NSMenuItem sender) {
		// Forwards to the game controller only when one is attached.
		if (netBoss.control != null)
			netBoss.control.toggleChatDrawerToWindow(sender);
	}

}
