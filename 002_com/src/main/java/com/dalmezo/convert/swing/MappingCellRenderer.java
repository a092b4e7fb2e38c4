/*
 * Renders each entry of a mapping combo box's list, taking selection and normal colors from the
 * table when setTable has supplied one and from the list otherwise. Entries the combo box reports
 * as disabled get the list background and the look and feel's disabled label color, and an entry
 * whose text matches the first element of a ColumnLayout.columnHelp pair shows the second element
 * as its tooltip.
 */
package com.dalmezo.convert.swing;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import com.dalmezo.convert.currency.ColumnLayout;
import com.dalmezo.util.desktop.ExtendedComboBox;

final class MappingCellRenderer extends BasicComboBoxRenderer {
	private JTable table;
	private ExtendedComboBox mapping;
	private ColumnMappingModel owner;

	MappingCellRenderer(ColumnMappingModel model) {
		owner = model;
	}

	public final void setTable(JTable table, ExtendedComboBox mapping) {
		this.table = table;
		this.mapping = mapping;
	}

	public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		if (isSelected) {
			if (table != null) {
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			} else {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
		} else if (table != null) {
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		} else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}
		if (mapping != null && mapping.isRowDisabled(index)) {
			setBackground(list.getBackground());
			setForeground(UIManager.getColor("Label.disabledForeground"));
		}
		setFont(list.getFont());
		setText((value == null) ? "" : value.toString());
		if (value != null) {
			String text = value.toString();
			for (String[] mapelement : ColumnLayout.columnHelp) {
				if (mapelement[0].equals(text)) {
					setToolTipText(mapelement[1]);
					return this;
				}
			}
		}
		// The renderer is reused for every entry, so the tooltip must be cleared for null or
		// unmatched values.
		setToolTipText((String) null);
		return this;
	}
}
