/*
 * Turns amount text such as "(1.234,56)", "$12.50" or "15%" into a number. extractNumberText
 * cleans the text through normalizeCurrency and records parentheses and a trailing percent sign in
 * two static flags. The parse methods then read those flags, so each extract-and-parse pair runs
 * under the class lock of the synchronized methods. Unparseable text gives NaN, which the OrZero
 * variants turn into 0.
 */
package com.dalmezo.util;

/**
 * Parses a currency amount from a string.
 *
 */
public final class CurrencyParser {
	
    /**
     * Set by extractNumberText and read straight after by the calling parse method; shared by
     * every call.
     */
    private static boolean isPercent = false;
    private static boolean isNegative = false;

    // Thousands separators accepted when the decimal mark is a comma
    private static String separatorPattern = "[\\.' ]";

    /**
     * Matches amounts whose decimal mark is a comma with exactly two digits after it, e.g. "€
     * 1.234,56" or "12,50", allowing up to three leading and any trailing non-digits.
     */
    private static String numberPattern = 
            "\\D{0,3} ?(\\d{1,3}(" + separatorPattern + "\\d{3})*|(\\d*))(\\,\\d{2})\\D*";

    public static synchronized double parseAmount(String str) {
           String temp = extractNumberText(str);

           if (temp.length() <= 0)
               return 0;
			
           try {
               double value = Double.parseDouble(temp);
               if (isPercent)
                   value/=100;

               if (isNegative)
                   value = -value;

               return value;
           } catch (NumberFormatException e) {
               return Double.NaN;
           }
       }
       private static String extractNumberText(String str) {
		if (str==null||str.length()<0)
			return "";
		str = normalizeCurrency(str);
		// Accounting-style negatives: "(12.00)" sets isNegative, and only the outer parentheses
		// are removed.
		isNegative = str.startsWith("(") && str.endsWith(")");
		str = str.replaceAll("^\\(","").replaceAll("\\)$","");
		isPercent = false;
		// A trailing % divides the result by 100, so "15%" parses to 0.15.
		if (str.matches(".*%$")) 
           {
               isPercent = true;
               str = str.replaceAll("%$","");
           }
		
		return str.trim();
	}
    
       public static String normalizeCurrency(String str) {
           String temp = str;
           
           if(temp.startsWith("--"))
        	   temp = temp.substring(2);

           // Amounts like 123.456,12 use a comma as the decimal mark
           if (temp.matches(numberPattern)) {
               // In the comma-decimal form, dots, apostrophes and spaces are thousands separators:
               // "1.234,56" becomes "1234,56" and then "1234.56".
               temp =  temp.replaceAll(separatorPattern, "");
               temp = temp.replaceAll(",", ".");
           }
           
           // Removes leftover commas, as in "1,234.56", and currency signs, including the no-break
           // space.
           temp = temp.replaceAll("[,$\u00A0\u0080\u20AC\u00a3\u00a4\u00a5]", "").trim();

           return temp;
       }
       
       private static synchronized float parseAmountFloat(String str) {
           String temp = extractNumberText(str);
           if (temp.length() <= 0)
               return 0;

           try {
               float value = Float.parseFloat(temp);
               if (isPercent)
                   value/=100;

               if (isNegative)
                   value = -value;

               return value;
           } catch (NumberFormatException e) {
               return Float.NaN;
           }
       }
       
       public static float parseAmountFloatOrZero(String str) {
           if (str == null) return 0f;
           float amount = parseAmountFloat(str);
           if (Float.isNaN(amount))
               amount = 0;
           return amount;
       }
       
       public static double parseAmountOrZero(String str) {
           double amount = parseAmount(str);
           if (Double.isNaN(amount))
               amount = 0;
           return amount;
       }
}
