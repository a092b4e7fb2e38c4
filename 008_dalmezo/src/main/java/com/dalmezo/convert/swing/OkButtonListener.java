/*
 * Closes the dialog on OK and leaves its settings reference set, so collectSettings then copies
 * the fields into it.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OkButtonListener implements ActionListener {
	private AdvancedPdfOptionsDialog dialog;

	OkButtonListener(final AdvancedPdfOptionsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		this.dialog.dispose();
	}
}
