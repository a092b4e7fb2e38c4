/*
 * Maps a free-form CSV column header to one of a fixed set of lowercase field labels using regular
 * expressions. normalizeHeader lowercases the header, drops a leading "transaction " prefix, then
 * tries each ColumnMatcherList entry in order and returns the first label whose pattern occurs
 * anywhere in the text; unmatched headers come back lowercased and stripped. The public patterns
 * are compiled once at class load and are read by static reference, as ColumnMatcherList does.
 */
package com.dalmezo.convert.currency;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HeaderMatcher {
	public static Pattern memoPattern = Pattern
			.compile("\\b(memo|comment|item\\s*title)\\b");
	public static Pattern datePattern = Pattern.compile("(date\\b|posted|^created)");
	public static Pattern typePattern = Pattern.compile("^type");
	public static Pattern tagPattern = Pattern.compile("^tag$");
	public static Pattern referenceIdPattern = Pattern
			.compile("\\b(reference\\s*id|reference number|transaction\\s*id|fitid)\\b");
	public static Pattern securityNamePattern = Pattern
			.compile("(stock|security)\\s*name");
	public static Pattern actionPattern = Pattern.compile("action|activity");
	public static Pattern transferPattern = Pattern.compile("^transfer");
	public static Pattern categoryPattern = Pattern.compile("^(category|account)");
	public static Pattern memoAddOnPattern = Pattern.compile("\\bmemo\\s*add[-| ]*on\\b");
	public static Pattern descriptionPattern = Pattern.compile("\\b(description|descr|address)\\b");
	/**
	 * Besides the words, a bare "+" anywhere in the header counts as credits, and in the debits
	 * pattern a bare "-" counts as debits; the credits entry is tried first, so "Credit/Debit"
	 * becomes credits.
	 */
	public static Pattern creditsPattern = Pattern.compile("\\b(credit|deposit|payment|paid in|return|addition|cr)(s?)[ .-]*(?!type)\\b|\\+");
	public static Pattern debitsPattern = Pattern.compile("\\b(debit|withdrawal|charge|paid out|purchase|subtraction|db|dr)(s?)\\b|-");
	public static Pattern amountPattern = Pattern.compile("\\b(total|^amount|net|basis|settlement\\s*amount|converted\\s*amount|deposited)\\b");
	public static Pattern grossPattern  = Pattern.compile("\\b(gross|gross\\s*amount|collected|gross\\s*receipts)\\b");
	public static Pattern feePattern    = Pattern.compile("\\b(transaction\\s*fee|fee|fees)\\b");
	public static Pattern refundPattern = Pattern.compile("\\b(refund)\\b");
	public static Pattern commissionPattern = Pattern.compile("\\b(commission|fees)\\b");
	public static Pattern balancePattern = Pattern.compile("\\b(balance|running)\\b");
	public static Pattern symbolPattern = Pattern.compile("\\b(symbol|security|stock)\\b");
	public static Pattern quantityPattern = Pattern.compile("\\b(units|quantity|shares|qty)\\b");
	public static Pattern pricePattern = Pattern.compile("\\b(price|quote)\\b");
	public static Pattern clearedPattern = Pattern.compile("\\b(cleared|clr)\\b");
	public static Pattern payeePattern = Pattern.compile("\\b(payee|name|merchant|from\\b.*\\bto|customer|vendor)\\b");
	public static Pattern payeeMemoPattern = Pattern.compile("\\bpayee\\s+.*memo\\b");
	public static Pattern origPayeePattern = Pattern.compile("\\borigpayee\\b");
	/**
	 * The lookbehind rejects "phone number" and the lookahead rejects a number followed by "txn".
	 */
	public static Pattern numberPattern = Pattern.compile("\\b(?<!phone )(number|reference|num|numb|no\\.)(?!\\s+txn)\\b");
	public static Pattern abbreviationPattern = Pattern.compile("\\b(abbrev|abbreviation)\\b");
	public static Pattern ratingPattern = Pattern.compile("\\brating\\b");
	public static Pattern failedPattern = Pattern.compile("\\bfailed\\b");
	public static Pattern lineOfCreditPattern = Pattern.compile("\\b(line\\s*of\\s*credit|credit\\s*line)\\b");
	public static Pattern checkNumberPattern = Pattern.compile("\\b(check *#|check *no|check *num.*|number)\\b");
	public static Pattern referenceNumberPattern = Pattern.compile("\\b(ref *#|ref *no|ref *num.*|reference *#|reference *no|reference *num.*)\\b");
	public static Pattern depositWithdrawPattern = Pattern.compile("\\b(deposit|withdraw.*)\\b");
	public static Pattern splitPattern = Pattern.compile("^split<.+>");
	/**
	 * Declared after the patterns, so static initialisation has already compiled every pattern the
	 * ColumnMatcherList constructor reads; placed above them it would store nulls.
	 */
	private static List matchers = new ColumnMatcherList();

	public static String normalizeHeader(String column) {
		String input = column.toLowerCase();

		// Example: "Transaction Date" becomes "date" and then matches the date pattern; the 12
		// characters cut are exactly "transaction ".
		if (input.startsWith("transaction ")) {
			input = input.substring(12);
		}
		Iterator iter = matchers.iterator();
		while (iter.hasNext()) {
			ColumnPattern colPat = (ColumnPattern) iter.next();
			Matcher matcher = colPat.pattern.matcher(input);
			if (matcher.find()) {
				return colPat.label;
			}
		}
		return input;
	}
}
