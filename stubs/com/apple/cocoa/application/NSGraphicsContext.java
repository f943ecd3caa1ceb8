// Plain stand-in for the Mac UI bridge: the drawing context; saving and restoring its state does nothing.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;

public class NSGraphicsContext extends NSObject {
	private static final NSGraphicsContext current = new NSGraphicsContext();

	public static NSGraphicsContext currentContext() { return current; }

	public void saveGraphicsState() {}

	public void restoreGraphicsState() {}
}
