/*
 * Pairs a type code with a display label; the one-argument constructor uses the code for both.
 */
package com.dalmezo.convert.settings;

public final class AccountType {
    String code;
    String label;

    public AccountType(final String code, final String label) {
        super();
        this.code = code;
        this.label = label;
    }

    public AccountType(final String s) {
        super();
        this.code = s;
        this.label = s;
    }
}
