package com.dalmezo.wizard.ui;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Attached to the Finish button: closes the wizard.
 */
final class WizardFinishListener implements ActionListener {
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

    private WizardFinishListener(WizardDlg dialog) {
        wizard = dialog;
    }

    WizardFinishListener(WizardDlg dialog, byte byte0) {
        this(dialog);
    }

    private WizardDlg wizard;

}
