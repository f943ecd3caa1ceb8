// Plain stand-in for the Mac UI bridge: a paragraph style is its alignment.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;

public class NSParagraphStyle extends NSObject {
	int alignment = 4; // natural

	/**
	 * A fresh style on every call here; on the Mac this returns one shared default style.
	 */
	public static NSParagraphStyle defaultParagraphStyle() { return new NSParagraphStyle(); }

	public int alignment() { return alignment; }
}
