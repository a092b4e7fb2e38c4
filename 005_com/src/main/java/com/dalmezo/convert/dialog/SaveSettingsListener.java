/*
 * Saves the dialog's settings object to a ".mthumb" file with Java serialization. The form state
 * is captured first. A save chooser then opens in the folder stored under "lastdir", with a
 * default name taken from the account info subject. Before writing, the format settings are
 * refreshed from the preferences store, and after the attempt the target folder is stored under
 * "lastdir".
 */
package com.dalmezo.convert.dialog;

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
import com.dalmezo.util.Preferences2;

final class SaveSettingsListener implements ActionListener {

    private ConvertOptionsDialog dialog;
    private final JFrame frame;
    private final Preferences2 settings;

    SaveSettingsListener(ConvertOptionsDialog d, JFrame f,
            Preferences2 s) {
        dialog = d;
        frame = f;
        settings = s;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Capture runs before the chooser, so the form values are copied into the dialog even when
        // the save is later cancelled.
        dialog.captureFormState();
        File varOutputName = null;
        ObjectOutputStream bos = null;
        FileOutputStream fos = null;
        JFileChooser fc = new JFileChooser(
                settings.getString("lastdir", ""));
        fc.setDialogTitle("Save Settings");
        ExtensionFileFilter filter = new ExtensionFileFilter("mthumb");
        fc.setFileFilter(filter);
        fc.setToolTipText("Enter or select file name ");
        // Use the subject as default file name
        String subject = "Options";
        // The subject is used only when it has at least two characters; a missing or one-character
        // subject keeps the name "Options".
        if (dialog.settings.accountInfo != null && dialog.settings.accountInfo.getSubject() != null
                && dialog.settings.accountInfo.getSubject().length() > 1) {
            subject = dialog.settings.accountInfo.getSubject();
        }
        fc.setSelectedFile(new File(subject));
        int rt = fc.showSaveDialog(frame);
        if (rt == JFileChooser.APPROVE_OPTION) {
            if ((varOutputName = fc.getSelectedFile()) != null) {
                // Appends ".mthumb" when missing, ignoring case: "q1" becomes "q1.mthumb".
                if (!varOutputName.getName().toLowerCase().endsWith(".mthumb")) {
                    varOutputName = new File(varOutputName.getPath()
                            + ".mthumb");
                }
                if (!varOutputName.exists()
                        || JOptionPane.showConfirmDialog(
                        frame, "Are you sure you want to override the existing file?",
                        "Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                    // Save data
                    if (dialog.settings.format == null) {
                        // A missing format gets a new CleanSettings so that load has an object to
                        // fill.
                        dialog.settings.format = new CleanSettings();
                    }
                    // Loading from the store overwrites any format values the settings already
                    // held, so the file carries the stored format.
                    dialog.settings.format.load(settings);
                    try {
                        fos = new FileOutputStream(varOutputName);
                        bos = new ObjectOutputStream(fos);
                        // writeObject needs dialog.settings and everything it reaches to be
                        // Serializable; otherwise a NotSerializableException, which is an
                        // IOException, shows the write error.
                        bos.writeObject(dialog.settings);
                        bos.close();
                        fos.close();
                    } catch (FileNotFoundException exc) {
                        JOptionPane.showMessageDialog(
                                this.frame, "Folder Protection Error.", "Error", 
                                JOptionPane.ERROR_MESSAGE);
                    } catch (IOException exc) {
                        JOptionPane.showMessageDialog(
                                this.frame, "File Write Error.", "Error", 
                                JOptionPane.ERROR_MESSAGE);
                    } finally {
                        // Each stream is closed in its own try, so a failure closing the object
                        // stream still lets the file stream close.
                        try {
                            if (bos != null) {
                                bos.close();
                            }
                        } catch (IOException ignored) {
                        }
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (IOException ignored) {
                        }
                    }
                    // The folder is stored even after a failed write; parents of three characters
                    // or fewer, such as a drive root, are not stored.
                    String folderName = varOutputName.getParent();
                    if (folderName != null && folderName.length() > 3) {
                        settings.setString("lastdir", folderName);
                    }
                }
            }
        }
    }
}
