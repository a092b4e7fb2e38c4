/*
 * Enables the override text field only while the override checkbox is ticked.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ToggleEnableListener implements ActionListener {
    private OptionsDialog form;

    ToggleEnableListener(OptionsDialog form) {
        this.form = form;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.form.overrideField.setEnabled(this.form.overrideCheck.isSelected());
    }
}
