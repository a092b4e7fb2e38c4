package com.dalmezo.convert.swing;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import com.csvreader.CsvReader;
import com.dalmezo.convert.CsvStatementParser;
import com.dalmezo.util.MoneyParser;

/**
 * The rows of the file shown in the column preview. The header row is the one the CSV reader takes
 * (always the first record, for a file with page records); the records above it are left out. With page records a leading column shows
 * each row's line number, which is also its record number in the page log. With a trailing check
 * column ("Use") each row can be left out. Cells are kept by raw column; hiding columns only changes
 * which raw columns the table sees.
 */
public final class PreviewModel extends AbstractTableModel {
	/** row capacity; one row is always kept spare for "Add transaction" */
	static int maxRows = 50000;
	/** column capacity, the line-number column included */
	static int maxColumns = 100;

	final boolean hasLineNumbers;
	/** the mapping model's name for hasLineNumbers */
	final boolean skipFirst;
	/** cell text by row and raw column; rows past rowCount hold at most one spare row */
	final String[][] cellValues = new String[maxRows][];
	/** other names callers use for the same arrays */
	final String[][] cells = cellValues;
	/** cleaned payee of each row for memoColumn, shown in place of the cell; null = not cleaned */
	final String[] cleanedValues = new String[maxRows];
	/** raw column of the cleaned payees; its original text is read as column -memoColumn */
	int memoColumn;
	final boolean[] rowIncluded = new boolean[maxRows];
	final boolean[] rowUsed = rowIncluded, useRows = rowIncluded;
	/** data record number (0 = first after the header) of each row; -1 for an added row */
	final int[] sourceRows = new int[maxRows];
	final int[] _pageNumbers = sourceRows;
	int rowCount;
	/** raw columns, the line-number column included */
	int columnCount;
	/** RowEdit list: rows added and cells changed, in order */
	List edits = new ArrayList();
	/** rows that carry an original payee beside the cleaned one (0 when there is no memo column) */
	int origPayeeCount;
	/** set by the mapping model built on these rows; tells which columns hold amounts */
	ColumnMappingModel mappingModel;

	private final boolean hasTrailingCheck;
	private final boolean editable;
	private boolean switchSigns;
	private String[] columnNames;
	/** raw column of each visible column */
	private int[] viewColumns;

	public PreviewModel(InputStream in, boolean trailingCheck, boolean editable, boolean hasPages,
			char separator) {
		this.hasTrailingCheck = trailingCheck;
		this.editable = editable;
		hasLineNumbers = skipFirst = hasPages;
		final int first = hasLineNumbers ? 1 : 0;

		List<String[]> records = new ArrayList<String[]>();
		if (in != null) {
			CsvReader reader = new CsvReader(new InputStreamReader(in), separator);
			reader.setSkipEmptyRecords(true);
			try {
				while (records.size() < maxRows && reader.readRecord())
					records.add(reader.getValues());
			} catch (IOException e) {
				// keep the records read so far
			}
			// The stream is left open; an in-memory stream is rewound to its mark for later readers.
			try {
				if (in.markSupported())
					in.reset();
			} catch (IOException e) {
			}
		}

		int start = 0;
		String[] names = new String[0];
		int header = hasPages ? 0 : CsvStatementParser.findHeaderRow(records);
		if (!records.isEmpty() && header >= 0) {
			names = records.get(header);
			start = header + 1;
		}
		int width = names.length;
		for (int i = start; i < records.size(); i++)
			width = Math.max(width, records.get(i).length);
		columnCount = Math.min(first + width, maxColumns);

		columnNames = new String[columnCount];
		for (int c = 0; c < columnCount; c++)
			columnNames[c] = (c < first) ? "#" : (c - first < names.length ? names[c - first] : "");

		for (int i = start; i < records.size() && rowCount < maxRows - 1; i++) {
			String[] record = records.get(i);
			String[] row = new String[columnCount];
			for (int c = 0; c < columnCount; c++)
				row[c] = (c >= first && c - first < record.length) ? record[c - first] : "";
			cellValues[rowCount] = row;
			rowIncluded[rowCount] = true;
			sourceRows[rowCount] = i - start;
			rowCount++;
		}
		addSpareRow();
		hideColumns(false, null);
	}

	/** the row after the last one exists, so a row can be inserted by moving cells down */
	private void addSpareRow() {
		if (rowCount < maxRows && cellValues[rowCount] == null)
			cellValues[rowCount] = new String[columnCount];
	}

	/** Every change passes here: keep a spare row and recount the original payees. */
	@Override
	public void fireTableChanged(TableModelEvent e) {
		addSpareRow();
		super.fireTableChanged(e);
		// after the listeners, which clean the payees again
		int count = 0;
		if (memoColumn > 0)
			for (int row = 0; row < rowCount; row++)
				if (cleanedValues[row] != null)
					count++;
		origPayeeCount = count;
	}

	public int getRowCount() {
		return rowCount;
	}

	public int getColumnCount() {
		return viewColumns.length + (hasTrailingCheck ? 1 : 0);
	}

	@Override
	public String getColumnName(int col) {
		return col < viewColumns.length ? columnNames[viewColumns[col]] : "Use";
	}

	@Override
	public Class getColumnClass(int col) {
		return col < viewColumns.length ? String.class : Boolean.class;
	}

