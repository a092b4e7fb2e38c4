package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

import com.dalmezo.convert.dates.ParserSettings;

final class OptionsDialogListener implements ActionListener
{
	private AccountSettingsDialog owner;
	private final JFrame frame;
	private final ConvertWindow password;

	OptionsDialogListener(final AccountSettingsDialog d, final JFrame frame, final ConvertWindow password)
	{
		owner = d;
		this.frame = frame;
		this.password = password;
	}

	@Override
	public final void actionPerformed(final ActionEvent e)
	{
			// The advanced dialog edits the current PDF options. A null from collectSettings
			// leaves owner.pdfOptions unchanged; otherwise the returned context replaces it.
			final AdvancedPdfOptionsDialog optionsDialog = new AdvancedPdfOptionsDialog(frame,
					owner.pdfOptions);
			final ParserSettings oo = optionsDialog.collectSettings();
			if (oo != null) {
				owner.pdfOptions = oo;
			}
	}
}
