/*
 * Closes the dialog without storing the controls: account and settings are set to null, unlike the
 * close and cancel listeners, and the action command is kept in result.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DiscardSettingsListener implements ActionListener
{
	private AccountSettingsDialog owner;

	DiscardSettingsListener(final AccountSettingsDialog d)
	{
		owner = d;
	}

	@Override
	public final void actionPerformed(final ActionEvent e)
	{
		owner.account = null;
		owner.settings = null;
		owner.result = e.getActionCommand();
		owner.dispose();
	}
}
