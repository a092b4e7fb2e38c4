/*
 * Moves the wizard back one page, forwards the event to any back listener, then refreshes buttons
 * and title.
 */
package com.dalmezo.wizard.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class WizardBackListener implements ActionListener {
    @Override
    public final void actionPerformed(ActionEvent e) {
        wizard.currentPage--;
        // On page 1 the counter drops to 0 and is reset without flipping the card, keeping counter
        // and shown card in step.
        if(wizard.currentPage <= 0) {
            wizard.currentPage = 1;
        } else {
            wizard.cardLayout.previous(wizard.cardPanel);
        }
        if(WizardDlg.getBackListener(wizard) != null) {
            WizardDlg.getBackListener(wizard).actionPerformed(e);
        }
        wizard.updateButtons();
    }

    private WizardBackListener(WizardDlg wizardDlg) {
        wizard = wizardDlg;
    }

    WizardBackListener(WizardDlg wizardDlg, byte byte0) {
        this(wizardDlg);
    }

    private WizardDlg wizard;

}
