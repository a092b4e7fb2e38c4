/*
 * Closes the license code dialog when its Cancel button fires, disposing it without saving
 * anything that was entered.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelButtonListener
	implements ActionListener
{
	private LicenseCodeDialog dialog;

	CancelButtonListener(LicenseCodeDialog dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent event) {
		this.dialog.dispose();
	}
}
