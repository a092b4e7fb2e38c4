/*
 * Wizard action whose button label and action command are both Apply.
 */
package com.dalmezo.wizard.actions;

public final class ApplyButton extends WizardButton {

    public ApplyButton() {
        super("Apply");
    }
}
