/*
 * Holds one table row of combo boxes that assign a field type to each column of the PreviewModel
 * data, plus an optional trailing checkbox column that sets every preview row's use flag at once.
 * setMapping builds a fresh MappingComboBox per column, preselects types from a saved
 * comma-separated mapping or from normalized header names, and attaches a SplitActionListener.
 * refreshSelections then removes types already taken from the other boxes. When unmapped columns
 * are hidden, toModelColumn turns view indexes into model indexes for the cell accessors.
 * buildMappingString turns the current choices back into the saved form, prefixed with a short
 * account type.
 */
package com.dalmezo.convert.swing;

import java.util.HashSet;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import com.dalmezo.convert.currency.ColumnLayout;
import com.dalmezo.convert.currency.HeaderMatcher;
import com.dalmezo.util.swing.BoundsFrame;

public final class ColumnMappingModel extends AbstractTableModel {
	private int columnCount;
	private int visibleColumnCount;
	private String[] headers = new String[PreviewModel.maxColumns];
	private boolean[] hiddenColumns = new boolean[PreviewModel.maxColumns];
	boolean skipFirst;
	/** the preview dialog's name for skipFirst */
	boolean hasLeadingCheckColumn;
	private MappingComboBox[] mappers;
	private int accountType;
	private Set selectedValues = new HashSet();
	BoundsFrame owner;
	String title;
	private String lowerTitle;
	private String sourceName;
	private boolean hasUseColumn;
	private boolean allChecked = true;
	private boolean useDefaults;
	private boolean hideUnchecked;
	private PreviewModel parentModel;

	public ColumnMappingModel(PreviewModel parentModel, String title, String sourceName, BoundsFrame owner,
			String mapping, int accountType, boolean hasUseColumn, boolean useDefaults) {
		this.owner = owner;
		this.title = title;
		lowerTitle = title.toLowerCase();
		this.hasUseColumn = hasUseColumn;
		this.accountType = accountType;
		this.parentModel = parentModel;
		this.useDefaults = useDefaults;
		this.sourceName = sourceName;
		skipFirst = parentModel.skipFirst;
		// One parent column is left out when hasUseColumn, because the checkbox serves it instead
		// of a combo box; e.g. 6 preview columns with a use column give 5 mappers.
		visibleColumnCount = columnCount = parentModel.getColumnCount() - (hasUseColumn ? 1 : 0);
		for (int i1 = 0; i1 < columnCount; i1++) {
			headers[i1] = parentModel.getColumnName(i1);
			if (headers[i1].equals("Amount"))
				;
			if (headers[i1].equals(""))
				;
		}
		mappers = new MappingComboBox[columnCount];

		setMapping(mapping, this.accountType);
		hasLeadingCheckColumn = skipFirst;
		// the rows switch the signs of the columns mapped to amounts
		parentModel.mappingModel = this;
	}

