/*
 * Keeps the account index combo in step with its checkbox: clearing the box resets the combo to
 * its first entry and disables it, and checking it enables the combo.
 */
package com.dalmezo.convert.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ComboToggleListener implements ActionListener {

    private ConvertOptionsDialog dialog;

    ComboToggleListener(ConvertOptionsDialog d) {
        dialog = d;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (!dialog.selectAccountCheckBox.isSelected()) {
            dialog.accountIndexCombo.setSelectedIndex(0);
        }
        dialog.accountIndexCombo.setEnabled(dialog.selectAccountCheckBox.isSelected());
    }
}
