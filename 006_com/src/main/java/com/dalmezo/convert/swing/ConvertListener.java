/*
 * Opens the payee-cleanup dialog on a DescriptionCleaner, loaded from the preference store when
 * one exists. A non-null result becomes the dialog settings' amountOptions and is saved back to
 * the store.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

import com.dalmezo.convert.currency.DescriptionCleaner;
import com.dalmezo.util.PreferenceStore;

final class ConvertListener implements ActionListener
{
	private AccountSettingsDialog owner;
	private final PreferenceStore settings;
	private final JFrame frame;
	private final String title;


	ConvertListener(final AccountSettingsDialog d, final PreferenceStore settings, final JFrame frame, final String title)
	{
		owner = d;
		this.settings = settings;
		this.frame = frame;
		this.title = title;
	}

	@Override
	public final void actionPerformed(final ActionEvent e)
	{
		DescriptionCleaner names = new DescriptionCleaner();
		if (settings != null) {
			names.load(settings);
		}
		PayeeCleanupDialog payeeDialog = new PayeeCleanupDialog(frame, title, names, null);
		// names is replaced by the dialog's result, so when that is null the pre-loaded cleaner is
		// dropped and nothing is stored.
		names = payeeDialog.showDialog();
		if (names != null) {
			owner.settings.amountOptions = names;
			if (settings != null) names.save(settings);
		}
	}
}
