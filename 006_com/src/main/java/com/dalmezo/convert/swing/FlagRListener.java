/*
 * Copies the undelimited-dates checkbox into pdfOptions.noSepDates on each click, so the option
 * follows the box.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FlagRListener implements ActionListener
{
	private AccountSettingsDialog owner;

	FlagRListener(final AccountSettingsDialog d)
	{
		owner = d;
	}

	@Override
	public final void actionPerformed(final ActionEvent e)
	{
		owner.pdfOptions.noSepDates = owner.undelimitedDatesCheck.isSelected();
	}
}
