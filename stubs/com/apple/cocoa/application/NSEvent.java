// Plain stand-in for the Mac UI bridge: an input event, made by whoever delivers it (there is no device).
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSPoint;

public class NSEvent extends NSObject {
	public static final int ShiftKeyMask = 1 << 17, ControlKeyMask = 1 << 18, AlternateKeyMask = 1 << 19, CommandKeyMask = 1 << 20;
	private final NSPoint locationInWindow;
	private final int modifierFlags;
	private final String characters;

	public NSEvent(NSPoint locationInWindow, int modifierFlags, String characters) {
		this.locationInWindow = locationInWindow;
		this.modifierFlags = modifierFlags;
		this.characters = characters;
	}

	public NSPoint locationInWindow() { return locationInWindow; }

	public int modifierFlags() { return modifierFlags; }

	public String characters() { return characters; }
}
