/*
 * Connects the license dialog's Paste button to pasteLicense, so clipboard text enters the key
 * field under that method's length and whitespace rules.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PasteListener implements ActionListener {

	private LicenseDialog dialog;
	
	PasteListener(LicenseDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		dialog.pasteLicense();
	}

}
