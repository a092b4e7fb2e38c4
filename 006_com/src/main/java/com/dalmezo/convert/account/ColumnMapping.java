/*
 * Holds a column label, alias, note and match pattern, tied to the settings object passed in as
 * its owner.
 */
package com.dalmezo.convert.account;

import com.dalmezo.convert.settings.CleanSettings;

import java.util.regex.Pattern;

public final class ColumnMapping implements java.io.Serializable {
	public Pattern pattern; public String label; public String note; public String alias;
	private CleanSettings owner;

	public ColumnMapping(CleanSettings owner0, String label1, String alias2) {owner = owner0; label = label1; alias = alias2;}
}
