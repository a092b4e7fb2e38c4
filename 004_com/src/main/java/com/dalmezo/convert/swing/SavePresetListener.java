/*
 * Saves the text of the form's path field as a .csv preset chosen in a save dialog. The starting
 * folder comes from the "presetdir" preference, falling back to user.dir, and each written file's
 * folder is stored back under that key. Existing files are replaced only after confirmation, and
 * write failures appear as error dialogs.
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

import com.dalmezo.common.Preferences;

final class SavePresetListener implements ActionListener {
    SavePresetListener(MainFrame conversionForm, JFrame jFrame, Preferences preferences) {
        this.owner = conversionForm;
        this.frame = jFrame;
        this.settings = preferences;
    }

    @Override
	public final void actionPerformed(ActionEvent actionEvent) {
        JFrame jFrame = this.frame;
        Preferences preferences = this.settings;
        String string = this.owner.pathField.getText();
        Preferences preferences2 = preferences;
        JFrame jFrame2 = jFrame;
        File file = null;
        JFileChooser jFileChooser;
        (jFileChooser = new JFileChooser(preferences2.get("presetdir", System.getProperty("user.dir")))).setDialogTitle("Save Column Selections");
        jFileChooser.setFileFilter(new ExtensionFileFilter("csv"));
        jFileChooser.setToolTipText("Enter or select file name ");
        jFileChooser.setSelectedFile(new File("saved preset"));
        // 0 is JFileChooser.APPROVE_OPTION; cancelling writes nothing.
        if (jFileChooser.showSaveDialog(jFrame2) == 0 && (file = jFileChooser.getSelectedFile()) != null) {
            // The test ignores case, so "list.CSV" is kept as is while "list" becomes "list.csv".
            if (!file.getName().toLowerCase().endsWith(".csv"))
                file = new File(file.getPath() + ".csv");
            // This is YES_NO_OPTION with a question icon, and only a yes answer (0) overwrites.
            if (!file.exists() || JOptionPane.showConfirmDialog(jFrame2, "Are you sure you want to override the existing file?", "Confirm", 0, 3) == 0) {
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    // getBytes uses the platform default charset, so the file's encoding follows
                    // the machine.
                    fileOutputStream.write(string.getBytes());
                    fileOutputStream.close();
                } catch (FileNotFoundException fileNotFoundException) {
                    JOptionPane.showMessageDialog(jFrame2, "Folder Protection Error.", "Error", 0);
                } catch (IOException iOException) {
                    JOptionPane.showMessageDialog(jFrame2, "File Write Error.", "Error", 0);
                }
                String string2;
                // This runs even after a failed write. A parent of three characters or fewer, such
                // as "C:\", is not remembered.
                if ((string2 = file.getParent()) != null && string2.length() > 3)
                    preferences2.put("presetdir", string2);
            }
        }
    }

    private MainFrame owner;
    private final JFrame frame;
    private final Preferences settings;
}
