/*
 * Moves the wizard forward one page, capped at the page count, forwards the event to any next
 * listener, then refreshes buttons and title.
 */
package com.dalmezo.wizard.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class WizardNextListener implements ActionListener {
    @Override
    public final void actionPerformed(ActionEvent e) {
        wizard.currentPage++;
        // With 4 pages, Next on page 4 gives 5, which is reset to 4 without calling next, since
        // CardLayout.next would wrap to the first card.
        if(wizard.currentPage > wizard.pageCount) {
            wizard.currentPage = wizard.pageCount;
        } else {
            wizard.cardLayout.next(wizard.cardPanel);
        }
        if(WizardDlg.getNextListener(wizard) != null) {
            WizardDlg.getNextListener(wizard).actionPerformed(e);
        }
        wizard.updateButtons();
    }

    private WizardNextListener(WizardDlg wizardDlg) {
        wizard = wizardDlg;
    }

    WizardNextListener(WizardDlg wizardDlg, byte byte0) {
        this(wizardDlg);
    }

    private WizardDlg wizard;

}