	public final void setMapping(String mapping, int accountType) {
		String[] parts = null;
		if (mapping != null)
			parts = mapping.split(",");

		this.accountType = accountType;

		selectedValues = new HashSet();

		String[][] options = ColumnLayout.columnsFor(title, sourceName, accountType, useDefaults);

		// Create new mappers
		for (int i1 = 0; i1 < columnCount; i1++) {
			mappers[i1] = new MappingComboBox(this, options[0]);
			mappers[i1].setFont(ConvertWindow.fontBody);
		}
		// A saved mapping is used only when it has at least three entries and each saved Date,
		// Amount and Payee entry still lines up with a column whose normalized header agrees.
		// Empty entries, and entries facing a null or short header, are not checked; a saved Total
		// accepts an Amount header and a saved Payee accepts a TYPE header.
		boolean mappingMatch = parts != null && parts.length >= 3;
		if (mappingMatch)
			for (int i2 = 0; i2 < parts.length; i2++) {
				if (headers.length <= i2) {
					mappingMatch = false;
					break;
				}
				String newHeader = parts[i2];
				if (newHeader.length() <= 0)
					continue;
				String oldHeader = headers[i2];
				if (oldHeader == null || oldHeader.length() <= 2)
					continue;
				String mappedOldHeader = HeaderMatcher.normalizeHeader(oldHeader);
				if (newHeader.equalsIgnoreCase("Total") && mappedOldHeader.equalsIgnoreCase("Amount"))
					mappedOldHeader = "Total";
				if ((newHeader.equalsIgnoreCase("Date") || newHeader.equalsIgnoreCase("Amount"))
						&& !newHeader.equalsIgnoreCase(mappedOldHeader)) {
					mappingMatch = false;
					break;
				}
				if (newHeader.equalsIgnoreCase("Payee")
						&& !("Payee".equalsIgnoreCase(mappedOldHeader) || "TYPE".equalsIgnoreCase(mappedOldHeader))) {
					mappingMatch = false;
					break;
				}
			}

		// Select the items for the columns
		for (int i2 = 0; i2 < columnCount; i2++) {
			// selectedItem is read once, before any selection below, so only boxes that start on
			// an empty entry get a preselection.
			String oldHeader = headers[i2];
			String selectedItem = (String) mappers[i2].getSelectedItem();
			String fixedHeader = "";
			if (mappingMatch) {
				if (parts.length > i2)
					fixedHeader = parts[i2];
			} else {
				if (oldHeader != null && oldHeader.length() > 2) {
					fixedHeader = HeaderMatcher.normalizeHeader(oldHeader);
				}
				if (fixedHeader.equalsIgnoreCase("Category") && lowerTitle.contains("connect"))
					fixedHeader = "Account";
			}
			for (String item : options[0]) {
				if (item.length() == 0)
					continue;
				// A header such as SPLIT<Fuel> matches the Split<> option on its first six
				// characters, so the placeholder is replaced by Split<Fuel>.
				if (item.length() > 6 && oldHeader.length() > 6 && item.substring(0, 6).equalsIgnoreCase(
						oldHeader.substring(0, 6)) && oldHeader.endsWith(">")) {
					item = "Split<" + oldHeader.substring(6);
					mappers[i2].removeItem("Split<>");
					mappers[i2].addItem(item);
				}
				// A split name taken from the saved mapping replaces the placeholder; removing it
				// first keeps the box from listing it twice.
				if (fixedHeader.startsWith("Split<") && fixedHeader.endsWith(">")) {
					item = fixedHeader;
					mappers[i2].removeItem("Split<>");
					mappers[i2].removeItem(item); // prevent dupes
					mappers[i2].addItem(item);
				}
				if (item.equalsIgnoreCase("total") && fixedHeader.equalsIgnoreCase("amount"))
					fixedHeader = "total";
				// Each type is preselected in one column at most, so when two headers normalize to
				// the same name the leftmost column gets it.
				if (selectedItem.length() == 0 && item.equalsIgnoreCase(fixedHeader)
						&& !selectedValues.contains(item)) {
					mappers[i2].setSelectedItem(item);
					selectedValues.add(item);
				}
			}
			// The listener is attached after the preselection, so the setSelectedItem calls above
			// do not open the split prompt.
			mappers[i2].addActionListener(new SplitActionListener(this));
		}

		refreshSelections();

	}

	public final void resetSelections() {
		for (int i = 0; i < columnCount; i++)
			mappers[i].setSelectedIndex(0);
	}

	final void refreshSelections() {
		// gather current selections
		selectedValues = new HashSet();
		// Two passes: the first collects every non-empty choice and calls restoreItems on each
		// box; the second excludes from each box every taken value except its own choice. A Payee
		// choice also claims Payee and Payee & Memo, yet a box whose own choice contains Payee
		// keeps both. E.g. with column 0 on Date and column 2 on Payee & Memo, column 0 excludes
		// Payee & Memo and Payee, and column 2 excludes Date.
		for (int i1 = 0; i1 < columnCount; i1++) {
			String selection;
			if ((selection = (String) mappers[i1].getSelectedItem()).length() > 0) {
				selectedValues.add(selection);
				if (selection.contains("Payee")) {
					selectedValues.add("Payee & Memo");
					selectedValues.add("Payee");
				}
			}
			mappers[i1].restoreItems();
		}

		// Limit current choices (exclude taken choices)
		for (int i2 = 0; i2 < columnCount; i2++)
			for (String mapped : (Set<String>) selectedValues)
				if (!mappers[i2].getSelectedItem().equals(mapped) && (!((String) mappers[i2]
						.getSelectedItem()).contains("Payee") || !mapped.contains("Payee")))
					mappers[i2].excludeItem(mapped);
		fireTableDataChanged();
	}

	public final String buildMappingString() {
		String mappingString = new String("");
		// With skipFirst the first mapper belongs to the leading check column and is left out of
		// the string.
		boolean skipped = skipFirst;
		for (MappingComboBox mapper : mappers) {
			if (!skipped)
				mappingString = mappingString + (String) mapper.getSelectedItem() + ",";
			skipped = false;
		}

		if (parentModel.origPayeeCount > 0)
			mappingString = mappingString + "OrigPayee,";
		// Drops the trailing comma; empty choices keep their place, so Date, nothing, Amount gives
		// Date,,Amount.
		if (mappingString.length() > 1)
			mappingString = mappingString.substring(0, mappingString.length() - 1);
		// One entry or none leaves no comma and gives null; otherwise the short account type goes
		// in front, using index 0 when accountType is negative.
		if (!mappingString.contains(","))
			return null;
		mappingString = ColumnPreviewDialog.SHORT_ACCOUNT_TYPES[accountType < 0 ? 0 : accountType] + ","
				+ mappingString;
		return mappingString;
	}

