/*
 * Stores the dialog's field values, keeps the action command in result and disposes the dialog,
 * doing the same steps as CancelListener.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogCloseListener implements ActionListener
{
	private AccountSettingsDialog owner;

	DialogCloseListener(final AccountSettingsDialog d)
	{
		owner = d;
	}

	@Override
	public final void actionPerformed(final ActionEvent e)
	{
		AccountSettingsDialog.storeSettings(owner);
		owner.result = e.getActionCommand();
		owner.dispose();
	}
}
