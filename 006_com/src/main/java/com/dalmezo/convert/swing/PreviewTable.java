/*
 * Preview table that recolours each cell after the default renderer has prepared it.
 */
package com.dalmezo.convert.swing;

import java.awt.Color;
import java.awt.Component;

import com.dalmezo.convert.dialog.Theme;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

final class PreviewTable extends JTable {
	private ColumnPreviewDialog owner;

	PreviewTable(final ColumnPreviewDialog dialog, final TableModel model) {
		super(model);
		owner = dialog;
	}

	@Override
	public final Component prepareRenderer(final TableCellRenderer renderer,
			final int row, final int column) {
		final Component component = super.prepareRenderer(renderer, row,
				column);
		// The model's value at index getColumnCount(), one past the last column, is read as the
		// row's include flag.
		final Object included = owner.previewModel.getValueAt(row, owner.previewModel
				.getColumnCount());

		final boolean highlighted = owner.previewModel.isHighlighted(row, column);

		// Checked in order: a row whose flag is Boolean false gets the button background, else a
		// highlighted cell gets the alternate background, else an unselected cell turns white.
		if (included instanceof Boolean && !(Boolean) included) {
			component.setBackground(Theme.buttonBackground);
		} else if (highlighted) {
			component.setBackground(Theme.buttonBackgroundAlt);
		} else if (!isCellSelected(row, column)) {
			component.setBackground(Color.WHITE);
		}
		return component;
	}
}
