/*
 * Builds the list of known account types in a fixed order, so that case-insensitive scans of it
 * find the first matching name.
 */
package com.dalmezo.convert.account;

import java.util.ArrayList;

final class AccountTypeList extends ArrayList {
	AccountTypeList() {
		// A first-match lookup returns this entry, with display name Investment, so the plain
		// Invst entry added below is never found by name.
		add(new AccountType("Invst" ,"Investment"));
		add(new AccountType("Bank"));
		add(new AccountType("Invst"));
		add(new AccountType("Port"));
		add(new AccountType("Cash"));
		add(new AccountType("CCard" ,"Credit Card"));
		add(new AccountType("Account"));
		add(new AccountType("Security"));
		add(new AccountType("Prices"));
		add(new AccountType("Cat"));
		add(new AccountType("Tag"));
		add(new AccountType("Clear"));
		add(new AccountType("Autoswitch"));
		add(new AccountType("Option"));
		add(new AccountType("Oth L" ,"Liability"));
		add(new AccountType("Oth A" ,"Asset"));
		add(new AccountType("AccountsReceivable" ,"Accounts Receivable"));
		add(new AccountType("AccountsPayable" ,"Accounts Payable"));
	}
}
