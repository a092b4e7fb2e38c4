package com.dalmezo.convert.account;

import java.util.ArrayList;
import java.util.Iterator;

/** Lookup of the known account type names and their display names.
 */

public final class AccountNames {
	private static ArrayList knownAccounts = new AccountTypeList();

	/** Return the known name of the given account type, or the text with its first letter capitalized. */
	public static String toDisplayName(String text) {
		if (text==null || text.length()<2)
			return text;
		AccountType el = null;
		if ((el = findEntry(text))!=null)
			return el.name;
		return text.substring(0, 1).toUpperCase()+text.substring(1);
	}

	/** Return the display name of the given account type, the text with its first letter capitalized,
	 *  or "Bank" for short or null text. */
	public static String toBankName(String text) {
		if (text==null || text.length()<3)
			return "Bank";
		AccountType el = null;
		if ((el = findEntry(text))!=null)
			return el.displayName;
		return text.substring(0, 1).toUpperCase()+text.substring(1);
	}
	
	/** Check whether text0 is the name of the known account type matching text1, ignoring case. */
	public static boolean isNameOf(String text0, String text1) {
		AccountType entry = null;
		if ((entry = findEntry(text1))!=null && entry.name.equalsIgnoreCase(text0))
			return true;
		return false;
	}

	/** Find the known account type with the given name, ignoring case; null if none.
	 */
	private static AccountType findEntry(String text) {
		if (text==null)
			return null;
		AccountType el;
		Iterator iterator = knownAccounts.iterator();
		while (iterator.hasNext()) {
			el = (AccountType)iterator.next();
			if (text.equalsIgnoreCase(el.name))
				return el;
		}
		return null;
	}
	
	public static String accountingSystemName(ConversionFlags parms) {
		String mt03 = "your Accounting System";
		if (parms.has(32)) mt03 = "Quicken";
		else if (parms.has(64)) mt03 = "QuickBooks";
		return mt03;
	}
}
