/*
 * Handles the Cancel button of LicenseDialog2 by clearing the dialog's credentials and then
 * disposing it, so getCredentials returns null once showModal comes back.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelListener4 implements ActionListener {

	private LicenseDialog2 cl;

	CancelListener4(LicenseDialog2 proxyDialog) {
		this.cl = proxyDialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		cl.credentials = null;
		cl.dispose();
	}
}
