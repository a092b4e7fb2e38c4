package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Moves the settings wizard one page back. On the first page the page stays and the card does
 * not move, so the counter and the visible card stay matched.
 */
final class WizardBackListener implements ActionListener {
	private SettingsWizard wizard;

	WizardBackListener(final SettingsWizard wizard) {
		this.wizard = wizard;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		wizard.currentPage--;
		if (wizard.currentPage <= 0) {
			wizard.currentPage = 1;
		} else {
			wizard.cardLayout.previous(wizard.cardPanel);
		}
		// Runs after the page change so the buttons and title reflect the page now shown.
		SettingsWizard.updatePageState(wizard, SettingsWizard.getVisiblePage(wizard));
	}
}
