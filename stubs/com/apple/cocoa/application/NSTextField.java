// Plain stand-in for the Mac UI bridge: a text field keeps its value and text colour; nothing is drawn or typed.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSRect;

public class NSTextField extends NSControl {
	private volatile NSColor textColor = NSColor.blackColor();

	public NSTextField() {}

	public NSTextField(NSRect frame) { super(frame); }

	public NSColor textColor() { return textColor; }

	public void setTextColor(NSColor color) { textColor = color; }

	/**
	 * Ignored here; on the Mac these change how the field is drawn.
	 */
	public void setBordered(boolean flag) {}

	public void setDrawsBackground(boolean flag) {}

	public void setSelectable(boolean flag) {}

	public void selectText(Object sender) {}
}
