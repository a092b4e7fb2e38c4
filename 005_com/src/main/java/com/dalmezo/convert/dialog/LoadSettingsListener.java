/*
 * Loads a saved ConvertOptions through CipherUtil.loadOptions, with the frame as parent and the
 * preferences store as source, and passes it to the dialog's applySettings to refill the form.
 */
package com.dalmezo.convert.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

import com.dalmezo.convert.CipherUtil;
import com.dalmezo.convert.util.ConvertOptions;
import com.dalmezo.util.Preferences2;

final class LoadSettingsListener implements ActionListener {

    private ConvertOptionsDialog dialog;
    private final JFrame frame;
    private final Preferences2 settings;

    LoadSettingsListener(ConvertOptionsDialog d, JFrame f, 
            Preferences2 s) {
        dialog = d;
        frame = f;
        settings = s;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        ConvertOptions o;
        // A null result leaves the dialog untouched.
        if ((o = CipherUtil.loadOptions(frame, settings)) != null) {
            dialog.applySettings(o);
        }
    }
}
