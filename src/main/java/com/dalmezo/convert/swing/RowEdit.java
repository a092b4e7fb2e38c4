package com.dalmezo.convert.swing;

/**
 * One change the user made to the preview rows: count rows inserted before row (count 0 means
 * the cell at row, column was edited and value is the text it held before).
 */
public final class RowEdit {
	public final int row;
	public final int column;
	public final int count;
	public final Object value;

	public RowEdit(int row, int column, int count, Object value) {
		this.row = row;
		this.column = column;
		this.count = count;
		this.value = value;
	}
}
