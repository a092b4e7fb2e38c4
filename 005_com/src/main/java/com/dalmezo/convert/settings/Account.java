/*
 * Holds an account's label, symbol, category and description. Accounts are ordered by the first of
 * category, symbol and label that is set on either side, with null before any text and text
 * compared ignoring case. compareTo and compare apply the same rule, so an Account can sort itself
 * or act as a Comparator. equals instead uses the first of those fields set on both sides and
 * compares it case-sensitively.
 */
package com.dalmezo.convert.settings;

import com.dalmezo.convert.FileConverter;

import java.util.ArrayList;
import java.util.Comparator;

public final class Account implements Comparable, Comparator {
    public String label;
    public String symbol;
    public String category;
    public String description;

    public Account(final String s, final String s2, final String s3) {
        this(s, s2, s3, null);
    }

    public Account(final String label, final String symbol, final String category, final String description) {
        super();
        this.label = label;
        this.symbol = symbol;
        this.category = category;
        this.description = description;
    }

    /**
     * Returns the first account whose symbol equals s exactly. A null list, or a symbol longer
     * than FileConverter.MAX_SYMBOL_LENGTH, returns null without scanning.
     */
    public static Account findBySymbol(final ArrayList list, final String s) {
        if (s.length() > FileConverter.MAX_SYMBOL_LENGTH || list == null) {
            return null;
        }
        for (final Object item : list) {
            final Account account = (Account)item;
            if (s.equals(account.symbol)) {
                return account;
            }
        }
        return null;
    }

    @Override
    public final int compareTo(final Object o) {
        // For example, a null category here and "Bank" on the other account gives -1 even when the
        // symbols match. Only when both categories are null does the symbol decide.
        if (this.category != null || ((Account)o).category != null) {
            return compareNullsFirst(this.category, ((Account)o).category);
        }
        if (this.symbol != null || ((Account)o).symbol != null) {
            return compareNullsFirst(this.symbol, ((Account)o).symbol);
        }
        if (this.label != null || ((Account)o).label != null) {
            return compareNullsFirst(this.label, ((Account)o).label);
        }
        return 0;
    }

    @Override
    public final int compare(final Object o, final Object o2) {
        if (((Account)o).category != null || ((Account)o2).category != null) {
            return compareNullsFirst(((Account)o).category, ((Account)o2).category);
        }
        if (((Account)o).symbol != null || ((Account)o2).symbol != null) {
            return compareNullsFirst(((Account)o).symbol, ((Account)o2).symbol);
        }
        if (((Account)o).label != null || ((Account)o2).label != null) {
            return compareNullsFirst(((Account)o).label, ((Account)o2).label);
        }
        return 0;
    }

    private static int compareNullsFirst(final String s, final String s2) {
        if (s == null) {
            return s2 == null ? 0 : -1;
        }
        if (s2 == null) {
            return 1;
        }
        return s.compareToIgnoreCase(s2);
    }

    @Override
    public final boolean equals(final Object o) {
        if (this.category != null && ((Account)o).category != null) {
            return this.category.equals(((Account)o).category);
        }
        if (this.symbol != null && ((Account)o).symbol != null) {
            return this.symbol.equals(((Account)o).symbol);
        }
        if (this.label != null && ((Account)o).label != null) {
            return this.label.equals(((Account)o).label);
        }
        // Reached when no field is set on both accounts, so two accounts with all fields null are
        // not equal.
        return false;
    }
}
