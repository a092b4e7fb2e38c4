/*
 * Base for statement parsers. The constructor copies the input stream, length and log out of a
 * SourceFile, and static regexes recognise amounts that use a dot or a comma as decimal separator.
 * The default parse ignores its arguments and returns a list holding one summary built from 0.
 */
package com.dalmezo.convert;

import com.dalmezo.convert.currency.ReportContext;
import com.dalmezo.convert.currency.SourceFile;
import com.dalmezo.convert.currency.StatementSummary;
import com.dalmezo.util.CodeNames;
import com.dalmezo.util.ConversionLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

public abstract class BaseParser {
	public String label;
	long position;
	InputStream input;
	private ConversionLog log;
	ArrayList lines;
	public static int dateWidth = 8;
	public static int amountWidth = 14;
	protected boolean enabled = true;
	int lineIndex;
	SourceFile context;
	/**
	 * Matches a word start, then two to five letters from i through u, then a space.
	 */
	public static final Pattern shortTokenPattern = Pattern.compile("\\b[i-u]{2,5} ");
	public static String amountPattern;
	private static String dotAmountPattern;
	private static String commaAmountPattern;
	public static Pattern dotAmount;
	public static Pattern commaAmount;

	static {
		Pattern.compile("\\b[e-o]{6} ");
		Pattern.compile("\\b([o-u]{2} ){2}\\d{1,3} ");
		// An optional sign or opening parenthesis, an optional currency group sym, then group val:
		// digits with optional thousands groups and exactly two decimals. For example, "$1,234.56"
		// gives sym "$" and val "1,234.56".
		amountPattern = "[-+(]? ?(?<sym>S\\$|HKD|[$\u0080\u20ac\u00a3\u00a4\u00a5])? ?[-+(]? ?(?<val>(\\d{1,3}([.,' ]\\d{3})*|(\\d*))([.,]\\d{2})) ?[-+)]?";
		dotAmountPattern = "[-+(]? ?(?<sym>S\\$|HKD|[$\u0080\u20ac\u00a3\u00a4\u00a5])? ?[-+(]? ?(?<val>(\\d{1,3}([.,' ]\\d{3})*|(\\d*))([.]\\d{2})) ?[-+)]?";
		// Comma-decimal variant in which $ is not a sym choice but one trailing currency character
		// may follow; "-1.234,56" gives val "1.234,56".
		commaAmountPattern = "[-+(]? ?(?<sym>S\\$|HKD|[\u0080\u20ac\u00a3\u00a4\u00a5])? ?[-+(]? ?(?<val>(\\d{1,3}([.,' ]\\d{3})*|(\\d*))([,]\\d{2})) ?[-+)]?[\u0080\u20ac\u00a3\u00a4\u00a5]? ?[-+)]?";
		dotAmount = Pattern.compile("^" + dotAmountPattern + "$");
		commaAmount = Pattern.compile("^" + commaAmountPattern + "$");
		Pattern.compile("^[-(]?(?<sym>S\\$|HKD|[$\u0080\u20ac\u00a3\u00a4\u00a5])");
	}

	public BaseParser(SourceFile result, String message, ArrayList categories) {
		this.context = result;
		this.input = result.input;
		this.position = result.length;
		this.log = result.listener;
		this.label = message;
		this.lines = categories;
	}

	public ArrayList parse(BaseWriter writer, ReportContext reportContext) {
		return new ParsedEntries(this);
	}

	/**
	 * Trims the text, then parses it; " 42 " yields 42, while "4.2" or "abc" yields 0.
	 */
	public static int toInt(String text) {
		int result;
		try {
			result = Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			result = 0;
		}
		return result;
	}

	public static String codeName(int code) {
		return CodeNames.nameOf(code);
	}

	public static ArrayList singleSummary(int code, String text) {
		StatementSummary s = new StatementSummary(code, text);
		ArrayList result = new ArrayList();
		result.add(s);
		return result;
	}
}
