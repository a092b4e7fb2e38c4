package com.dalmezo.util;

import java.util.regex.Pattern;

/**
 * Sign and percent state live in static fields. normalize sets them, and the parse methods read
 * them straight after.
 */
public final class MoneyParser 
{
	
	/**
	 * Characters accepted as either a grouping separator or a decimal separator.
	 */
	private static String SEPARATOR_PATTERN = "[., ']";
	
	// a separator that is followed by three digits and another separator, or the same separator repeated before a final group of three digits, i.e. a grouping separator
	private static Pattern groupingRegex = Pattern.compile(SEPARATOR_PATTERN+"(?=\\d{3}"+SEPARATOR_PATTERN+")|(?<=("+SEPARATOR_PATTERN+")\\d{3})\\1(?=\\d{3}$)");
	
	
	private static boolean negative; // flag indicating negative numbers such as (123.45)
	private static boolean percent; // flag indicating presence of trailing percent symbol

	/**
	 * Empty or null input gives 0.0, and unparseable text gives NaN. Percent is applied before the
	 * sign, e.g. "(12.5%)" gives -0.125.
	 */
	public static synchronized double parseDouble(final String input) {
		
		String prepared = normalize(input);
	
		if (prepared.length() <= 0)
			return 0.0;
		
		double n;
		try {
			n = Double.parseDouble(prepared);
			
			if (percent)  // apply percent symbol if present in input
				n/=100.0;
			
			if (negative)   // apply negative if parentheses present in input
				n = -n;
			
		} catch (final NumberFormatException nfe) {
			n = Double.NaN;
		}
		
		return n;
	}
	


	/**
	 * NaN becomes 0.0, so a caller cannot tell bad text from a real zero.
	 */
	public static double parseDoubleOrZero(final String input) {
		final double val = MoneyParser.parseDouble(input);
		return Double.isNaN(val) ? 0.0 : val;
	}

	
	/**
	 * Also sets negative and percent as a side effect.
	 */
	private static String normalize(final String input) {
		// null input gives an empty string
		if (( input == null ) || ( input.length() < 0 ))
			return "";
		
		// handle negative numbers which are marked by parentheses
		// assume parentheses are balanced if existing
		
		final String prepared = cleanNumber(input);
		
		// Only text with parentheses at both ends is negative, yet a lone leading "(" is still
		// stripped, so "(5" gives 5.
		negative = prepared.startsWith("(") && prepared.endsWith(")");
		final String unparenthesized = prepared.replaceAll("^\\(", "").replaceAll("\\)$", "");
		
		percent = false;
		String undecorated = unparenthesized;
		if (unparenthesized.matches(".*%$")) {
			percent = true;
			undecorated = unparenthesized.replaceAll("%$", "");
		}
		return undecorated.trim();
	}
	
	/**
	 * Example: "$1,234,567.89" gives "1234567.89", and "1.234,56" gives "1234.56".
	 */
	public static String cleanNumber(final String number) {
		String cleaned = number
			.replaceAll( "[\u0024\u00A0\u0080\u20AC\u00A3\u00A4\u00A5]", "" ) // currency symbols and non-breaking spaces
			.trim(); 
   		// Only a doubled leading dash is removed. A single "-" is kept for the number parser.
   		if (cleaned.startsWith("--")) 
   			cleaned = cleaned.substring(2); // remove "--"
   		cleaned = cleaned.replaceAll( groupingRegex.toString(), "" );	 // remove grouping separators
		cleaned = cleaned.replaceAll(",", "."); // decimal comma becomes a point
		return cleaned;
	}


	/**
	 * Same steps as parseDouble, but at float precision.
	 */
	private static synchronized float parseFloat(final String input) {
		
		String prepared = normalize(input);
	
		if (prepared.length() <= 0)
			return 0;
		
		float n;
		try {
			n = Float.parseFloat(prepared);
			
			if (percent)  // apply percent symbol if present in input
				n/=100.0;
			
			if (negative)   // apply negative if parentheses present in input
				n = -n;
			
		} catch (final NumberFormatException nfe) {
			n = Float.NaN;
		}
		
		return n;
	}


	/**
	 * Null returns 0.0f before normalize runs.
	 */
	public static float parseFloatOrZero(final String input) {
		if (input == null)
			return 0.0f;
		final float val = MoneyParser.parseFloat(input);
		return Float.isNaN(val) ? 0.0f : val;
	}
	
	
	
}
