/*
 * On close, copies the form's values into the dialog through captureFormState, then disposes it,
 * so the values are taken before the window goes.
 */
package com.dalmezo.convert.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseListener implements ActionListener {

    private ConvertOptionsDialog dialog;

    CloseListener(ConvertOptionsDialog d) {
        dialog = d;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        dialog.captureFormState();
        dialog.dispose();
    }
}
