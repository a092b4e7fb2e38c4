/*
 * Looks up and filters the entries of one shared CurrencyList, created when the class loads, by
 * code prefix and by target name.
 */
package com.dalmezo.convert.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CurrencyRegistry {
	public static List currencies = new CurrencyList();

	/**
	 * Takes the first three characters when the string has at least five, so "EUR - Euro" gives
	 * "EUR"; null or a shorter string such as "EURO" gives "USD".
	 */
	public static String extractCode(String currencyString)
	{
		String code = "USD";

		if ((currencyString != null) && (currencyString.length() >= 5))
			code = currencyString.substring(0, 3);

		return code;
	}

	// returns the description of the first currency starting with the given code,
	// or the first currency's description when none matches
	public static String findCurrency(String currencyCode)
	{
		String desc;

		desc = null;
		Iterator iter = currencies.iterator();
		Currency2 currency2;
		do {
			if (!iter.hasNext())
				break;
			currency2 = (Currency2) iter.next();
			if (currency2.name.startsWith(currencyCode)) {
				desc = currency2.name;
				break;
			}
		} while (true);

		if (desc == null)
			desc = ((Currency2) currencies.get(0)).name;

		return desc;
	}

	/**
	 * A target not starting with "Q" gets every name. "Quicken" keeps entries whose quicken flag
	 * is set, a target starting with "QuickBooks" keeps those with quickBooks set, and any other
	 * "Q" target gets an empty array. A null target throws NullPointerException.
	 */
	public static String[] filterNames(String target) {
		ArrayList list = new ArrayList();
		for (Iterator iterator = currencies.iterator(); iterator.hasNext();) {
			Currency2 currency2 = (Currency2) iterator.next();
			
			if (!(target.startsWith("Q")
					&& (!target.equals("Quicken") || !currency2.quicken)
					&& (!target.startsWith("QuickBooks") || !currency2.quickBooks))) {
				list.add(currency2.name);
			}
		}
		return (String[]) list.toArray(new String[list.size()]);
	}
	

}
