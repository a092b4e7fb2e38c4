/*
 * Looks up account type codes in the DefaultAccountTypes list, ignoring case and taking the first
 * match.
 */
package com.dalmezo.convert.settings;

import java.util.ArrayList;

public final class AccountTypes {
    private static ArrayList types;

    /**
     * Returns a known code in its stored spelling, so "ccard" gives "CCard". An unknown code gets
     * its first letter capitalised, so "foo" becomes "Foo", and null or one-character input comes
     * back unchanged.
     */
    public static String displayName(final String s) {
        if (s == null || s.length() < 2) {
            return s;
        }
        final AccountType type = findType(s);
        if (type != null) {
            return type.code;
        }
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    public static boolean matchesType(final String s, final String s2) {
        final AccountType type = findType(s2);
        return type != null && type.code.equalsIgnoreCase(s);
    }

    private static AccountType findType(final String s) {
        if (s == null) {
            return null;
        }
        for (final Object item : AccountTypes.types) {
            final AccountType type = (AccountType)item;
            if (s.equalsIgnoreCase(type.code)) {
                return type;
            }
        }
        return null;
    }

    static {
        AccountTypes.types = new DefaultAccountTypes();
    }
}
