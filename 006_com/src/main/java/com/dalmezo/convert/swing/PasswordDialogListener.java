/*
 * Asks for the password of protected PDF files in an input dialog prefilled with the value held in
 * settings.quote, and stores the entered text back there.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

final class PasswordDialogListener implements ActionListener
{
	private AccountSettingsDialog owner;
	private final JFrame frame;
	private final ConvertWindow password;

	PasswordDialogListener(final AccountSettingsDialog d, final JFrame frame, final ConvertWindow password)
	{
		owner = d;
		this.frame = frame;
		this.password = password;
	}

	@Override
	public final void actionPerformed(final ActionEvent e)
	{
		// Password dialog
		try {
			final String pass = (String) JOptionPane.showInputDialog(frame,
					"Enter the password for protected PDF files:", password.appTitle + " Dialog",
					JOptionPane.PLAIN_MESSAGE, null, null, owner.settings.quote);
			// showInputDialog returns null when the dialog is dismissed, which keeps the old
			// value; an empty entry is still stored.
			if (pass != null) {
				owner.settings.quote = pass;
			}
		} catch (final Exception e2) {
			e2.printStackTrace();
		}
	}
}
