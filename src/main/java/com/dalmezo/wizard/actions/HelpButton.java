/*
 * Wizard action whose button label and action command are both Help.
 */
package com.dalmezo.wizard.actions;

public final class HelpButton extends WizardButton {

    public HelpButton() {
        super("Help");
    }
}
