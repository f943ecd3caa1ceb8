// Plain stand-in for the Mac UI bridge: a control keeps one value (string, int or float), its target and action.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSelector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NSControl extends NSView {
	private static final Pattern NUMBER = Pattern.compile("^\\s*[-+]?(\\d+\\.?\\d*|\\.\\d+)");
	private volatile String value = "";
	private volatile boolean enabled = true;
	private Object target;
	private NSSelector action;

	public NSControl() {}

	public NSControl(NSRect frame) { super(frame); }

	public String stringValue() { return value; }

	public void setStringValue(String s) { value = s == null ? "" : s; }

	/**
	 * Only the text is kept; Cocoa keeps the attributes too.
	 */
	public void setAttributedStringValue(NSAttributedString s) { setStringValue(s.string()); }

	// like the Mac: the leading number of the text, 0 when there is none
	public float floatValue() {
		Matcher m = NUMBER.matcher(value);
		return m.find() ? Float.parseFloat(m.group().trim()) : 0;
	}

	public int intValue() { return (int) floatValue(); }

	public void setFloatValue(float f) { value = f == (int) f ? Integer.toString((int) f) : Float.toString(f); }

	public void setIntValue(int i) { value = Integer.toString(i); }

	public boolean isEnabled() { return enabled; }

	public void setEnabled(boolean flag) { enabled = flag; }

	public Object target() { return target; }

	public void setTarget(Object anObject) { target = anObject; }

	public NSSelector action() { return action; }

	public void setAction(NSSelector selector) { action = selector; }
}
