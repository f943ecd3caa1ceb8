// Plain stand-in for the Mac UI bridge: the responder chain; events pass to the next responder.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;

public class NSResponder extends NSObject {
	private NSResponder nextResponder;

	public NSResponder nextResponder() { return nextResponder; }

	public void setNextResponder(NSResponder responder) { nextResponder = responder; }

	public void mouseDown(NSEvent e) { if (nextResponder != null) nextResponder.mouseDown(e); }

	public void rightMouseDown(NSEvent e) { if (nextResponder != null) nextResponder.rightMouseDown(e); }

	/**
	 * An unhandled key is dropped silently here; on the Mac it beeps.
	 */
	public void keyDown(NSEvent e) { if (nextResponder != null) nextResponder.keyDown(e); }
}
