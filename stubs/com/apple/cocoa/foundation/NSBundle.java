// Plain stand-in for the Mac UI bridge: the application bundle is a folder, by default ./bundle.
package com.apple.cocoa.foundation;

import java.io.File;

public class NSBundle {
	private static final NSBundle main = new NSBundle();

	public static NSBundle mainBundle() { return main; }

	/** The system property NSBundlePath, else the folder "bundle" in the working directory. */
	public String bundlePath() {
		return System.getProperty("NSBundlePath", System.getProperty("user.dir") + File.separator + "bundle");
	}
}
