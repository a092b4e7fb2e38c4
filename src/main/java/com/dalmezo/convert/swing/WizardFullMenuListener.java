package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Leaves the wizard for the full Settings menu. The answers given so far are kept, as the full
 * menu's "Switch to Wizard" keeps its values, and the result holds "exit", which turns the
 * wizard off so the window opens the full menu instead.
 */
final class WizardFullMenuListener implements ActionListener {
	private SettingsWizard wizard;

	WizardFullMenuListener(final SettingsWizard wizard) {
		this.wizard = wizard;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		SettingsWizard.applySettings(wizard);
		wizard.result = "Exit to " + SettingsWizard.FULL_MENU_LABEL;
		wizard.dispose();
	}
}
