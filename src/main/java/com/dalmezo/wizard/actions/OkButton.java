/*
 * Wizard action whose button label and action command are both OK.
 */
package com.dalmezo.wizard.actions;

public final class OkButton extends WizardButton {

    public OkButton() {
        super("OK");
    }
}
