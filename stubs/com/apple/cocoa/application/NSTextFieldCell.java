// Plain stand-in for the Mac UI bridge: a text cell keeps its colours.
package com.apple.cocoa.application;

public class NSTextFieldCell extends NSCell {
	private volatile NSColor textColor = NSColor.blackColor(), backgroundColor = NSColor.whiteColor();
	private volatile boolean drawsBackground;

	public NSColor textColor() { return textColor; }

	public void setTextColor(NSColor color) { textColor = color; }

	public NSColor backgroundColor() { return backgroundColor; }

	public void setBackgroundColor(NSColor color) { backgroundColor = color; }

	public boolean drawsBackground() { return drawsBackground; }

	public void setDrawsBackground(boolean flag) { drawsBackground = flag; }
}
