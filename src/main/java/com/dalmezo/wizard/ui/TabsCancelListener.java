package com.dalmezo.wizard.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Attached to the Cancel button: passes the event to the registered cancel listener, then closes the dialog.
 */
final class TabsCancelListener implements ActionListener {
    @Override
    public final void actionPerformed(ActionEvent e) {
        // The listener the demo registered hears the event first.
        if(tabsDlg.cancelListener != null) {
            tabsDlg.cancelListener.actionPerformed(e);
        }
        WizardHelper.close(tabsDlg);
    }

    private TabsCancelListener(TabsDlg dialog) {
        tabsDlg = dialog;
    }

    TabsCancelListener(TabsDlg dialog, byte byte0) {
        this(dialog);
    }

    private TabsDlg tabsDlg;

}
