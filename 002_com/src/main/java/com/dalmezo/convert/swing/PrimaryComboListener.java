/*
 * Stores the value of the first sequence combo as parserSettings.accountSeq, using
 * OptionsDialog.comboValue.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

final class PrimaryComboListener implements ActionListener {
    private OptionsDialog form;

    PrimaryComboListener(OptionsDialog form) {
        this.form = form;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        JComboBox combo = (JComboBox) e.getSource();
        int sel = OptionsDialog.comboValue(combo);
        this.form.parserSettings.accountSeq = sel;
    }
}
