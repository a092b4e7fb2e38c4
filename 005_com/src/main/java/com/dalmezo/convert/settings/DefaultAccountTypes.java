/*
 * Fills a list with the 18 built-in account type codes, some with a longer label; without one, the
 * code doubles as its label. AccountTypes searches it in insertion order and stops at the first
 * case-insensitive match, so for a code listed twice, such as Invst, the earlier entry is the one
 * found.
 */
package com.dalmezo.convert.settings;

import java.util.ArrayList;

final class DefaultAccountTypes extends ArrayList {
    DefaultAccountTypes() {
        super();
        this.add(new AccountType("Invst", "Investment"));
        this.add(new AccountType("Bank"));
        this.add(new AccountType("Invst"));
        this.add(new AccountType("Port"));
        this.add(new AccountType("Cash"));
        this.add(new AccountType("CCard", "Credit Card"));
        this.add(new AccountType("Account"));
        this.add(new AccountType("Security"));
        this.add(new AccountType("Prices"));
        this.add(new AccountType("Cat"));
        this.add(new AccountType("Tag"));
        this.add(new AccountType("Clear"));
        this.add(new AccountType("Autoswitch"));
        this.add(new AccountType("Option"));
        this.add(new AccountType("Oth L", "Liability"));
        this.add(new AccountType("Oth A", "Asset"));
        this.add(new AccountType("AccountsReceivable", "Accounts Receivable"));
        this.add(new AccountType("AccountsPayable", "Accounts Payable"));
    }
}
