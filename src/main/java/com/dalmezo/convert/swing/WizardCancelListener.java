package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Closes the wizard without copying anything; the window then keeps its earlier settings.
 */
final class WizardCancelListener implements ActionListener {
	private SettingsWizard wizard;

	WizardCancelListener(final SettingsWizard wizard) {
		this.wizard = wizard;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		wizard.result = "cancel";
		wizard.dispose();
	}
}
