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

    public static Account findBySymbol(final ArrayList list, final String s) {
        if (s.length() > FileConverter.MAX_SYMBOL_LENGTH || list == null) {
            return null;
        }
        for (final Object item : list) {
            final Account account = (Account)item;
            if (account.symbol.equals(s)) {
                return account;
            }
        }
        return null;
    }

    @Override
    public final int compareTo(final Object o) {
        if (this.category != null && ((Account)o).category != null) {
            return this.category.compareToIgnoreCase(((Account)o).category);
        }
        if (this.symbol != null && ((Account)o).symbol != null) {
            return this.symbol.compareToIgnoreCase(((Account)o).symbol);
        }
        if (this.label != null && ((Account)o).label != null) {
            return this.label.compareToIgnoreCase(((Account)o).label);
        }
        return 1;
    }

    @Override
    public final int compare(final Object o, final Object o2) {
        if (((Account)o).category != null && ((Account)o2).category != null) {
            return ((Account)o).category.compareToIgnoreCase(((Account)o2).category);
        }
        if (((Account)o).symbol != null && ((Account)o2).symbol != null) {
            return ((Account)o).symbol.compareToIgnoreCase(((Account)o2).symbol);
        }
        if (((Account)o).label != null && ((Account)o2).label != null) {
            return ((Account)o).label.compareToIgnoreCase(((Account)o2).label);
        }
        return 1;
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
        return false;
    }
}