	public final String getMappingAt(int modelColumn) {
		if (modelColumn == mappers.length && hasUseColumn)
			return "Use";
		if (modelColumn >= mappers.length)
			return "";
		return (String) mappers[modelColumn].getSelectedItem();
	}

	public final int getColumnCount() {
		return visibleColumnCount + (hasUseColumn ? 1 : 0);
	}

	public final int getRowCount() {
		return 1;
	}

	/**
	 * Model column 0 under skipFirst shows a blank string in place of a combo box, and columns
	 * past the mappers show allChecked for the use checkbox.
	 */
	public final Object getValueAt(int actualRow, int actualColumn) {
		actualColumn = toModelColumn(actualColumn); // account for hidden
													// columns
		if (actualColumn == 0 && skipFirst)
			return new String(" ");
		if (actualColumn >= columnCount)
			return allChecked;
		return mappers[actualColumn];
	}

	public final boolean isCellEditable(int row, int column) {
		return true;
	}

	public final Class getColumnClass(int column) {
		column = toModelColumn(column); // account for hidden columns
		if (column >= columnCount)
			return Boolean.class; // "Use" checkbox
		return Object.class; // combo box
	}

	/**
	 * Only the use column stores a value: it sets every entry of the parent's useRows and
	 * refreshes the parent table. For combo columns nothing is stored here and only a cell update
	 * is fired.
	 */
	public final void setValueAt(Object aValue, int row, int actualColumn) {
		int viewColumn = actualColumn;
		actualColumn = toModelColumn(actualColumn); // account for hidden
													// columns
		if (actualColumn >= columnCount) {
			allChecked = ((Boolean) aValue).booleanValue();
			PreviewModel dataModel = parentModel;
			boolean checked = allChecked;
			for (int i3 = 0; i3 < dataModel.useRows.length; i3++)
				dataModel.useRows[i3] = checked;
			dataModel.fireTableDataChanged();
		}
		fireTableCellUpdated(row, viewColumn);
	}

	/**
	 * Rebuilds the flags from scratch: with hide set, a column is hidden when its box is on index
	 * 0, and visibleColumnCount counts the others.
	 */
	public final boolean[] setHiddenColumns(boolean hide) {
		hiddenColumns = new boolean[PreviewModel.maxColumns];
		this.hideUnchecked = hide;
		visibleColumnCount = columnCount;
		if (this.hideUnchecked) {
			visibleColumnCount = 0;
			for (int i1 = 0; i1 < columnCount; i1++)
				if (mappers[i1].getSelectedIndex() == 0) {
					hiddenColumns[i1] = true;
				} else {
					hiddenColumns[i1] = false;
					visibleColumnCount++;
				}
		} else {
			visibleColumnCount = columnCount;
		}
		return hiddenColumns;
	}

	public final boolean[] getSelectedColumns() {
		boolean[] selectedColumns = new boolean[PreviewModel.maxColumns];
		for (int i1 = 0; i1 < columnCount; i1++)
			if (mappers[i1].getSelectedIndex() != 0) {
				selectedColumns[i1] = true;
			} else {
				selectedColumns[i1] = false;
			}
		return selectedColumns;
	}

	/**
	 * Counts the view index down on each shown column, and the column where it drops below zero is
	 * the answer. E.g. hidden flags true, false, true, false and view index 1: column 1 takes it
	 * to 0 and column 3 to -1, so model column 3. View indexes at or past visibleColumnCount map
	 * to the use column.
	 */
	private int toModelColumn(int column) {
		if (!hideUnchecked)
			return column;
		if (column >= visibleColumnCount)
			return columnCount;
		for (int i1 = 0; i1 < columnCount; i1++) {
			if (!hiddenColumns[i1])
				column--;
			if (column < 0) {
				return i1;
			}
		}
		return columnCount - 1;
	}

	public final void setAllEnabled(boolean enabled) {
		for (MappingComboBox mapper : mappers)
			mapper.setEnabled(enabled);
	}

	// The preview dialog's names for the members above.

	public final String getMapping(int modelColumn) {
		return getMappingAt(modelColumn);
	}

	public final String getColumnType(int modelColumn) {
		return getMappingAt(modelColumn);
	}

	public final String buildSummary() {
		return buildMappingString();
	}

	public final String getSelectedColumnTypes() {
		return buildMappingString();
	}

	public final boolean[] getUsedColumns() {
		return getSelectedColumns();
	}

	public final boolean[] hideUnmapped(boolean hide) {
		return setHiddenColumns(hide);
	}

	public final void clear() {
		resetSelections();
	}

	public final void setActive(boolean enabled) {
		setAllEnabled(enabled);
	}

	public final void setColumnSuggestions(String mapping, int accountType) {
		setMapping(mapping, accountType);
	}
}
