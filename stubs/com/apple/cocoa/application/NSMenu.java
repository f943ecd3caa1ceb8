// Plain stand-in for the Mac UI bridge: a menu keeps its items in order.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSSelector;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NSMenu extends NSObject {
	private volatile String title = "";
	private final List<NSMenuItem> items = new CopyOnWriteArrayList<NSMenuItem>();

	public NSMenu() {}

	public NSMenu(String title) { setTitle(title); }

	public String title() { return title; }

	public void setTitle(String s) { title = s == null ? "" : s; }

	public void addItem(NSMenuItem item) {
		// Adds with no check; Cocoa raises an exception when the item already belongs to a menu,
		// while here it stays listed in both.
		items.add(item);
		item.menu = this;
	}

	public NSMenuItem addItem(String title, NSSelector action, String keyEquivalent) {
		NSMenuItem item = new NSMenuItem(title, action, keyEquivalent);
		addItem(item);
		return item;
	}

	public void removeItem(NSMenuItem item) {
		if (items.remove(item)) item.menu = null;
	}

	public void removeItemAtIndex(int index) { removeItem(items.get(index)); }

	public void removeAllItems() {
		for (NSMenuItem item : items) removeItem(item);
	}

	public NSMenuItem itemAtIndex(int index) { return items.get(index); }

	public int indexOfItem(NSMenuItem item) { return items.indexOf(item); }

	public int numberOfItems() { return items.size(); }

	public NSArray itemArray() { return new NSArray(items.toArray()); }
}
