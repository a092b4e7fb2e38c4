/*
 * Handles OK by copying every control into the dialog's settings, handing that object to
 * settingsAccepted when a listener is set, and disposing the dialog; saving comes first so the
 * listener sees the current control values.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.dalmezo.convert.currency.DescriptionCleaner;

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
			DescriptionCleaner result = dialog.settings;
			settingsListener.settingsAccepted (result);
		}
		
		dialog.dispose ();
	}
}
