/*
 * Opens the payee cleanup editor for the preview dialog and locks the dialog's mapping pulldowns
 * and finish buttons while it is open; the edited rules it returns are stored on the dialog and
 * saved.
 */
package com.dalmezo.convert.swing;

import com.dalmezo.convert.currency.DescriptionCleaner;
import com.dalmezo.util.PreferenceStore;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PayeeCleanupListener implements ActionListener {
	private ColumnPreviewDialog owner;
	private final String sourceName;
	private final PreferenceStore preferences;

	PayeeCleanupListener(final ColumnPreviewDialog dialog,
			final String targetName, final PreferenceStore prefs) {
		owner = dialog;
		sourceName = targetName;
		preferences = prefs;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		owner.payeeCleanupDialog = new PayeeCleanupDialog(owner,
				sourceName, owner.payeeCleanup, owner);

		// disable controls that could cause action
		owner.payeeCleanupButton.setEnabled(false);
		// The dialog re-enables these controls in settingsCancelled, because it is passed to the
		// editor as its listener.
		if (owner.mappingModel != null)
			owner.mappingModel.setAllEnabled(false);

		owner.setButtonsEnabled(false);

		final DescriptionCleaner edited = owner.payeeCleanupDialog
				.showDialog();
		// A null result keeps the previous rules.
		if (edited != null) {
			owner.payeeCleanup = edited;

			if (preferences != null)
				owner.payeeCleanup.save(preferences);
		}
	}
}
