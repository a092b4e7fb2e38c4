/*
 * Updates OptionsDialog state when the account-type combo changes, and enables the bank option
 * only while the type is "Bank".
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

final class AccountTypeListener implements ActionListener {
    private OptionsDialog form;

    AccountTypeListener(OptionsDialog form) {
        this.form = form;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        JComboBox dropdown = (JComboBox) event.getSource();
        String selection = (String) dropdown.getSelectedItem();
        // A change of type, compared case-insensitively, clears the override checkbox and field;
        // picking the same type again keeps them.
        if (selection != null && !selection.equalsIgnoreCase(this.form.accountType)) {
            if (this.form.overrideCheck != null) this.form.overrideCheck.setSelected(false);
            if (this.form.overrideField != null) this.form.overrideField.setText("");
        }
        this.form.accountType = selection;
        if (this.form.bankOption != null) {
            // Unlike the comparison above, this check is case-sensitive.
            this.form.bankOption.setEnabled("Bank".equals(this.form.accountType));
        }
    }
}
