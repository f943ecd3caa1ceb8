// Plain stand-in for the Mac UI bridge: a table column keeps its identifier and header cell.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;

public class NSTableColumn extends NSObject {
	private volatile Object identifier;
	private final NSCell headerCell = new NSCell();
	volatile NSTableView tableView;

	public NSTableColumn() {}

	public NSTableColumn(Object identifier) { this.identifier = identifier; }

	public Object identifier() { return identifier; }

	public void setIdentifier(Object anObject) { identifier = anObject; }

	public NSCell headerCell() { return headerCell; }

	public NSTableView tableView() { return tableView; }
}
