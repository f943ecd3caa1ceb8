// Plain stand-in for the Mac UI bridge: a pop-up button keeps its items (in a menu) and which one is selected.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSRect;

public class NSPopUpButton extends NSButton {
	private final NSMenu menu = new NSMenu();
	private volatile NSMenuItem selected;

	public NSPopUpButton() {}

	/**
	 * pullsDown is ignored, so this is always a pop-up list; on the Mac true makes a pull-down
	 * menu.
	 */
	public NSPopUpButton(NSRect frame, boolean pullsDown) { super(frame); }

	public NSMenu menu() { return menu; }

	// as on the Mac: an item of the same title is replaced; the first item of an empty pop-up is selected
	public void addItem(String title) {
		for (int i = 0; i < menu.numberOfItems(); i++)
			if (menu.itemAtIndex(i).title().equals(title)) menu.removeItemAtIndex(i--);
		NSMenuItem item = menu.addItem(title, null, "");
		if (selectedItem() == null && menu.numberOfItems() == 1) selected = item;
	}

	public void addItem(Object item) { addItem(String.valueOf(item)); }

	public void removeAllItems() {
		menu.removeAllItems();
		selected = null;
	}

	public int numberOfItems() { return menu.numberOfItems(); }

	public NSMenuItem itemAtIndex(int index) { return menu.itemAtIndex(index); }

	public void selectItemAtIndex(int index) { selected = index < 0 ? null : menu.itemAtIndex(index); }

	// selects nothing when no item has the title
	public void selectItemWithTitle(String title) {
		selected = null;
		for (int i = 0; i < menu.numberOfItems(); i++)
			if (menu.itemAtIndex(i).title().equals(title)) {
				selected = menu.itemAtIndex(i);
				return;
			}
	}

	public NSMenuItem selectedItem() {
		NSMenuItem item = selected;
		return item != null && item.menu() == menu ? item : null;
	}

	public int indexOfSelectedItem() { return menu.indexOfItem(selectedItem()); }

	public String titleOfSelectedItem() {
		NSMenuItem item = selectedItem();
		return item == null ? null : item.title();
	}
}
