/*
 * Wizard action whose button label and action command are both "Next >".
 */
package com.dalmezo.wizard.actions;

public final class NextButton extends WizardButton {

    public NextButton() {
        super("Next >");
    }
}
