/*
 * Serializes the owner's ConversionSettings to a .mthumb file chosen in a save dialog. Pending
 * edits are committed first, and the suggested name comes from the settings' info label. The
 * cleanup part is refreshed from Preferences just before writing. The "lastdir" preference
 * supplies the starting folder and receives the folder of each written file. Existing files are
 * replaced only after confirmation, and write errors appear as dialogs.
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

import com.dalmezo.common.Preferences;
import com.dalmezo.convert.model.RuleLimits;
import com.dalmezo.convert.settings.ConversionSettings;

final class SaveSettingsListener implements ActionListener {
    SaveSettingsListener(MainFrame conversionForm, JFrame jFrame, Preferences preferences) {
        this.owner = conversionForm;
        this.frame = jFrame;
        this.settings = preferences;
    }

    @Override
	public final void actionPerformed(ActionEvent actionEvent) {
        // Must run first so field edits reach owner.settings before it is captured and written.
        MainFrame.commitEdits(this.owner);
        JFrame jFrame = this.frame;
        Preferences preferences = this.settings;
        ConversionSettings conversionSettings = this.owner.settings;
        Preferences preferences2 = preferences;
        JFrame jFrame2 = jFrame;
        File file = null;
        JFileChooser jFileChooser;
        (jFileChooser = new JFileChooser(preferences2.get("lastdir", ""))).setDialogTitle("Save Settings");
        jFileChooser.setFileFilter(new ExtensionFileFilter("mthumb"));
        jFileChooser.setToolTipText("Enter or select file name ");
        String string = "Options";
        // A label needs at least two characters to replace the default, so "A" or an empty label
        // keeps "Options".
        if (conversionSettings.info != null && conversionSettings.info.getLabel() != null && conversionSettings.info.getLabel().length() > 1)
            string = conversionSettings.info.getLabel();
        jFileChooser.setSelectedFile(new File(string));
        // 0 is JFileChooser.APPROVE_OPTION; a cancelled dialog writes nothing and leaves the
        // preferences untouched.
        if (jFileChooser.showSaveDialog(jFrame2) == 0 && (file = jFileChooser.getSelectedFile()) != null) {
            if (!file.getName().toLowerCase().endsWith(".mthumb"))
                file = new File(file.getPath() + ".mthumb");
            // This is YES_NO_OPTION with a question icon, and only a yes answer (0) overwrites.
            if (!file.exists() || JOptionPane.showConfirmDialog(jFrame2, "Are you sure you want to override the existing file?", "Confirm", 0, 3) == 0) {
                // A missing cleanup part is created here, so the written object carries one, and
                // load then fills it from the preferences.
                if (conversionSettings.cleanup == null)
                    conversionSettings.cleanup = new RuleLimits();
                conversionSettings.cleanup.load(preferences2);
                try (FileOutputStream fileOutputStream = new FileOutputStream(file);
                     ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream)) {
                    // Java serialization writes the whole object graph. A member that is not
                    // Serializable raises NotSerializableException, an IOException, which shows up
                    // as the write error dialog.
                    objectOutputStream.writeObject(conversionSettings);
                    objectOutputStream.close();
                    fileOutputStream.close();
                } catch (FileNotFoundException fileNotFoundException) {
                    JOptionPane.showMessageDialog(jFrame2, "Folder Protection Error.", "Error", 0);
                } catch (IOException iOException) {
                    JOptionPane.showMessageDialog(jFrame2, "File Write Error.", "Error", 0);
                }
                String string2;
                // Same rule as the preset save: a parent longer than three characters is stored,
                // even after a failed write.
                if ((string2 = file.getParent()) != null && string2.length() > 3)
                    preferences2.put("lastdir", string2);
            }
        }
    }

    private MainFrame owner;
    private final JFrame frame;
    private final Preferences settings;
}
