// Plain stand-in for the Mac UI bridge: a window keeps its frame, title, content view and visibility, and tells its delegate as the Mac does.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSize;

public class NSWindow extends NSResponder {
	private static NSWindow keyWindow;
	private volatile NSRect frame;
	private volatile String title = "";
	private volatile NSView contentView;
	private volatile boolean visible, closed;
	private volatile Object delegate;

	public NSWindow() { this(new NSRect(0, 0, 0, 0)); }

	public NSWindow(NSRect frame) {
		this.frame = frame;
		setContentView(new NSView());
	}

	public NSRect frame() { return frame; }

	public void setFrame(NSRect rect, boolean display) {
		frame = rect;
		// The display flag is ignored, and the content view takes the whole frame, unlike Cocoa,
		// where a titled window's frame also holds the title bar; so setContentSize here sizes the
		// whole frame.
		contentView.setFrame(new NSRect(0, 0, rect.width(), rect.height()));
	}

	public void setFrameOrigin(NSPoint origin) {
		frame = new NSRect(origin, frame.size());
		tell("windowDidMove");
	}

	public void setContentSize(NSSize size) { setFrame(new NSRect(frame.origin(), size), true); }

	public String title() { return title; }

	public void setTitle(String s) { title = s == null ? "" : s; }

	public NSView contentView() { return contentView; }

	public void setContentView(NSView view) {
		if (contentView != null) contentView.contentOf = null;
		view.removeFromSuperview();
		view.setFrame(new NSRect(0, 0, frame.width(), frame.height()));
		view.contentOf = this;
		view.setNextResponder(this);
		contentView = view;
	}

	public Object delegate() { return delegate; }

	public void setDelegate(Object anObject) { delegate = anObject; }

	public boolean isVisible() { return visible; }

	public boolean isKeyWindow() { return keyWindow == this; }

	public void setShowsResizeIndicator(boolean flag) {}

	public void orderFront(Object sender) {
		// Printing to standard output is this stub's own; Cocoa prints nothing.
		if (!visible) System.out.println("NSWindow: shown \"" + title + "\"");
		visible = true;
		closed = false;
	}

	public void makeKeyAndOrderFront(Object sender) {
		orderFront(sender);
		synchronized (NSWindow.class) {
			if (keyWindow == this) return;
			keyWindow = this;
		}
		tell("windowDidBecomeKey");
		tell("windowDidBecomeMain");
	}

	public void orderOut(Object sender) {
		visible = false;
		synchronized (NSWindow.class) {
			if (keyWindow == this) keyWindow = null;
		}
	}

	public void performClose(Object sender) {
		Object answer = NSApplication.send(delegate, "windowShouldClose", this);
		if (answer == NSApplication.NONE || Boolean.TRUE.equals(answer)) close();
	}

	public void close() {
		if (closed) return;
		closed = true;
		tell("windowWillClose");
		orderOut(this);
		System.out.println("NSWindow: closed \"" + title + "\"");
	}

	void showSheet() {
		visible = true;
		closed = false;
	}

	private void tell(String name) {
		NSApplication.send(delegate, name, new NSNotification(name.replace("window", "NSWindow") + "Notification", this));
	}
}
