/*
 * Saves the column-names text as a .csv preset picked in a save dialog that opens in the
 * remembered preset folder, or the working directory when none is stored. The extension is added
 * when missing, an existing file is replaced only after a Yes, and write failures show an error
 * dialog. The chosen folder is remembered after each write attempt.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import com.dalmezo.util.PreferenceStore;

final class SavePresetListener implements ActionListener
{
	private AccountSettingsDialog owner;
	private final JFrame frame;
	private final PreferenceStore settings;

	SavePresetListener(final AccountSettingsDialog d, final JFrame frame, final PreferenceStore settings)
	{
		owner = d;
		this.frame = frame;
		this.settings = settings;
	}

	@Override
	public final void actionPerformed(final ActionEvent e)
	{
		final JFrame aFrame = frame;
		final PreferenceStore settings = this.settings;
		final String s = owner.columnNamesField.getText();
		FileOutputStream out;
		final JFileChooser chooser = new JFileChooser(settings.getString("presetdir", System.getProperty("user.dir")));
		chooser.setDialogTitle("Save Column Selections");
		chooser.setFileFilter(new ExtensionFileFilter("csv"));
		chooser.setToolTipText("Enter or select file name ");
		chooser.setSelectedFile(new File("saved preset"));
		final int returnVal = chooser.showSaveDialog(aFrame);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			if (file != null) {
				// The check ignores case: "Jan.CSV" is kept, "jan" becomes "jan.csv".
				if (!file.getName().toLowerCase().endsWith(".csv")) {
					file = new File(file.getPath() + ".csv");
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
					try {
						out = new FileOutputStream(file);
						try {
							// getBytes uses the platform default charset.
							out.write(s.getBytes());
						} finally {
							out.close();
						}
					} catch (final FileNotFoundException ex) {
						JOptionPane.showMessageDialog(aFrame, "Folder Protection Error.", "Error",
								JOptionPane.ERROR_MESSAGE);
					} catch (final IOException io) {
						JOptionPane.showMessageDialog(aFrame, "File Write Error.", "Error",
								JOptionPane.ERROR_MESSAGE);
					}
					// The folder is remembered even if the write failed, and only when its path is
					// longer than three characters, so "C:\" (length 3) is not stored.
					final String s2 = file.getParent();
					if (s2 != null && s2.length() > 3) {
						settings.putString("presetdir", s2);
					}
				}
			}
		}
		return;
	}
}
