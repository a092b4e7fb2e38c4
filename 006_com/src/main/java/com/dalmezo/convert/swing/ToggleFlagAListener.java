/*
 * Copies the combine-payee checkbox into pdfOptions.combineLines on each click, the same flag
 * ResetFormListener clears together with the box.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ToggleFlagAListener implements ActionListener
{
	private AccountSettingsDialog owner;

	ToggleFlagAListener(final AccountSettingsDialog d)
	{
		owner = d;
	}

	@Override
	public final void actionPerformed(final ActionEvent e)
	{
		owner.pdfOptions.combineLines = owner.combinePayeeCheck.isSelected();
	}
}
