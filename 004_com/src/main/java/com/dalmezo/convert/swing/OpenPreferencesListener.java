/*
 * Opens a PreferencesDialog over the owner's current profile and swaps in the profile it returns.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

import com.dalmezo.convert.model.ProfileSettings;

final class OpenPreferencesListener implements ActionListener {
    OpenPreferencesListener(MainFrame conversionForm, JFrame jFrame, DialogInfo dialogInfo) {
        this.owner = conversionForm;
        this.frame = jFrame;
        this.info = dialogInfo;
    }

    @Override
	public final void actionPerformed(ActionEvent actionEvent) {
        ProfileSettings profileSettings;
        PreferencesDialog preferencesDialog;
        // Only a non-null result replaces owner.profile. A null result keeps the existing object,
        // so code that reads owner.profile afterwards still sees the old values.
        if ((profileSettings = (preferencesDialog = new PreferencesDialog(this.frame, this.owner.profile, this.info)).showDialog()) != null)
            this.owner.profile = profileSettings;
    }

    private MainFrame owner;
    private final JFrame frame;
    private final DialogInfo info;
}