	/**
	 * A column past the visible ones gives the row's "Use" flag; a negative column -c gives the
	 * original text of raw column c (the payee before cleanup).
	 */
	public Object getValueAt(int row, int col) {
		if (col < 0)
			return cellValues[row][-col] == null ? "" : cellValues[row][-col];
		if (col >= viewColumns.length)
			return Boolean.valueOf(rowIncluded[row]);
		return valueAt(row, viewColumns[col]);
	}

	/** the text shown for a raw column: line number, cleaned payee, amount with switched sign */
	String valueAt(int row, int raw) {
		if (hasLineNumbers && raw == 0)
			return sourceRows[row] < 0 ? "" : String.valueOf(sourceRows[row] + 1);
		int shown = switchedColumn(raw);
		String value = (raw == memoColumn && cleanedValues[row] != null) ? cleanedValues[row]
				: cellValues[row][shown];
		if (value == null)
			value = "";
		if (switchSigns && shown == raw && isAmountColumn(raw))
			value = negate(value);
		return value;
	}

	/**
	 * With switched signs a Credits column shows the row's Debits cell and the other way round (the
	 * reader takes both without their signs); every other column shows itself.
	 */
	private int switchedColumn(int raw) {
		String type = switchSigns && mappingModel != null ? mappingModel.getMappingAt(raw) : "";
		String other = type.equals("Credits") ? "Debits" : type.equals("Debits") ? "Credits" : null;
		for (int c = 0; other != null && c < columnCount; c++)
			if (other.equals(mappingModel.getMappingAt(c)))
				return c;
		return raw;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		if (col >= viewColumns.length)
			return true;
		return editable && !(hasLineNumbers && viewColumns[col] == 0);
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		if (col >= viewColumns.length) {
			rowIncluded[row] = Boolean.TRUE.equals(value);
		} else {
			int raw = switchedColumn(viewColumns[col]);
			String text = value == null ? "" : value.toString();
			// typed as shown, stored as read
			if (switchSigns && raw == viewColumns[col] && isAmountColumn(raw))
				text = negate(text);
			String old = cellValues[row][raw];
			if (!text.equals(old)) {
				edits.add(new RowEdit(row, raw, 0, old));
				cellValues[row][raw] = text;
				if (raw == memoColumn)
					cleanedValues[row] = null;
			}
		}
		fireTableCellUpdated(row, col);
	}

	/** Switched signs are shown, summed and written by the preview; the data is kept as read. */
	public void setSwitchSigns(boolean switchSigns) {
		this.switchSigns = switchSigns;
	}

	private boolean isAmountColumn(int raw) {
		if (mappingModel == null)
			return false;
		String type = mappingModel.getMappingAt(raw);
		return type.equals("Amount") || type.equals("Credits") || type.equals("Debits")
				|| type.equals("Total") || type.equals("Gross Amount") || type.equals("Transaction Fee")
				|| type.equals("Refund Amount") || type.startsWith("Split<");
	}

	/** "-5.00" gives "5.00", "(5.00)" gives "5.00", "5.00" gives "-5.00"; text without digits stays */
	static String negate(String value) {
		String text = value.trim();
		if (!text.matches(".*\\d.*"))
			return value;
		int minus = text.indexOf('-');
		if (minus >= 0)
			return (text.substring(0, minus) + text.substring(minus + 1)).trim();
		if (text.startsWith("(") && text.endsWith(")"))
			return text.substring(1, text.length() - 1).trim();
		if (text.startsWith("+"))
			text = text.substring(1).trim();
		return "-" + text;
	}

	/**
	 * Sum of a raw column over the included rows: sign 0 adds every amount, 1 only the positive
	 * and -1 only the negative ones.
	 */
	public double sumColumn(int raw, int sign) {
		double sum = 0;
		if (raw < 0 || raw >= columnCount)
			return sum;
		for (int row = 0; row < rowCount; row++) {
			if (!rowIncluded[row])
				continue;
			double amount = MoneyParser.parseAmountOrZero(valueAt(row, raw));
			if (sign == 0 || (sign > 0 && amount > 0) || (sign < 0 && amount < 0))
				sum += amount;
		}
		return sum;
	}

	/**
	 * With hide set, the raw columns marked in hidden are left out of the table (the caller fires
	 * the structure change).
	 */
	public void hideColumns(boolean hide, boolean[] hidden) {
		int[] visible = new int[columnCount];
		int count = 0;
		for (int c = 0; c < columnCount; c++)
			if (!hide || hidden == null || c >= hidden.length || !hidden[c])
				visible[count++] = c;
		viewColumns = Arrays.copyOf(visible, count);
	}

	/** true for a cell the user changed and for every cell of an added row */
	public boolean isHighlighted(int row, int col) {
		int raw = (col >= 0 && col < viewColumns.length) ? switchedColumn(viewColumns[col]) : -1;
		// walk back through the edits, following the row to the index it had at each edit
		for (int i = edits.size() - 1; i >= 0; i--) {
			RowEdit edit = (RowEdit) edits.get(i);
			if (edit.count > 0) {
				if (row >= edit.row && row < edit.row + edit.count)
					return true;
				if (row >= edit.row + edit.count)
					row -= edit.count;
			} else if (edit.row == row && edit.column == raw) {
				return true;
			}
		}
		return false;
	}
}
