package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Copies the wizard pages into the settings and closes the wizard. The result keeps the wizard
 * on for the next Settings command.
 */
final class WizardFinishListener implements ActionListener {
	private SettingsWizard wizard;

	WizardFinishListener(final SettingsWizard wizard) {
		this.wizard = wizard;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		SettingsWizard.applySettings(wizard);
		wizard.result = "wizard";
		wizard.dispose();
	}
}
