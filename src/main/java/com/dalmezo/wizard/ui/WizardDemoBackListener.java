package com.dalmezo.wizard.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener of the demo in main: reports the Back button on the console.
 */
final class WizardDemoBackListener implements ActionListener {
    @Override
    public final void actionPerformed(ActionEvent e) {
        System.out.println("Back pressed");
    }
}
