// Plain stand-in for the Mac UI bridge: text drawing draws nothing; a text's size is estimated (7 wide a character, 16 high a line).
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSize;

public class NSGraphics {
	public static void drawAttributedString(NSAttributedString string, NSPoint point) {}

	public static void drawAttributedString(NSAttributedString string, NSRect rect) {}

	public static NSSize sizeOfAttributedString(NSAttributedString string) {
		int width = 0;
		String[] lines = string.string().split("\n", -1);
		for (String line : lines) width = Math.max(width, line.length());
		return new NSSize(7 * width, 16 * lines.length);
	}
}
