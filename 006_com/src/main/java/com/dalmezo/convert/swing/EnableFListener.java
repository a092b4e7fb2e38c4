/*
 * Ties the statement combo to its checkbox: unticking resets the combo to entry 0, and the combo
 * is enabled only while the box is ticked.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EnableFListener implements ActionListener
{
	private AccountSettingsDialog owner;

	EnableFListener(final AccountSettingsDialog d)
	{
		owner = d;
	}

	@Override
	public final void actionPerformed(final ActionEvent e)
	{
       	if (!owner.selectStatementCheck.isSelected()) {
    		// Resetting before disabling leaves the disabled combo showing entry 0.
    		owner.statementCombo.setSelectedIndex(0);
    	}
    	owner.statementCombo.setEnabled(owner.selectStatementCheck.isSelected());    		
	}
}
