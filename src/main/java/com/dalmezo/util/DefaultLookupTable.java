package com.dalmezo.util;

import java.util.Hashtable;

/**
 * The statement languages the PDF reader knows: two-letter code to display name.
 */
public final class DefaultLookupTable extends Hashtable<String, String> {

	public DefaultLookupTable() {
		put("en", "English");
		put("es", "Espa\u00f1ol");
		put("fr", "Fran\u00e7ais");
		put("de", "Deutsche");
		put("nl", "Nederlands");
		put("pt", "Portugu\u00eas");
		put("it", "Italiano");
	}
}
