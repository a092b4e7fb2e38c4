/*
 * Holds an account type name and its display name, which defaults to the name itself.
 */
package com.dalmezo.convert.account;

public final class AccountType {
	String name; String displayName;
	public AccountType(String name1, String displayName2) {name = name1; displayName = displayName2;}
	public AccountType(String name3) {name = name3; displayName = name3;}
}
