/*
 * Converts the language name picked in the combo to a code through LookupTable.codeFor and stores
 * that code, not the shown name, in pdfOptions.language.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

import com.dalmezo.util.LookupTable;

final class ItemNormalizeListener implements ActionListener
{
	private AccountSettingsDialog owner;

	ItemNormalizeListener(final AccountSettingsDialog d)
	{
		owner = d;
	}

	@Override
	public final void actionPerformed(final ActionEvent e)
	{
		JComboBox cb = (JComboBox)e.getSource();
		String item = (String)cb.getSelectedItem();
		String language = LookupTable.codeFor(item);
		owner.pdfOptions.language = language;
	}
}
