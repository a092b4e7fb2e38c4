/*
 * Lets the user edit payee mappings in a PayeeCleanupDialog, seeded from stored preferences when
 * they exist. The accepted result becomes the export target format and is saved back.
 */
package com.dalmezo.convert.swing;

import com.dalmezo.convert.util.MappingLog;
import com.dalmezo.util.PreferenceStore;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

final class PickerListener implements ActionListener {
    private OptionsDialog form;
    private final PreferenceStore settings;
    private final JFrame frame;
    private final String title;

    PickerListener(OptionsDialog form, PreferenceStore settings, JFrame frame, String title) {
        this.form = form;
        this.settings = settings;
        this.frame = frame;
        this.title = title;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        MappingLog mappingLog = new MappingLog();
        if (this.settings != null) mappingLog.loadFrom(this.settings);

        PayeeCleanupDialog dialog = new PayeeCleanupDialog(this.frame, this.title, mappingLog, null);
        MappingLog result = dialog.showDialog();
        // A null result leaves both the form and the preferences unchanged.
        if (result != null) {
            this.form.exportSettings.targetFormat = result;
            if (this.settings != null) result.saveTo(this.settings);
        }
    }
}
