package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

final class IndexYListener implements ActionListener
{
	private AccountSettingsDialog owner;

	IndexYListener(final AccountSettingsDialog d)
	{
		owner = d;
	}

	@Override
	public final void actionPerformed(final ActionEvent e)
	{
		// statementSeq comes from getSelectedNumber on the combo, not from the selected position.
		int ind = AccountSettingsDialog.getSelectedNumber((JComboBox)e.getSource());
		owner.pdfOptions.statementSeq = ind;
	}
}
