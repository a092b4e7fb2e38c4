/*
 * Lets the user pick a saved settings file and pushes its contents into the owning MainFrame form.
 * The file dialog gets the frame and Preferences that were supplied at construction.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

import com.dalmezo.common.FileDialogs;
import com.dalmezo.common.Preferences;
import com.dalmezo.convert.settings.ConversionSettings;

final class ApplyGroupListener implements ActionListener {
    ApplyGroupListener(MainFrame conversionForm, JFrame jFrame, Preferences preferences) {
        this.owner = conversionForm;
        this.frame = jFrame;
        this.settings = preferences;
    }

    @Override
	public final void actionPerformed(ActionEvent actionEvent) {
        ConversionSettings conversionSettings;
        // A null result, such as from a cancelled dialog, skips applySettings and leaves the form
        // unchanged.
        if ((conversionSettings = FileDialogs.openSettings(this.frame, this.settings)) != null)
            MainFrame.applySettings(this.owner, conversionSettings);
    }

    private MainFrame owner;
    private final JFrame frame;
    private final Preferences settings;
}
