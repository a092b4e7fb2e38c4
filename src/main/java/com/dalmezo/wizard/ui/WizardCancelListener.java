/*
 * Cancel button handler that only closes its wizard dialog through WizardHelper.
 */
package com.dalmezo.wizard.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Attached to the Cancel button: closes the wizard without finishing.
 */
final class WizardCancelListener implements ActionListener {
    @Override
    public final void actionPerformed(ActionEvent e) {
        WizardHelper.close(wizard);
    }

    private WizardCancelListener(WizardDlg dialog) {
        wizard = dialog;
    }

    WizardCancelListener(WizardDlg dialog, byte byte0) {
        this(dialog);
    }

    /**
     * The dialog given at construction; each Cancel press closes this same dialog.
     */
    private WizardDlg wizard;

}
