package com.dalmezo.wizard.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Attached to the OK button: passes the event to the registered OK listener, then closes the dialog.
 */
final class TabsOkListener implements ActionListener {
    @Override
    public final void actionPerformed(ActionEvent e) {
        // The listener the demo registered hears the event first.
        if(tabsDlg.okListener != null) {
            tabsDlg.okListener.actionPerformed(e);
        }
        WizardHelper.close(tabsDlg);
    }

    private TabsOkListener(TabsDlg dialog) {
        tabsDlg = dialog;
    }

    TabsOkListener(TabsDlg dialog, byte byte0) {
        this(dialog);
    }

    private TabsDlg tabsDlg;

}
