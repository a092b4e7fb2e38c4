/*
 * Opens an AccountSettingsDialog for the preview's file when its action fires. On OK it updates
 * the owner dialog to match the new account type: it recomputes the column suggestions in the
 * mapping model, relabels the status line, and switches the currency format when a three-letter
 * currency code is set.
 */
package com.dalmezo.convert.swing;

import com.dalmezo.convert.account.ConversionFlags;
import com.dalmezo.util.PreferenceStore;
import com.dalmezo.util.swing.BoundsFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Currency;

import javax.swing.JLabel;

final class ColumnSettingsActionListener implements ActionListener
{	
	private final BoundsFrame parent;
	private final PreferenceStore settings;
	private final String sectionName;
	private final ConversionFlags code;
  private final JLabel statusLabel;
  private ColumnPreviewDialog owner;

  ColumnSettingsActionListener (ColumnPreviewDialog dialog,BoundsFrame parentFrame, PreferenceStore prefs, String name, ConversionFlags flags, JLabel label) {
    owner = dialog;
    parent = parentFrame;
    settings = prefs;
    sectionName = name;
    code = flags;
    statusLabel = label;
  }

	public final void actionPerformed(ActionEvent e)
	{
		// Only the low eight bits of the flags are kept, in a new ConversionFlags object. For
		// example, bits 0x1A3 become 0xA3.
		AccountSettingsDialog accountSettings = new AccountSettingsDialog(parent, null, settings, owner.fileInfo, sectionName, new ConversionFlags(code.bits & 0xff));
		String command = (String)accountSettings.showDialog();
		// Lowercasing lets "OK", "Ok" and "ok" all count as confirmation; any other result leaves
		// the owner unchanged.
		command = command.toLowerCase();
		if(command.equals("ok"))
		{
			owner.mappingModel.setColumnSuggestions(null, ColumnPreviewDialog.indexOfAccountType(owner.fileInfo.getDisplayAccountType()));
			owner.mappingModel.fireTableDataChanged();
			statusLabel.setText(owner.ACCOUNT_TYPE_LABEL + " " + owner.fileInfo.getDisplayAccountType());
			// The currency is changed only when the code has exactly three characters, the length
			// of ISO 4217 codes; otherwise the previous currency stays.
			if(owner.fileInfo.getCurrencyCode().length() == 3)
				owner.currencyFormat.setCurrency(Currency.getInstance(owner.fileInfo.getCurrencyCode()));
		}
	}
}
