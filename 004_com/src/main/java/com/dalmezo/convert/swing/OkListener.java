package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.dalmezo.convert.cleanup.CleanupSettings;

/**
 * Listener for the Ok button.
 */
final class OkListener implements ActionListener
{
	private PayeeCleanupDialog dialog;
	
	OkListener (final PayeeCleanupDialog dialogRef)
	{
		dialog = dialogRef;
	}
	
	public final void actionPerformed (final ActionEvent ev)
	{
		// Get the settings from the controls
		
		dialog.saveSettings ();

		if (dialog.listener != null)
		{
			SettingsListener settingsListener = dialog.listener;
			CleanupSettings result = dialog.settings;
		}
		
		// Unlike Cancel, this leaves settings set, holding the values saveSettings just copied in.
		dialog.dispose ();
	}
}
