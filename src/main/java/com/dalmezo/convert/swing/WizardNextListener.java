package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Moves the settings wizard one page on. CardLayout.next wraps to the first card, so it is
 * called only while the counter is still within range.
 */
final class WizardNextListener implements ActionListener {
	private SettingsWizard wizard;

	WizardNextListener(final SettingsWizard wizard) {
		this.wizard = wizard;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		wizard.currentPage++;
		if (wizard.currentPage > wizard.pageCount) {
			wizard.currentPage = wizard.pageCount;
		} else {
			wizard.cardLayout.next(wizard.cardPanel);
		}
		// Runs after the page change so the buttons and title reflect the page now shown.
		SettingsWizard.updatePageState(wizard, SettingsWizard.getVisiblePage(wizard));
	}
}
