package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NegateFlagQListener implements ActionListener
{
	private AccountSettingsDialog owner;

	NegateFlagQListener(final AccountSettingsDialog d)
	{
		owner = d;
	}

	@Override
	public final void actionPerformed(final ActionEvent e)
	{
		// This is inverted: a checked numeric-description box sets pdfNeedAlphas to false.
		owner.pdfOptions.pdfNeedAlphas = !owner.numericDescriptionCheck.isSelected();
	}
}
