package com.dalmezo.util;

import java.util.Collection;
import java.util.Hashtable;

public final class LookupTable {

    private static Hashtable table;

    static {

        // DefaultLookupTable is a Hashtable, so values are Strings keyed by String.
        table = new DefaultLookupTable();
    }

    public static String lookup(String key) {

		// A missing key gives null, and a null key throws NullPointerException, as Hashtable does.
		return (String) table.get(key);
	}

    public static Collection values() {

        return table.values();
    }

    /**
     * The code of a display name, the reverse of lookup; "" when the name is not in the table.
     */
    public static String codeFor(String displayName) {

        for (Object key : table.keySet()) {
            if (table.get(key).equals(displayName)) {
                return (String) key;
            }
        }
        return "";
    }
}
