// Plain stand-in for the Mac UI bridge: a matrix keeps its cells, row by row, and the selected one.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSRect;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NSMatrix extends NSControl {
	private final List<NSCell> cells = new CopyOnWriteArrayList<NSCell>();
	private int columns = 1;
	private volatile int selectedRow = -1, selectedColumn = -1;

	public NSMatrix() {}

	public NSMatrix(NSRect frame) { super(frame); }

	void addCell(NSCell cell, int columns) {
		this.columns = columns;
		cells.add(cell);
	}

	/**
	 * Rounds up: 5 cells in 2 columns give 3 rows with the last half empty, whereas a Cocoa matrix
	 * holds a full grid.
	 */
	public int numberOfRows() { return (cells.size() + columns - 1) / columns; }

	public int numberOfColumns() { return columns; }

	public NSArray cells() { return new NSArray(cells.toArray()); }

	public NSCell cellAtLocation(int row, int column) {
		int i = row * columns + column;
		return row < 0 || column < 0 || column >= columns || i >= cells.size() ? null : cells.get(i);
	}

	public void selectCellAtLocation(int row, int column) {
		if (cellAtLocation(row, column) == null) return;
		selectedRow = row;
		selectedColumn = column;
	}

	public int selectedRow() { return selectedRow; }

	public int selectedColumn() { return selectedColumn; }

	public NSCell selectedCell() { return cellAtLocation(selectedRow, selectedColumn); }
}
