// Plain stand-in for the Mac UI bridge: a colour well keeps its colour.
package com.apple.cocoa.application;

public class NSColorWell extends NSControl {
	private volatile NSColor color = NSColor.whiteColor();

	public NSColor color() { return color; }

	public void setColor(NSColor aColor) { color = aColor; }
}
