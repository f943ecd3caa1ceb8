// Plain stand-in for the Mac UI bridge: a text view; inserted text goes at the end.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSRange;
import com.apple.cocoa.foundation.NSRect;

public class NSTextView extends NSText {
	public NSTextView() {}

	public NSTextView(NSRect frame) { super(frame); }

	/**
	 * Appends at the end here; on the Mac the text replaces the selection.
	 */
	public synchronized void insertText(Object text) {
		setString(string() + text);
		setSelectedRange(new NSRange(string().length(), 0));
	}
}
