/*
 * Handles the OK button of LicenseDialog2. It copies the user field text into a new PresetHolder's
 * name and the password field text into its label, stores the holder on the dialog and then
 * disposes it, so getCredentials returns that holder.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConnectListener implements ActionListener {

	private LicenseDialog2 dialog;

	ConnectListener(LicenseDialog2 LicenseDialog) {
		this.dialog = LicenseDialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		dialog.credentials = new PresetHolder(dialog);
		dialog.credentials.name = dialog.userField.getText();
		dialog.credentials.label = dialog.passwordField.getText();
		dialog.dispose();
	}
}
