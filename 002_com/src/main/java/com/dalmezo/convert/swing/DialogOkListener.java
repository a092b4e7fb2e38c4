/*
 * Stores the user name and password fields in a new DialogResult on the LoginDialog, then closes
 * the dialog.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogOkListener implements ActionListener {
    private LoginDialog dialog;

    DialogOkListener(LoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
        // The result is set before dispose, so code waiting on the modal dialog sees it filled.
        this.dialog.result = new DialogResult(this.dialog);
        this.dialog.result.firstValue = this.dialog.userNameField.getText();
        this.dialog.result.secondValue = this.dialog.passwordField.getText();
        this.dialog.dispose();
    }
}
