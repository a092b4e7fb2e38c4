/*
 * Discards any login input by setting a null result and closing the LoginDialog.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogCancelListener implements ActionListener {
    private LoginDialog dialog;

    DialogCancelListener(LoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
        this.dialog.result = null;
        this.dialog.dispose();
    }
}
