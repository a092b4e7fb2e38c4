/*
 * Ties the account combo to its checkbox: unticking resets the combo to entry 0, and the combo is
 * enabled only while the box is ticked.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EnableIndexListener implements ActionListener
{
	private AccountSettingsDialog owner;

	EnableIndexListener(final AccountSettingsDialog d)
	{
		owner = d;
	}

	@Override
	public final void actionPerformed(final ActionEvent e)
	{
       	if (!owner.selectAccountCheck.isSelected()) {
    		// Resetting before disabling leaves the disabled combo showing entry 0.
    		owner.accountSelectCombo.setSelectedIndex(0);
    	}
    	owner.accountSelectCombo.setEnabled(owner.selectAccountCheck.isSelected());		
	}
}
