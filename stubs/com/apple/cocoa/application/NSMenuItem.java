// Plain stand-in for the Mac UI bridge: a menu item keeps its title, state, action and submenu.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSSelector;

public class NSMenuItem extends NSObject {
	volatile NSMenu menu;
	private volatile String title = "", keyEquivalent = "";
	private volatile int state = NSCell.OffState;
	private volatile boolean enabled = true;
	private volatile NSMenu submenu;
	private NSSelector action;
	private Object target;

	public NSMenuItem() {}

	public NSMenuItem(String title, NSSelector action, String keyEquivalent) {
		setTitle(title);
		this.action = action;
		// A null key equivalent is stored as given and a null title becomes empty; Cocoa does not
		// accept nil for either.
		this.keyEquivalent = keyEquivalent;
	}

	public NSMenu menu() { return menu; }

	public String title() { return title; }

	public void setTitle(String s) { title = s == null ? "" : s; }

	public String keyEquivalent() { return keyEquivalent; }

	public int state() { return state; }

	public void setState(int value) { state = value; }

	public boolean isEnabled() { return enabled; }

	public void setEnabled(boolean flag) { enabled = flag; }

	public NSMenu submenu() { return submenu; }

	public void setSubmenu(NSMenu menu) { submenu = menu; }

	public boolean hasSubmenu() { return submenu != null; }

	public NSSelector action() { return action; }

	public void setAction(NSSelector selector) { action = selector; }

	public Object target() { return target; }

	public void setTarget(Object anObject) { target = anObject; }
}
