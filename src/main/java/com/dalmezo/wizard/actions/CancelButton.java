/*
 * Wizard action whose button label and action command are both Cancel.
 */
package com.dalmezo.wizard.actions;

public final class CancelButton extends WizardButton {

    public CancelButton() {
        super("Cancel");
    }
}
