// Plain stand-in for the Mac UI bridge: a table keeps its columns, data source and selection; it draws nothing.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSCoder;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSelector;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NSTableView extends NSControl {
	private final List<NSTableColumn> columns = new CopyOnWriteArrayList<NSTableColumn>();
	private volatile Object dataSource, delegate;
	private volatile int selectedRow = -1, selectedColumn = -1;
	private NSSelector doubleAction;

	public NSTableView() {}

	public NSTableView(NSRect frame) { super(frame); }

	protected NSTableView(NSCoder decoder, long token) {}

	public NSArray tableColumns() { return new NSArray(columns.toArray()); }

	public void addTableColumn(NSTableColumn column) {
		columns.add(column);
		column.tableView = this;
	}

	public int columnWithIdentifier(Object identifier) {
		for (int i = 0; i < columns.size(); i++)
			if (columns.get(i).identifier() != null && columns.get(i).identifier().equals(identifier)) return i;
		return -1;
	}

	public Object dataSource() { return dataSource; }

	public void setDataSource(Object anObject) { dataSource = anObject; }

	public Object delegate() { return delegate; }

	public void setDelegate(Object anObject) { delegate = anObject; }

	/**
	 * Does nothing in this stub, whereas Cocoa's table asks its data source again and redraws.
	 */
	public void reloadData() {}

	/**
	 * Always 17 here, with no way to change it; Cocoa returns the row height set on the table.
	 */
	public float rowHeight() { return 17; }

	public int numberOfRows() {
		Object n = NSApplication.send(dataSource, "numberOfRowsInTableView", this);
		return n instanceof Integer ? (Integer) n : 0;
	}

	// selects only a row that the data source has
	public void selectRow(int row, boolean extend) {
		if (row >= 0 && row < numberOfRows()) selectedRow = row;
	}

	public int selectedRow() { return selectedRow; }

	public void deselectAll(Object sender) { selectedRow = selectedColumn = -1; }

	public void selectColumn(int column, boolean extend) {
		if (column >= 0 && column < columns.size()) selectedColumn = column;
	}

	public int selectedColumn() { return selectedColumn; }

	public NSSelector doubleAction() { return doubleAction; }

	public void setDoubleAction(NSSelector selector) { doubleAction = selector; }

	/**
	 * These three drawing methods draw nothing here, unlike Cocoa's, which paint rows, grid and
	 * background.
	 */
	public void drawRow(int row, NSRect clipRect) {}

	public void drawGridInClipRect(NSRect clipRect) {}

	public void drawBackgroundInClipRect(NSRect clipRect) {}
}
