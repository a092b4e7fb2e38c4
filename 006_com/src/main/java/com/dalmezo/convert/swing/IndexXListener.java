package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

final class IndexXListener implements ActionListener
{
	private AccountSettingsDialog owner;

	IndexXListener(final AccountSettingsDialog d)
	{
		owner = d;
	}

	@Override
	public final void actionPerformed(final ActionEvent e)
	{
		// accountSeq comes from getSelectedNumber on the combo, not from the selected position.
		int ind = AccountSettingsDialog.getSelectedNumber((JComboBox)e.getSource());
		owner.pdfOptions.accountSeq = ind;
	}
}
