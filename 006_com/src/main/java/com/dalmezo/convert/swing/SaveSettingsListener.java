/*
 * Writes the dialog's ConversionOptions with Java object serialization to a settings file picked
 * in a save dialog that opens in the remembered lastdir. Field values are first stored from the
 * controls, the suggested name comes from the column format's display name, and the extension is
 * added when missing. Just before writing, amountOptions is created if absent and filled from the
 * preference store. An existing file is replaced only after a Yes, failures show an error dialog,
 * and the folder is remembered after each write attempt.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import com.dalmezo.convert.settings.CleanSettings;
import com.dalmezo.convert.currency.ConversionOptions;
import com.dalmezo.util.PreferenceStore;

final class SaveSettingsListener implements ActionListener
{
	private AccountSettingsDialog owner;
	private final JFrame frame;
	private final PreferenceStore settings;

	SaveSettingsListener(final AccountSettingsDialog d, final JFrame frame, final PreferenceStore settings)
	{
		owner = d;
		this.frame = frame;
		this.settings = settings;
	}

	@Override
	public final void actionPerformed(final ActionEvent e)
	{
		// storeSettings runs first so the serialized object reflects the current controls.
		AccountSettingsDialog.storeSettings(owner);
		final JFrame aFrame = frame;
		final PreferenceStore settings = this.settings;
		final ConversionOptions s = owner.settings;
		FileOutputStream out = null;
		final JFileChooser chooser = new JFileChooser(settings.getString("lastdir", ""));
		chooser.setDialogTitle("Save Settings");
		chooser.setFileFilter(new ExtensionFileFilter("mthumb"));
		chooser.setToolTipText("Enter or select file name ");
		String preferredFileName = "Options";
		// A display name of fewer than two characters falls back to "Options".
		if (s.columnFormat != null && s.columnFormat.getDisplayName() != null
				&& s.columnFormat.getDisplayName().length() > 1) {
			preferredFileName = s.columnFormat.getDisplayName();
		}
		chooser.setSelectedFile(new File(preferredFileName));
		final int returnVal = chooser.showSaveDialog(aFrame);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			if (file != null) {
				// The check ignores case, so a name already ending in the extension in any case is
				// kept as typed.
				if (!file.getName().toLowerCase().endsWith(".mthumb")) {
					file = new File(file.getPath() + ".mthumb");
				}
				boolean write = true;
				if (file.exists()) {
					final int result = JOptionPane
							.showConfirmDialog(aFrame,
									"Are you sure you want to override the existing file?", "Confirm",
									JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					// 0 is the Yes option; No or closing the box skips the write.
					if (result == 0) {
						write = true;
					} else {
						write = false;
					}
				}
				if (write) {
					if (s.amountOptions == null) {
						s.amountOptions = new CleanSettings();
					}
					// The serialized object carries cleanup settings taken from the store at save
					// time, not only those set in the dialog.
					s.amountOptions.load(settings);
					try {
						out = new FileOutputStream(file);
						final ObjectOutputStream ww = new ObjectOutputStream(out);
						ww.writeObject(s);
						// Closing the ObjectOutputStream also closes out; the finally block closes
						// out again, which covers the path where an exception skips these calls.
						ww.close();
						out.close();
					} catch (final FileNotFoundException ex) {
						JOptionPane.showMessageDialog(aFrame, "Folder Protection Error.", "Error",
								JOptionPane.ERROR_MESSAGE);
					} catch (final IOException io) {
						JOptionPane.showMessageDialog(aFrame, "File Write Error.", "Error",
								JOptionPane.ERROR_MESSAGE);
					} finally {
						if (out != null) {
							try {
								out.close();
							} catch (final IOException ignored) {
							}
						}
					}
					// Stored only for paths longer than three characters, so a root such as "C:\"
					// (length 3) is not remembered.
					final String s2 = file.getParent();
					if (s2 != null && s2.length() > 3) {
						settings.putString("lastdir", s2);
					}
				}
			}
		}
		return;
	}
}
