// Plain stand-in for the Mac UI bridge: a sound; playing it makes no sound (there is no device).
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSObject;
import java.io.File;

public class NSSound extends NSObject {
	private final String path;

	public NSSound(String path, boolean byReference) { this.path = path; }

	// the sounds every Mac has in /System/Library/Sounds
	private static final java.util.List<String> SYSTEM = java.util.Arrays.asList("Basso", "Blow", "Bottle", "Frog", "Funk", "Glass", "Hero", "Morse", "Ping", "Pop", "Purr", "Sosumi", "Submarine", "Tink");

	// <bundle>/Contents/Resources/<name> (or <name>.aiff), else a system sound, null when there is none
	public static NSSound soundNamed(String name) {
		String base = NSBundle.mainBundle().bundlePath() + "/Contents/Resources/" + name;
		for (String path : new String[] {base, base + ".aiff"})
			if (new File(path).isFile()) return new NSSound(path, true);
		return SYSTEM.contains(name) ? new NSSound("/System/Library/Sounds/" + name + ".aiff", true) : null;
	}

	public String path() { return path; }

	public boolean play() { return true; }
}
