/*
 * Loads saved conversion options through a file chooser that uses the preference store and, when
 * options come back, pushes them into the dialog's controls and settings with applySettings.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

import com.dalmezo.convert.currency.ConversionOptions;
import com.dalmezo.util.ImportUtils;
import com.dalmezo.util.PreferenceStore;

final class OpenFileListener implements ActionListener
{
	private AccountSettingsDialog owner;
	private final JFrame frame;
	private final PreferenceStore settings;

	OpenFileListener(final AccountSettingsDialog d, final JFrame frame, final PreferenceStore settings)
	{
		owner = d;
		this.frame = frame;
		this.settings = settings;
	}

	@Override
	public final void actionPerformed(final ActionEvent e)
	{
		final ConversionOptions ro = ImportUtils.loadSettingsFromChooser(frame,
				settings);
		// A null result leaves the dialog unchanged.
		if (ro != null) {
			AccountSettingsDialog.applySettings(owner, ro);
		}
	}
}
