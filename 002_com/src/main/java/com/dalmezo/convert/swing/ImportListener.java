/*
 * Loads saved options through ConvertUtils.loadOptions and applies them to the OptionsDialog.
 */
package com.dalmezo.convert.swing;

import com.dalmezo.convert.ConvertUtils;
import com.dalmezo.convert.util.ExportSettings;
import com.dalmezo.util.PreferenceStore;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

final class ImportListener implements ActionListener {
    private OptionsDialog form;
    private final JFrame frame;
    private final PreferenceStore settings;

    ImportListener(OptionsDialog form, JFrame frame, PreferenceStore settings) {
        this.form = form;
        this.frame = frame;
        this.settings = settings;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        ExportSettings opts = ConvertUtils.loadOptions(this.frame, this.settings);
        // A null result, such as a cancelled or failed load, leaves the form unchanged.
        if (opts != null) this.form.applySettings(opts);
    }
}
