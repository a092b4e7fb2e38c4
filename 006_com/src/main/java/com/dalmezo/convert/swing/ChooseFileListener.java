/*
 * Loads a column preset through a file chooser, passing the dialog's current delimiter, and on
 * success shows it in the column-names field with its checkbox ticked and the field enabled.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

import com.dalmezo.util.ImportUtils;
import com.dalmezo.util.PreferenceStore;

final class ChooseFileListener implements ActionListener
{
	private AccountSettingsDialog owner;
	private final JFrame frame;
	private final PreferenceStore settings;

	ChooseFileListener(final AccountSettingsDialog d, final JFrame frame, final PreferenceStore settings)
	{
		owner = d;
		this.frame = frame;
		this.settings = settings;
	}

	@Override
	public final void actionPerformed(final ActionEvent e)
	{
		owner.presetColumns = ImportUtils.loadPresetFromChooser(frame, settings,
				owner.settings.delimiter);
		// A null preset leaves every control as it was.
		if (owner.presetColumns != null) {
			owner.useColumnNamesCheck.setSelected(true);
			owner.columnNamesField.setText(owner.presetColumns);
			// Caret at 0 shows the start of a long preset rather than its end.
			owner.columnNamesField.setCaretPosition(0);
			owner.columnNamesField.setEnabled(true);
			// Saving is enabled only for presets longer than five characters.
			owner.savePresetButton.setEnabled(owner.presetColumns.length() > 5);
		}
	}
}
