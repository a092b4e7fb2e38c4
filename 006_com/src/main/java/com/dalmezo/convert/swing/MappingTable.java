package com.dalmezo.convert.swing;

import com.dalmezo.util.desktop.ExtendedComboBox;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Each model cell holds its own renderer and editor component, which lets every column carry its
 * own pulldown.
 */
final class MappingTable extends JTable {
	private ColumnPreviewDialog owner;
	private final boolean hasTrailingCheckColumn;

	MappingTable(final ColumnPreviewDialog dialog, final TableModel model,
			final boolean hasTrailingCheckColumn) {
		super(model);
		owner = dialog;
		this.hasTrailingCheckColumn = hasTrailingCheckColumn;
	}

	@Override
	public final TableCellRenderer getCellRenderer(final int row, final int column) {
		// The leading check column is shown as plain text, and the trailing check column as a
		// boolean.
		// (the leading column may be hidden, so its cell is recognised by its text value)
		if (owner.mappingModel.getValueAt(row, column) instanceof String)
			return this.getDefaultRenderer(String.class);
		else if (column >= owner.mappingModel.getColumnCount()
				- (hasTrailingCheckColumn ? 1 : 0))
			return getDefaultRenderer(Boolean.class);
		else
			return (TableCellRenderer) owner.mappingModel.getValueAt(row,
					column);
	}

	@Override
	public final TableCellEditor getCellEditor(final int row, final int column) {
		if (column >= owner.mappingModel.getColumnCount()
				- (hasTrailingCheckColumn ? 1 : 0))
			return super.getCellEditor(row, column);

		// The leading check column holds text, not a pulldown, and is not edited.
		if (owner.mappingModel.getValueAt(row, column) instanceof String)
			return null;
		// Cell values must be EditorField instances or the cast fails; a new editor is built on
		// every call.
		return new DefaultCellEditor((ExtendedComboBox) owner.mappingModel
				.getValueAt(row, column));
	}
}
