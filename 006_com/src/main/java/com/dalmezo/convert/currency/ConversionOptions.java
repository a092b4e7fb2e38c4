/*
 * Mutable, serializable bag of conversion settings passed around as one object; booleans default
 * to false, the delimiter to a comma, quote and suffix to empty strings, and the settings objects
 * to null.
 */
package com.dalmezo.convert.currency;

import com.dalmezo.convert.settings.CleanSettings;
import com.dalmezo.convert.dates.ParserSettings;

import java.io.Serializable;

public final class ConversionOptions implements Serializable {
	public boolean skipHeader;
	public boolean splitTransactions;
	public boolean includeHeaders;
	public boolean trimValues;
	public boolean skipBlankLines;
	public boolean hasFooter;
	public boolean ofxMode;
	public boolean qifMode;
	public boolean csvMode;
	public String quote = "";
	public String suffix = "";
	public String delimiter = ",";
	public ParserSettings currencyOptions;
	public AccountSettings columnFormat;
	public CleanSettings amountOptions;
	/** set when the settings dialog changed something */
	public boolean edited;
}
