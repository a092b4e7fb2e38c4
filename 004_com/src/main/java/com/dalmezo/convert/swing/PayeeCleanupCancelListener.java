/*
 * Handles Cancel by clearing the dialog's settings reference, so showDialog returns null, then
 * telling any listener and disposing. Edits that fireChanged already wrote into that object stay.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener for Cancel button.
 */
final class PayeeCleanupCancelListener implements ActionListener
{
	private PayeeCleanupDialog dialog;
	
	PayeeCleanupCancelListener (final PayeeCleanupDialog dialogRef)
	{
		dialog = dialogRef;
	}
	
	public final void actionPerformed (final ActionEvent ev)
	{
		dialog.settings = null;
		
		if (dialog.listener != null)
		{
			SettingsListener settingsListener = dialog.listener;
			settingsListener.settingsCancelled ();
		}
		
		dialog.dispose ();
	}
}
