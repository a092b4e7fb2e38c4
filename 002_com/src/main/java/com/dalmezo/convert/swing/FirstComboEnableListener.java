/*
 * Enables the first combo only while its checkbox is ticked.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FirstComboEnableListener implements ActionListener {
    private OptionsDialog form;

    FirstComboEnableListener(OptionsDialog form) {
        this.form = form;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Unticking resets the combo to index 0, so a disabled combo never keeps an older choice.
        if (!this.form.firstComboCheck.isSelected()) {
            this.form.firstCombo.setSelectedIndex(0);
        }
        this.form.firstCombo.setEnabled(this.form.firstComboCheck.isSelected());
    }
}
