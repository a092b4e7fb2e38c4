package com.dalmezo.wizard.ui;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Attached to the Cancel button: closes the wizard without finishing.
 */
final class WizardCancelListener implements ActionListener {
    @Override
    public final void actionPerformed(ActionEvent e) {
        // The owner is the hidden frame the dialog was made with; disposing it too lets the demo
        // program end when its dialog closes.
        Window owner = wizard.getOwner();
        wizard.dispose();
        if(owner != null && !owner.isVisible()) {
            owner.dispose();
        }
    }

    private WizardCancelListener(WizardDlg dialog) {
        wizard = dialog;
    }

    WizardCancelListener(WizardDlg dialog, byte byte0) {
        this(dialog);
    }

    private WizardDlg wizard;

}
