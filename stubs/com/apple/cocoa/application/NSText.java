// Plain stand-in for the Mac UI bridge: a text object keeps its string, selection and editable flag.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSRange;
import com.apple.cocoa.foundation.NSRect;

public class NSText extends NSView {
	private volatile String string = "";
	private volatile boolean editable = true;
	private volatile NSRange selectedRange = new NSRange(0, 0);

	public NSText() {}

	public NSText(NSRect frame) { super(frame); }

	public String string() { return string; }

	public void setString(String s) { string = s == null ? "" : s; }

	public boolean isEditable() { return editable; }

	public void setEditable(boolean flag) { editable = flag; }

	public NSRange selectedRange() { return selectedRange; }

	public void setSelectedRange(NSRange range) { selectedRange = range; }
}
