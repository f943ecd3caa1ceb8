// Plain stand-in for the Mac UI bridge: the workspace; opening a URL or a file is only reported.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;
import java.net.URL;

public class NSWorkspace extends NSObject {
	private static final NSWorkspace shared = new NSWorkspace();

	public static NSWorkspace sharedWorkspace() { return shared; }

	/**
	 * Only printed; nothing opens, yet true comes back.
	 */
	public boolean openURL(URL url) {
		System.out.println("NSWorkspace: open URL " + url);
		return true;
	}

	public boolean openFile(String path) {
		System.out.println("NSWorkspace: open file " + path);
		return true;
	}
}
