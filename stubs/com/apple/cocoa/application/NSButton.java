// Plain stand-in for the Mac UI bridge: a button keeps its title, state and key equivalent.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSRect;

public class NSButton extends NSControl {
	private volatile String title = "";
	private volatile int state = NSCell.OffState;
	private String keyEquivalent = "";

	public NSButton() {}

	public NSButton(NSRect frame) { super(frame); }

	public String title() { return title; }

	public void setTitle(String s) { title = s == null ? "" : s; }

	/**
	 * Keeps only the text; Cocoa also keeps its attributes.
	 */
	public void setAttributedTitle(NSAttributedString s) { setTitle(s.string()); }

	public int state() { return state; }

	public void setState(int value) { state = value; }

	public String keyEquivalent() { return keyEquivalent; }

	public void setKeyEquivalent(String s) { keyEquivalent = s; }
}
