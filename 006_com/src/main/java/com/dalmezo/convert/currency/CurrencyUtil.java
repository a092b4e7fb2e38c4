/*
 * Maps between currency display names and three-letter codes using the shared currencies list of
 * CurrencyInfo entries, and filters those names by target program.
 */
package com.dalmezo.convert.currency;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CurrencyUtil
{
    /**
     * The list is shared and mutable, and findCurrency falls back to its first entry, so it must
     * not be empty.
     */
    public static List currencies = new CurrencyList();

    /**
     * Converts an account currency name to a 3-letter code.
     *
     * @param featureList The account currency name.
     * @return The 3-letter code for the account currency name.
     */
    public static String toCurrencyCode(final String featureList)
    {
        // The code is the first three characters of any name of five or more characters, and null
        // or shorter input gives "USD".
        return (featureList != null && featureList.length() >= 5) ? featureList.substring(0, 3) : "USD";
    }

    public static String findCurrency(final String code)
    {
        CurrencyInfo selectedCurrency;

        for (Iterator iterator = currencies.iterator(); iterator.hasNext();)
        {
            selectedCurrency = (CurrencyInfo)iterator.next();
            // The first prefix match in list order wins.
            if (selectedCurrency.name.startsWith(code))
            {
                return selectedCurrency.name;
            }
        }

        return ((CurrencyInfo)currencies.get(0)).name;
    }

    public static String[] getCurrencyNamesFor(final String format)
    {
        ArrayList names = new ArrayList();
        for (Iterator it = currencies.iterator(); it.hasNext();) {
            CurrencyInfo currency = (CurrencyInfo)it.next();
            // Formats not starting with "Q" get every currency, while "Quicken" and names
            // beginning "QuickBooks" (as getFormatName returns) need the matching support flag;
            // other Q formats, such as "QIF", get none.
            if (!format.startsWith("Q") || (format.equals("Quicken") && currency.quickenSupported) || (format.startsWith("QuickBooks") && currency.quickBooksSupported)) {
                names.add(currency.name);
            }
        }
        return (String[])names.toArray(new String[names.size()]);
    }
}
