/*
 * Keeps the statement index combo in step with its checkbox: clearing the box resets the combo to
 * its first entry and disables it, and checking it enables the combo.
 */
package com.dalmezo.convert.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SecondComboToggleListener implements ActionListener {

    private ConvertOptionsDialog dialog;

    SecondComboToggleListener(ConvertOptionsDialog d) {
        dialog = d;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (!dialog.selectStatementCheckBox.isSelected()) {
            dialog.statementIndexCombo.setSelectedIndex(0);
        }
        dialog.statementIndexCombo.setEnabled(dialog.selectStatementCheckBox.isSelected());
    }
}
