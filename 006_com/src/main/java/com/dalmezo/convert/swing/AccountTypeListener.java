/*
 * Handles the account-type combo: picking a type that differs, ignoring case, from the one stored
 * on the dialog clears the column-names checkbox and text; the new type is then stored, and the
 * routing-number field is enabled only for exactly "Checking / Savings".
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

final class AccountTypeListener implements ActionListener
{
	private AccountSettingsDialog owner;

	AccountTypeListener(final AccountSettingsDialog d)
	{
		owner = d;
	}

	@Override
	public final void actionPerformed(final ActionEvent e)
	{
		JComboBox cb = (JComboBox)e.getSource();
		String item = (String)cb.getSelectedItem();
		// The comparison must happen before selectedAccountType is overwritten; re-picking the
		// same type keeps the column names.
		if (item != null && !item.equalsIgnoreCase(owner.selectedAccountType)) {
			if (owner.useColumnNamesCheck != null) {
				owner.useColumnNamesCheck.setSelected(false);
			}
			if (owner.columnNamesField != null) {
				owner.columnNamesField.setText("");
			}
		}
		owner.selectedAccountType = item;
		if (owner.routingNumberField != null) {
			owner.routingNumberField.setEnabled("Checking / Savings".equals(owner.selectedAccountType));
		}
	}
}
