/*
 * Clears the preview dialog's column mapping model when the Clear button is pressed.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearSelectionListener implements ActionListener {
	private ColumnPreviewDialog owner;

	ClearSelectionListener(final ColumnPreviewDialog dialog) {
		owner = dialog;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		owner.mappingModel.clear();
	}
}
