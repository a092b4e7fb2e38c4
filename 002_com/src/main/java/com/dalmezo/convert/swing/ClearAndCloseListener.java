/*
 * Closes the OptionsDialog with a null result, so the caller can tell the user cancelled.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearAndCloseListener implements ActionListener {
    private OptionsDialog form;

    ClearAndCloseListener(OptionsDialog form) {
        this.form = form;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.form.result = null;
        this.form.dispose();
    }
}
