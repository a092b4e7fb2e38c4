/*
 * Turns a column title into one of a fixed set of canonical column names. The public patterns are
 * matched against the lowercased title, and ColumnRuleList pairs many of them with a canonical
 * name in a fixed priority order. canonicalHeader walks that list and returns the name of the
 * first rule whose pattern occurs anywhere in the title. If no rule matches, it returns the
 * lowercased title itself.
 */
package com.dalmezo.convert.core;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Maps column headings to the kind of data that appears in those columns.
 */
public final class ColumnHeaders {
    /**
     * Regular expressions matched against lowercased column titles.
     */
    public static Pattern memoPattern                =Pattern.compile("\\b(memo|comment|item\\s*title)\\b");
    /**
     * Patterns are searched with find(), so an unanchored alternative matches inside a longer
     * title: "posted" matches both "date posted" and "unposted", while "created" counts only at
     * the start.
     */
    public static Pattern datePattern                =Pattern.compile("(date\\b|posted|^created)");
    public static Pattern typePattern                =Pattern.compile("^type");
    public static Pattern tagPattern                =Pattern.compile("^tag$");
    public static Pattern transactionIdPattern      =Pattern.compile("\\b(reference\\s*id|reference number|transaction\\s*id|fitid)\\b");
    public static Pattern securityNamePattern       =Pattern.compile("(stock|security)\\s*name");
    public static Pattern actionPattern              =Pattern.compile("action|activity");
    public static Pattern transferPattern            =Pattern.compile("^transfer");
    public static Pattern categoryPattern            =Pattern.compile("^(category|account)");
    public static Pattern memoAddOnPattern          =Pattern.compile("\\bmemo\\s*add[-| ]*on\\b");
    public static Pattern descriptionPattern        =Pattern.compile("\\b(description|descr|address)\\b");
    /**
     * The trailing \+ alternative sends any title that contains a plus sign to the credits rule.
     * The debit pattern does the same with any hyphen, so "e-mail" becomes "debits" when no
     * earlier rule claims it.
     */
    public static Pattern creditPattern              =Pattern.compile("\\b(credit|deposit|payment|paid in|return|addition|cr)(s?)[ .-]*(?!type)\\b|\\+");
    public static Pattern debitPattern               =Pattern.compile("\\b(debit|withdrawal|charge|paid out|purchase|subtraction|db|dr)(s?)\\b|-");
    /**
     * "amount" is anchored to the start, so "amount" and "amount (usd)" qualify here but "debit
     * amount" does not; the debits rule later catches that title.
     */
    public static Pattern amountPattern              =Pattern.compile("\\b(total|^amount|net|basis|settlement\\s*amount|converted\\s*amount|deposited)\\b");
    public static Pattern grossAmountPattern        =Pattern.compile("\\b(gross|gross\\s*amount|collected|gross\\s*receipts)\\b");
    public static Pattern feePattern                 =Pattern.compile("\\b(transaction\\s*fee|fee|fees)\\b");
    public static Pattern refundPattern              =Pattern.compile("\\b(refund)\\b");
    public static Pattern commissionPattern          =Pattern.compile("\\b(commission|fees)\\b");
    public static Pattern balancePattern              =Pattern.compile("\\b(balance|running)\\b");
    public static Pattern symbolPattern              =Pattern.compile("\\b(symbol|security|stock)\\b");
    public static Pattern quantityPattern            =Pattern.compile("\\b(units|quantity|shares|qty)\\b");
    public static Pattern pricePattern               =Pattern.compile("\\b(price|quote)\\b");
    public static Pattern clearedPattern             =Pattern.compile("\\b(cleared|clr)\\b");
    public static Pattern payeePattern               =Pattern.compile("\\b(payee|name|merchant|from\\b.*\\bto|customer|vendor)\\b");
    public static Pattern payeeAndMemoPattern        =Pattern.compile("\\bpayee\\s+.*memo\\b");
    public static Pattern origPayeePattern           =Pattern.compile("\\borigpayee\\b");
    public static Pattern numberPattern              =Pattern.compile("\\b(?<!phone )(number|reference|num|numb|no\\.)(?!\\s+txn)\\b");
    public static Pattern abbreviationPattern        =Pattern.compile("\\b(abbrev|abbreviation)\\b");
    public static Pattern ratingPattern              =Pattern.compile("\\brating\\b");
    public static Pattern failedPattern              =Pattern.compile("\\bfailed\\b");
    public static Pattern lineOfCreditPattern        =Pattern.compile("\\b(line\\s*of\\s*credit|credit\\s*line)\\b");
    public static Pattern splitPattern              =Pattern.compile("^split<.+>");
    public static Pattern checkNumberPattern        =Pattern.compile("\\b(check *#|check *no|check *num.*|number)\\b");
    public static Pattern referenceNumberPattern        =Pattern.compile("\\b(ref *#|ref *no|ref *num.*|reference *#|reference *no|reference *num.*)\\b");
    public static Pattern depositWithdrawPattern     =Pattern.compile("\\b(deposit|withdraw.*)\\b");

    /**
     * These are the header names returned by the credit and debit rules; ColumnRuleList reads
     * these fields when it builds its list instead of repeating the literals.
     */
    public static String creditsLabel= "credits";
    public static String debitsLabel= "debits";

    /**
     * Built once when the class is initialized, it holds HeaderRule entries whose order sets match
     * priority.
     */
    private static List rules =new ColumnRuleList();

    /**
     * normalize a column header
     * @param s the header text
     * @return the canonical column name for those header names that match any
     * of the patterns, otherwise the lowercased header
     */
    public static String canonicalHeader(String s) {
        // A null header throws NullPointerException here; an empty one matches no rule and comes
        // back as the empty string.
        s=s.toLowerCase();

        // a leading "transaction " is dropped before matching
        if (s.startsWith("transaction ")) {
            // 12 is the length of "transaction ", so "Transaction Date" is reduced to "date"
            // before matching and then maps to the date rule.
            s=s.substring(12);
        }

        // check all rules to see if this matches
        for (Iterator i=ColumnHeaders.rules.iterator(); i.hasNext(); ) {
            HeaderRule rule=(HeaderRule)i.next();
            Matcher m=rule.pattern.matcher(s);

            // find() accepts a match at any position, so only the anchors inside each pattern
            // limit where it may occur; the first hit ends the search.
            if (m.find()) {
                return rule.header;
            }
        }

        // didn't match any patterns, so returned modified original
        return s;
    }
}
