/*
 * Handles the OK button: it first saves and checks the entered license key through the dialog,
 * then disposes the dialog.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OkButtonListener
	implements ActionListener
{
	private LicenseCodeDialog dialog;

	OkButtonListener(LicenseCodeDialog dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent event) {
		this.dialog.saveLicense(event);
		this.dialog.dispose();
	}
}
