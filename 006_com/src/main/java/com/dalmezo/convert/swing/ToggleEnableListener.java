/*
 * Enables the column-names text field only while its checkbox is ticked; the text is kept when the
 * field is disabled.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ToggleEnableListener implements ActionListener
{
	private AccountSettingsDialog owner;

	ToggleEnableListener(final AccountSettingsDialog d)
	{
		owner = d;
	}

	@Override
	public final void actionPerformed(final ActionEvent e)
	{
		owner.columnNamesField.setEnabled(owner.useColumnNamesCheck.isSelected());
	}
}
