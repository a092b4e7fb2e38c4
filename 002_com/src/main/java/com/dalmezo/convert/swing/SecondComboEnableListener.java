/*
 * Enables the second combo only while its checkbox is ticked, and resets it to index 0 when
 * unticked.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SecondComboEnableListener implements ActionListener {
    private OptionsDialog form;

    SecondComboEnableListener(OptionsDialog form) {
        this.form = form;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (!this.form.secondComboCheck.isSelected()) {
            this.form.secondCombo.setSelectedIndex(0);
        }
        this.form.secondCombo.setEnabled(this.form.secondComboCheck.isSelected());
    }
}
