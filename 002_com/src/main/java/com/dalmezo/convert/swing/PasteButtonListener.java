/*
 * Refills the license dialog's key field from the system clipboard each time the Paste button is
 * pressed.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PasteButtonListener
	implements ActionListener
{
	private LicenseCodeDialog dialog;

	PasteButtonListener(LicenseCodeDialog dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent event) {
		this.dialog.pasteFromClipboard();
	}
}
