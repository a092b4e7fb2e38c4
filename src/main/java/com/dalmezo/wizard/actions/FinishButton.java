/*
 * Wizard action whose button label and action command are both Finish.
 */
package com.dalmezo.wizard.actions;

public final class FinishButton extends WizardButton {

    public FinishButton() {
        super("Finish");
    }
}
