/*
 * Writes the column names field text to a CSV file chosen in a save dialog. The chooser opens in
 * the folder stored under "presetdir", falling back to the working directory, and suggests "saved
 * preset" as the name. After a write attempt the file's parent folder is stored under "presetdir"
 * for the next save.
 */
package com.dalmezo.convert.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import com.dalmezo.util.Preferences2;

final class SavePresetListener implements ActionListener {

    private ConvertOptionsDialog dialog;
    private final JFrame frame;
    private final Preferences2 settings;

    SavePresetListener(ConvertOptionsDialog d, JFrame f, Preferences2 s) {
        dialog = d;
        frame = f;
        settings = s;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // The text is read before the chooser opens, so it is what the field held when the button
        // was pressed.
        String text = dialog.columnNamesField.getText();
        File varOutputName = null;
        FileOutputStream fos = null;
        JFileChooser fc = new JFileChooser(
                settings.getString("presetdir",
                System.getProperty("user.dir")));
        fc.setDialogTitle("Save Column Selections");
        ExtensionFileFilter filter = new ExtensionFileFilter("csv");
        fc.setFileFilter(filter);
        fc.setToolTipText("Enter or select file name ");
        fc.setSelectedFile(new File("saved preset"));
        int rt = fc.showSaveDialog(frame);
        if (rt == JFileChooser.APPROVE_OPTION) {
            if ((varOutputName = fc.getSelectedFile()) != null) {
                // Appends ".csv" when missing, ignoring case: "cols" becomes "cols.csv", while
                // "Cols.CSV" is kept as is.
                if (!varOutputName.getName().toLowerCase().endsWith(".csv")) {
                    varOutputName = new File(varOutputName.getPath() + ".csv");
                }
                // Only an existing file asks for confirmation; any answer but yes skips both the
                // write and the folder update.
                if (!varOutputName.exists()
                        || JOptionPane.showConfirmDialog(
                        frame, "Are you sure you want to override the existing file?",
                        "Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                    // Save data
                    try {
                        fos = new FileOutputStream(varOutputName);
                        // getBytes uses the platform default charset.
                        fos.write(text.getBytes());
                        fos.close();
                    } catch (FileNotFoundException exc) {
                        // A file that cannot be opened for writing shows a folder error; other I/O
                        // failures show a write error.
                        JOptionPane.showMessageDialog(
                                frame, "Folder Protection Error.", "Error",
                                JOptionPane.ERROR_MESSAGE);
                    } catch (IOException exc) {
                        JOptionPane.showMessageDialog(
                                frame, "File Write Error.", "Error",
                                JOptionPane.ERROR_MESSAGE);
                    } finally {
                        // Closing here releases the stream whether or not the write succeeded, and
                        // close errors are ignored.
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                    // The folder is stored even after a failed write; parents of three characters
                    // or fewer, such as "C:\" or "/", are not stored.
                    String folderName = varOutputName.getParent();
                    if (folderName != null && folderName.length() > 3) {
                        settings.setString(
                                "presetdir", folderName);
                    }
                }
            }
        }
    }
}
