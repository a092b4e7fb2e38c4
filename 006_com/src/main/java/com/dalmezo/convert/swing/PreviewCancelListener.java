/*
 * Handles Cancel by setting the dialog's result to null before disposing it, so getResult returns
 * null.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PreviewCancelListener implements ActionListener {
	private ColumnPreviewDialog owner;

	PreviewCancelListener(final ColumnPreviewDialog dialog) {
		owner = dialog;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		owner.result = null;
		owner.dispose();
	}
}
