package com.dalmezo.wizard.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Help for the wizard. Listeners added by the dialog take over; without any, a short guide to the
 * buttons is shown over the dialog.
 */
public final class HelpButton extends WizardButton {

    public HelpButton() {
        super("Help");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (hasListeners()) {
            super.actionPerformed(e);
            return;
        }
        Component parent = e.getSource() instanceof Component
                ? SwingUtilities.getWindowAncestor((Component) e.getSource()) : null;
        JOptionPane.showMessageDialog(parent,
                "Use Next and Back to move between the pages.\n"
                        + "Finish closes the wizard once enough pages are filled in; Cancel closes it without finishing.",
                "Help", JOptionPane.INFORMATION_MESSAGE);
    }
}
