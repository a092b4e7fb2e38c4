/*
 * Carries the two text values captured by DialogOkListener, together with the dialog they came
 * from.
 */
package com.dalmezo.convert.swing;

public final class DialogResult {
    String firstValue;
    String secondValue;
    private LoginDialog owner;

    public DialogResult(LoginDialog owner) {
        this.owner = owner;
    }
}
