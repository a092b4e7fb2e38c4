/*
 * Opens ProcessDialog seeded with FormatSettings loaded from the preferences store; a non-null
 * result goes into the dialog's settings and is saved back to the store.
 */
package com.dalmezo.convert.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

import com.dalmezo.convert.util.FormatSettings;
import com.dalmezo.util.Preferences2;

final class ProcessListener implements ActionListener {

    private ConvertOptionsDialog dialog;
    private final Preferences2 settings;
    private final JFrame frame;
    private final String formatName;

    ProcessListener(ConvertOptionsDialog d, Preferences2 s, 
            JFrame f, String n) {
        dialog = d;
        settings = s;
        frame = f;
        formatName = n;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        FormatSettings c = new FormatSettings();
        // With no store, the dialog starts from a fresh FormatSettings.
        if (settings != null) {
            c.load(settings);
        }
        ProcessDialog processDialog = new ProcessDialog(frame, formatName, c, null);
        FormatSettings n;
        // A null result leaves both the dialog and the store unchanged.
        if ((n = processDialog.getResult()) != null) {
            dialog.settings.format = n;
            n.save(settings);
        }
    }
}
