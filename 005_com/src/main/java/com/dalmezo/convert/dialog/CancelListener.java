/*
 * On cancel, sets the dialog's account to null and disposes the dialog without capturing any form
 * values.
 */
package com.dalmezo.convert.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelListener implements ActionListener {

    private ConvertOptionsDialog dialog;

    CancelListener(ConvertOptionsDialog d) {
        dialog = d;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        dialog.account = null;
        dialog.dispose();
    }
}
