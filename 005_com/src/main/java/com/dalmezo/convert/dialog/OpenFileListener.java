/*
 * Loads a column-name preset through CipherUtil.loadColumnPreset, using the dialog's delimiter,
 * and stores it in the dialog's columnNames.
 */
package com.dalmezo.convert.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

import com.dalmezo.convert.CipherUtil;
import com.dalmezo.util.Preferences2;

final class OpenFileListener implements ActionListener {

    private ConvertOptionsDialog dialog;
    private final JFrame frame;
    private final Preferences2 settings;

    OpenFileListener(ConvertOptionsDialog d, JFrame f, 
            Preferences2 s) {
        dialog = d;
        frame = f;
        settings = s;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        dialog.columnNames = CipherUtil.loadColumnPreset(
                this.frame, settings, dialog.settings.delimiter);
        // For a non-null preset, the column option is switched on and the field is filled and
        // enabled, with the caret at position 0 so the start of the text shows.
        if (dialog.columnNames != null) {
            dialog.useColumnNamesCheckBox.setSelected(true);
            dialog.columnNamesField.setText(dialog.columnNames);
            dialog.columnNamesField.setCaretPosition(0);
            dialog.columnNamesField.setEnabled(true);
            // Saving is offered only above five characters: a six-character preset enables the
            // button, a five-character one disables it.
            dialog.savePresetButton.setEnabled(dialog.columnNames.length() > 5);
        }
    }
}
