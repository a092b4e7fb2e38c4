/*
 * Opens the institution picker seeded with the FID text, the FID status label and the selected
 * account type, then copies the chosen institution's label into the FID field and its value into
 * the status label.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.dalmezo.convert.account.AccountNames;
import com.dalmezo.convert.account.ConversionFlags;
import com.dalmezo.convert.currency.AccountSettings;
import com.dalmezo.convert.currency.LabelValue;
import com.dalmezo.util.PreferenceStore;

final class ConvertPairListener implements ActionListener
{
	private AccountSettingsDialog owner;
	private final ConversionFlags tracker;
	private final ConvertWindow pairing;
	private final PreferenceStore settings;

	ConvertPairListener(final AccountSettingsDialog d, final ConversionFlags tracker, final ConvertWindow pairing, final PreferenceStore settings)
	{
		owner = d;
		this.tracker = tracker;
		this.pairing = pairing;
		this.settings = settings;
	}

	@Override
	public final void actionPerformed(final ActionEvent e)
	{
		// The institution dialog starts from the current FID text, its status label and the
		// selected account type, named as the list filters it ("Bank", "Credit Card", "Investment").
		String type = owner.selectedAccountType;
		// Types of two characters or fewer pass through unchanged; longer display names are mapped
		// to an internal type and then to the bank name the picker filters by.
		if (type != null && type.length() > 2) type = AccountNames.toBankName(AccountSettings.toInternalAccountType(type));
		final InstitutionDialog dialog = new InstitutionDialog(owner, tracker, new LabelValue(owner.fidField.getText(), owner.fidStatusLabel.getText()), type, settings);
		// Only a dialog that reports found and returns a non-null pick changes the fields; the
		// dialog is disposed in either case.
		if (dialog.found) {
			final LabelValue pick = dialog.getSelectedInstitution();
			if (pick != null) {
				owner.fidField.setText(pick.label);
				owner.fidStatusLabel.setText(pick.value);
			}
		}
		dialog.dispose();
	}
}
