// Plain stand-in for the Mac UI bridge: a sound; playing it makes no sound (there is no device).
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSObject;

public class NSSound extends NSObject {
	private final String path;

	public NSSound(String path, boolean byReference) { this.path = path; }

	// The system's and the bundle's sounds by name; there is no device, so every name gives a silent sound.
	public static NSSound soundNamed(String name) {
		// Never null here; on the Mac an unknown name gives null.
		return new NSSound(NSBundle.mainBundle().bundlePath() + "/Contents/Resources/" + name, true);
	}

	public String path() { return path; }

	public boolean play() { return true; }
}
