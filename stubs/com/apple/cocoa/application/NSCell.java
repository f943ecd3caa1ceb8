// Plain stand-in for the Mac UI bridge: a cell keeps its text, state and enabled flag.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;

public class NSCell extends NSObject {
	public static final int OnState = 1, OffState = 0, MixedState = -1;
	private volatile String value = "";
	private volatile int state = OffState;
	private volatile boolean enabled = true;

	public String stringValue() { return value; }

	public void setStringValue(String s) { value = s == null ? "" : s; }

	public String title() { return value; }

	public void setTitle(String s) { setStringValue(s); }

	public int state() { return state; }

	public void setState(int value) { state = value; }

	public boolean isEnabled() { return enabled; }

	public void setEnabled(boolean flag) { enabled = flag; }
}
