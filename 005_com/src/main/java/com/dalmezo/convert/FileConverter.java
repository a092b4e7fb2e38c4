/*
 * Base for statement converters: it takes the input stream, length and status text from a QTInput
 * and also holds shared currency patterns and parsing helpers. The licensed constructor builds the
 * title by stamping it with LicenseStamper, while the other constructors use the title they are
 * given, and all of them pass through init. Convert in this class writes nothing and returns a
 * summary built from 0. endwrites finishes the writer only when the title has no short word
 * matching TO_UNTIL.
 */
package com.dalmezo.convert;

import com.dalmezo.convert.license.LicenseStamper;
import com.dalmezo.convert.settings.NameFormatter;
import com.dalmezo.convert.settings.PrefsHelper;
import com.dalmezo.convert.util.IntCallback;
import com.dalmezo.convert.util.QTInput;
import com.dalmezo.convert.util.StatementSummary;
import com.dalmezo.util.MoneyParser;
import com.dalmezo.util.QTStatusText;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class FileConverter {
	public static final int ADDRFIELDS 			= 7;
	public static int MAX_SYMBOL_LENGTH 	= 8;

	protected boolean usDates = true;
	protected String thisproduct;
	protected String license;
	protected String trackingid;
	protected boolean debug;
	public String title;
	public static String stitle;
	QTStatusText status;
	InputStream istream; 
	long filelength;
	QTInput qtinput;
	int invdatecount;
	ArrayList stockSymbols;
	
	public static String EUCURRENCYSYMBOLS = "\u0080\u00a3\u00a4\u00a5";
	public static String CURRENCYSYMBOLS = "$"+ FileConverter.EUCURRENCYSYMBOLS;
	// one short word, e.g. until
	public Pattern TO_UNTIL = Pattern.compile("\\b[i-u]{2,5} ");
	// two 2 letter words, e.g. up to, and the number of copies
	public static Pattern TO_COPIES = Pattern.compile("\\b([o-u]{2} ){2}\\d{1,3} ");
	/**
	 * The "?" that starts the next piece makes the space after the prefix optional. Trace
	 * "1,234.45": the grouped part takes "1,234", then [.,] and two digits take ".45". The two
	 * decimal digits are required.
	 */
	public static String CURRENCYREGEX =	 // $ / EUR, £; 123.45, 1,234.45 or 1 234,45 or 1 113
			"["+FileConverter.CURRENCYSYMBOLS+"\\-+( ]{0,3} "+		// currency
			"?(\\d{1,3}([\\.,' ]\\d{3})*|(\\d*))"+
			"([\\.,]\\d{2}[-+)]?)";										// possible minus 
	public static String CURRENCYREGEXUS = // $, £; 123.45 or 1,234.45
			"["+"$\u00a3\\-+( ]{0,3} "+											// currency
			"?(\\d{1,3}([\\.,' ]\\d{3})*|(\\d*))"+
			"(\\.\\d{2}[-+)]?)";											// possible minus 
	/**
	 * This is the same as CURRENCYREGEXUS except that the decimal separator may be any non-digit,
	 * so "12;34" still yields two decimal digits.
	 */
	public static String CURRENCYREGEXFORCE = 
			"["+"$\u00a3\\-+( ]{0,3} "+											// currency but all funny punctuation
			"?(\\d{1,3}([\\.,' ]\\d{3})*|(\\d*))"+
			"([\\D]\\d{2}[-+)]?)";										// possible minus 
	/**
	 * There is no currency prefix, and an optional leading - or ( and trailing ) allow negatives.
	 * As a whole string it matches "12,345.67", "12,345.", "999" and "5.00", but not "5.0".
	 */
	public static String CURRENCYREGEXUSTAX = 
			""+
			"[-(]?"+
			"((\\d{1,3}(,\\d{3}){1,}\\.?(\\d\\d)?)" +		// 99,999.99 or 99,999.
	 		"|(\\d{3,}\\.?)"+									// 999(.)
			"|(\\d{1,}\\.\\d{2}))"+							// 9(+).99
			"\\)?";											// possible minus 
	/**
	 * A comma is the decimal separator and groups use . ' or space, so "1.234,56" matches. The
	 * amount may end with a sign and then one of the listed symbols or E.
	 */
	public static String CURRENCYREGEXEU = 
			"["+FileConverter.EUCURRENCYSYMBOLS+"\\-+?( ]{0,3} "+	// currency
			"?(\\d{1,3}([\\.' ]\\d{3})*|(\\d*))"+
			"(\\,\\d{2}[-+)]?[\u0080\u00A4\u00A5E]?)";						// possible minus and currency
	/**
	 * Matches any text whose last non-space character is one of CURRENCYSYMBOLS.
	 */
	public static String CURRENCYSYMBOLSREGEX = 
			".*["+FileConverter.CURRENCYSYMBOLS+"] *$";
	/**
	 * These patterns anchor a whole string with ^ and $, so any extra text around the amount makes
	 * the match fail.
	 */
	public static Pattern PCURRENCY = Pattern.compile("^"+FileConverter.CURRENCYREGEX+"$");
	public static Pattern PCURRENCYUS = Pattern.compile("^"+FileConverter.CURRENCYREGEXUS+"$");
	public static Pattern PCURRENCYEU = Pattern.compile("^"+FileConverter.CURRENCYREGEXEU+"$");
	Pattern pcurrency;
	
	/**
	 * Column letters shared by colName and colNumber; index 0 is A.
	 */
	String letters[] = new String[] {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

	public FileConverter(QTInput qtinput, String title) {
		this(qtinput, title, null);
	}
	public FileConverter(QTInput qtinput, NameFormatter namef, String thisproduct, 
			String license, String trackingid) {
		this(qtinput, namef, thisproduct, license, trackingid, null);		
	}
	public FileConverter(QTInput qtinput, NameFormatter namef, String thisproduct, 
			String license, String trackingid, ArrayList stockSymbols) {
		// A null license, or one shorter than 70 characters, is replaced by the license CipherUtil
		// reads from this product's license file before stamping.
		if ((license == null) || (license.length() < 70))
			license = CipherUtil.readLicense(CipherUtil.licenseFile(thisproduct, false));
		LicenseStamper ls = new LicenseStamper(namef);
		// The stamped text, not a caller-supplied title, becomes both title and stitle.
		String title2 = ls.stampText(thisproduct, license);
		init(qtinput, title2);
		this.stockSymbols = stockSymbols;
		this.license = license;
		this.thisproduct = thisproduct;
		this.trackingid = trackingid;
	}
	public FileConverter(QTInput qtinput, String title, ArrayList stockSymbols) {
		init(qtinput, title);
		this.stockSymbols = stockSymbols;
	}

	public FileConverter(QTInput qtinput, InputStream is, long filelength, String title) {
		init(qtinput, title);
		// init already took istream and filelength from qtinput; these lines replace them with the
		// explicit stream and length.
		this.istream = is;
		this.filelength = filelength;
	}
	private void init(QTInput qtinput, String title) {
		this.qtinput = qtinput;
		istream = qtinput.is;
		filelength = qtinput.length;
		status = qtinput.status;
		// stitle is static, so every converter shares it and the most recently constructed one
		// sets it.
		stitle = title;
		this.title = title; 

	}
	public StatementSummary Convert(QTWriter writer, IntCallback callback) {
		// This base version converts nothing: it ignores writer and callback and returns a summary
		// built from 0.
		return (new StatementSummary(0));
	}

	public int getInt(String istring) {
		int value;

		try {
			// Surrounding whitespace is trimmed, and text that is not a whole int, such as "12.5"
			// or "", yields 0.
			value = Integer.parseInt(istring.trim());
		} catch (NumberFormatException e) {
			value = 0;
		}
		return (value);
	}
	public double getDouble(String istring) {
		return MoneyParser.parseAmount(istring);
	}
	public double getDouble0(String istring) {
		return MoneyParser.parseAmountOrZero(istring);
	}
	public String log(String message) {
		return qtinput.log(message);
	}
	public String loga(String message) {
		return qtinput.loga(message);
	}
	public boolean isLog() {
		return qtinput.isLog();
	}
	public void endwrites(int max200, QTWriter writer) {
		endwrites(PrefsHelper.NEWLINE_CODE, max200, writer);
	}
	/**
	 * writer.endwrites runs only when TO_UNTIL finds no match in title. The two-argument form
	 * passes PrefsHelper.NEWLINE_CODE as eor.
	 */
	public void endwrites(int eor, int max200, QTWriter writer) {
		Matcher tu_m = TO_UNTIL.matcher(title);
		if (!tu_m.find())
			writer.endwrites(eor, max200);
	}
	/*
	 *	Spreadsheet style column name: A..Z, then AA, AB, ...
	 */
	public String colName(int index) {
		// A negative index gives "". Examples: 0 gives "A" and 25 gives "Z"; for 27, 27/26-1 = 0
		// gives "A" and 27%26 = 1 gives "B", so the result is "AB".
		String retval = "";
		if (index >= 0) {
			if (index >= 26) {
				int letterno = (index/26)-1;
				retval += letters[letterno];
			}
			int letterno = index % 26;
			retval += letters[letterno];
		}
		return retval;
	}

	public int colNumber(String s) {
		// Only single letters are recognised, ignoring case: "c" gives 2, while "AA" or "" returns
		// -1.
		for (int i = 0; i < letters.length; i++) {
			if (letters[i].equals(s.toUpperCase())) {
				return i;
			}
		}
		return -1;
	}
	
}
