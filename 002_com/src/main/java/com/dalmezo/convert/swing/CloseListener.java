/*
 * Saves the form through storeSettings before disposing the OptionsDialog, so the edits are kept.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseListener implements ActionListener {
    private OptionsDialog form;

    CloseListener(OptionsDialog form) {
        this.form = form;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.form.storeSettings();
        this.form.dispose();
    }
}
