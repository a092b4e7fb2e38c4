/*
 * Saves the current OptionsDialog settings as a serialized ExportSettings object in a file ending
 * in .mthumb. The file is chosen with a save dialog that starts in the "lastdir" preference, and
 * the folder is remembered afterwards.
 */
package com.dalmezo.convert.swing;

import com.dalmezo.convert.dates.ColumnConfig;
import com.dalmezo.convert.util.ExportSettings;
import com.dalmezo.util.PreferenceStore;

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

final class SaveSettingsListener implements ActionListener {
    private OptionsDialog form;
    private final JFrame frame;
    private final PreferenceStore settings;

    SaveSettingsListener(OptionsDialog form, JFrame frame, PreferenceStore settings) {
        this.form = form;
        this.frame = frame;
        this.settings = settings;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Runs first so that exportSettings reflects the form before it is written.
        this.form.storeSettings();
        JFrame jf = this.frame;
        PreferenceStore ch = this.settings;
        ExportSettings head = this.form.exportSettings;
        JFileChooser jfc = new JFileChooser(ch.getString("lastdir", ""));
        jfc.setDialogTitle("Save Settings");
        jfc.setFileFilter(new ExtensionFileFilter("mthumb"));
        jfc.setToolTipText("Enter or select file name ");
        // The default file name is "Options" unless the mapping name has at least two characters.
        String defName = "Options";
        if (head.mapping != null && head.mapping.getName() != null && head.mapping.getName().length() > 1) {
            defName = head.mapping.getName();
        }
        jfc.setSelectedFile(new File(defName));
        // Result 0 is the approve option; cancelling the dialog does nothing.
        if (jfc.showSaveDialog(jf) == 0) {
            File file = jfc.getSelectedFile();
            if (file != null) {
                // The extension check ignores case; a name such as "Bank" becomes "Bank.mthumb".
                if (!file.getName().toLowerCase().endsWith(".mthumb")) {
                    file = new File(file.getPath() + ".mthumb");
                }
                int wopt = 0;
                // An existing file is replaced only after a yes answer; options 0 and 3 give
                // yes/no buttons and a question icon.
                if (!file.exists() || (wopt = JOptionPane.showConfirmDialog(jf, "Are you sure you want to override the existing file?",
                        "Confirm", 0, 3)) == 0) {
                    if (head.targetFormat == null) {
                        head.targetFormat = new ColumnConfig();
                    }
                    // The target format is created if needed and refreshed from preferences, so
                    // the saved object includes it.
                    head.targetFormat.loadFrom(ch);
                    try (FileOutputStream fos = new FileOutputStream(file);
                            ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                        oos.writeObject(head);
                    } catch (FileNotFoundException ex) {
                        JOptionPane.showMessageDialog(jf, "Folder Protection Error.", "Error", 0);
                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(jf, "File Write Error.", "Error", 0);
                    }
                    // The folder is remembered even when the write failed; a parent path of three
                    // characters or fewer, such as "C:\", is not stored.
                    String parentPath = file.getParent();
                    if (parentPath != null && parentPath.length() > 3) {
                        ch.putString("lastdir", parentPath);
                    }
                }
            }
        }
    }
}
