/*
 * Finish button handler that only closes its wizard dialog through WizardHelper; nothing is read
 * from the pages here.
 */
package com.dalmezo.wizard.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Attached to the Finish button: closes the wizard.
 */
final class WizardFinishListener implements ActionListener {
    @Override
    public final void actionPerformed(ActionEvent e) {
        WizardHelper.close(wizard);
    }

    private WizardFinishListener(WizardDlg dialog) {
        wizard = dialog;
    }

    WizardFinishListener(WizardDlg dialog, byte byte0) {
        this(dialog);
    }

    /**
     * The dialog given at construction; each Finish press closes this same dialog.
     */
    private WizardDlg wizard;

}
