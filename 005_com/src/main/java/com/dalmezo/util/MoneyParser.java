package com.dalmezo.util;

/**
 * A class for utility methods to parse amounts and currency strings
 * It handles numbers in the following formats:
 * <pre>
 * -1      -1.23      -1E+06     -1%     (1)
 * 1        1.23       1E+06      1%
 * $-1     $-1.23      £-1E+06    $-1%    (£1)
 * $ -1    $ -1.23    £ -1E+06   $ -1%    (£ 1)
 * $ 1      $ 1.23    £ 1E+06     $ 1%
 *</pre>
 *
 */

public final class MoneyParser {
	/**
	 * Set by normalize and read by the parse methods straight after it, so they describe only the
	 * most recent input.
	 */
	private static boolean percent;
	private static boolean negative;

	// negative \((.*)\) is amount in brackets
	private static String separatorPattern = "[\\.' ]";			//punctuation between groups of 3 digits or before cents
	private static String amountPattern = "\\D{0,3} ?(\\d{1,3}("
		+ MoneyParser.separatorPattern + "\\d{3})*|(\\d*))(\\,\\d{2})\\D*";

  /**
   * Returns 0.0 for null or blank input and NaN when the cleaned text is not a number; "(12%)"
   * gives -0.12.
   */
  public static synchronized double parseAmount(String amountString) {
    String a = MoneyParser.normalize(amountString);

    double d;
    if (a.length() <= 0) {
      d = 0.0D;
    }
    else {
    	try {
    		d = Double.parseDouble(a);
    		// Percent is applied before the sign, so "5%" becomes 0.05.
    		if (percent)
    			d /= 100.0;

    		if (negative)
    			d = -d;
    	}
    	catch(NumberFormatException nfe) {
    		d = Double.NaN;
    	}
    }
    return d;
  }

  public static double parseAmountOrZero(String s)
  {
    double d = MoneyParser.parseAmount(s);
    if (Double.isNaN(d)) {
      d = 0.0D;
    }
    return d;
  }

  private static String normalize(String s)
  {
    String str;
    if (s == null || s.length() < 0){
      return "";
    }

    s = MoneyParser.cleanAmount(s);

    // Only a fully bracketed value counts as negative; a lone opening bracket is just removed.
    negative = (s.startsWith("(") && s.endsWith(")"));
    s = s.replaceAll("^\\(", "");
    s = s.replaceAll("\\)$", "");

    percent = false;
    if (s.matches(".*%$")) {
    	percent = true;
    	s = s.replaceAll("%$", "");
    }
    str = s.trim();
    return str;
}

	public static String cleanAmount(String amountString) {
		String s = amountString;
		// "--5" becomes "5"; a single leading minus is left for parseDouble.
		if (s.startsWith("--")) {    //strip a doubled minus prefix
			s = s.substring(2);
		}
		// Only comma-decimal amounts such as "1.234,56" match. Separators must go before the comma
		// becomes a point, or the new point would be stripped too: "1.234,56" -> "1234,56" ->
		// "1234.56".
		if (s.matches(amountPattern)) {																//is a plausible amount
			s = s.replaceAll(MoneyParser.separatorPattern, "");					//remove separators
		  s = s.replaceAll(",", ".");																	// convert comma to decimal point
		}
		// remove commas, currency symbols and non-breaking spaces
		s = s.replaceAll("[,$\u00a0\u0080\u20ac\u00a3\u00a4\u00a5]", "");
		s = s.trim();
		return s;
	}

  /**
   * Same rules as parseAmount, but the percent division is done in double and then narrowed to
   * float.
   */
  private static synchronized float parseFloatAmount (String s) {
    float f;
    String str = MoneyParser.normalize(s);
    if (str.length() <= 0) {
      f = 0;
    } else {
    	try {
    		f = Float.parseFloat(str);
    		if (percent)
    			f = (float) (f/100.0);
    		if (negative)
    			f = -f;
    	}
    	catch(NumberFormatException nfe) {
    		f = Float.NaN;
    	}
    }
    return f;
  }

  public static float parseFloatAmountOrZero(String s) {
  	float f;
    // Null gives 0 here directly rather than going through normalize.
    if (s == null) {
      f = 0;
    } else {
    	f = MoneyParser.parseFloatAmount(s);
    	if (Float.isNaN(f))
    		f = 0;
    }
    return f;
	}
}
