/*
 * Wizard action whose button label and action command are both "< Back".
 */
package com.dalmezo.wizard.actions;

public final class BackButton extends WizardButton {

    public BackButton() {
        super("< Back");
    }
}
