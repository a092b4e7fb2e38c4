/*
 * A combo box that also serves as the table's cell renderer: it passes the table and the cell
 * value, cast to ExtendedComboBox, to its list renderer and then draws itself.
 */
package com.dalmezo.convert.swing;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import com.dalmezo.util.desktop.ExtendedComboBox;

final class MappingComboBox extends ExtendedComboBox implements TableCellRenderer {
	private MappingCellRenderer renderer;
	private ColumnMappingModel owner;

	public MappingComboBox(ColumnMappingModel model, String[] items) {
		super(items);
		owner = model;
		renderer = new MappingCellRenderer(model);
		super.setRenderer(renderer);
	}

	public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		renderer.setTable(table, (ExtendedComboBox) value);
		return this;
	}

}
