/*
 * Edits cleanup options in an OptionsDialog and, on confirmation, installs them in the owner's
 * settings. Starting values come from Preferences when one was supplied, otherwise from a fresh
 * CleanupSettings. The confirmed result is written back to the same Preferences.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

import com.dalmezo.common.Preferences;
import com.dalmezo.convert.settings.CleanupSettings;

final class ConfigLoadListener implements ActionListener {
    ConfigLoadListener(MainFrame conversionForm, Preferences preferences, JFrame jFrame, String string) {
        this.owner = conversionForm;
        this.settings = preferences;
        this.frame = jFrame;
        this.title = string;
    }

    @Override
	public final void actionPerformed(ActionEvent actionEvent) {
        OptionsDialog optionsDialog;
        CleanupSettings cleanupSettings;
        CleanupSettings cleanupSettings2 = new CleanupSettings();
        // With null preferences the dialog opens on defaults, and the result is only kept in
        // memory, not persisted.
        if (this.settings != null)
            cleanupSettings2.load(this.settings);
        // If showDialog returns null, owner.settings.cleanup is left untouched and nothing is
        // saved.
        if ((cleanupSettings = (optionsDialog = new OptionsDialog(this.frame, this.title, cleanupSettings2, null)).showDialog()) != null) {
            this.owner.settings.cleanup = cleanupSettings;
            if (this.settings != null)
                cleanupSettings.save(this.settings);
        }
    }

    private MainFrame owner;
    private final Preferences settings;
    private final JFrame frame;
    private final String title;
}
