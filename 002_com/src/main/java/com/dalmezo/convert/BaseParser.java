/*
 * Parser base that takes its input stream, file length and log from a StatementSource when it is
 * built, and shares amount regexes that the static block builds once for all subclasses.
 * Subclasses call report to make an exporter flag its current section when a category passes a
 * limit, except when the source text matches shortCodePattern. translate and localize pass keys
 * straight to the settings object.
 */
package com.dalmezo.convert;

import com.dalmezo.convert.account.SettingsStore;
import com.dalmezo.convert.util.ProgressCallback;
import com.dalmezo.convert.util.Statement;
import com.dalmezo.convert.util.StatementSource;
import com.dalmezo.convert.util.Codes;
import com.dalmezo.util.StatusListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseParser {
    public String source;
    long fileSize;
    InputStream input;
    StatusListener log;
    ArrayList entries;
    public static int SHORT_LENGTH = 8;
    public static int LONG_LENGTH = 14;
    protected boolean wantsHeader = true;
    protected boolean skipBlank;
    int lineNumber;
    StatementSource settings;
    /**
     * currencyPrefix adds "$" in front of these signs: amountRegex uses the full prefix in its
     * leading character class, while commaAmountRegex uses only currencySymbols.
     */
    private static String currencySymbols = "\u0080\u00a3\u00a4\u00a5";
    private static String currencyPrefix = "$" + currencySymbols;
    public Pattern shortCodePattern = Pattern.compile("\\b[i-u]{2,5} ");
    public Pattern sixLetterPattern = Pattern.compile("\\b[e-o]{6} ");
    public static String amountRegex;
    public static String plainAmountRegex;
    public static String leadingDigitAmountRegex;
    public static String bracketAmountRegex;
    public static String commaAmountRegex;
    public static Pattern plainAmountPattern;
    public static Pattern commaAmountPattern;

    public BaseParser(StatementSource settings, String source) {
        // entries starts as null on this path.
        this(settings, source, null);
    }

    public BaseParser(StatementSource settings, String source, ArrayList entries) {
        // settings must be non-null, because the next three lines read its stream, length and log
        // once, so later reassignment of those fields on settings is not seen here.
        this.settings = settings;
        input = settings.stream;
        fileSize = settings.length;
        log = settings.log;
        this.source = source;
        this.entries = entries;
    }

    public ArrayList newEntryList(BaseExporter target, ProgressCallback progress) {
        // Ignores target and progress and returns a fresh EntryList, which already holds one
        // Statement(0), so a caller never gets an empty list.
        return new EntryList(this);
    }

	public static int parseIntSafe(String text) {
        // text must be non-null, since trim is called before the try. Surrounding spaces are
        // allowed, so " 42 " gives 42. Any text that is not an integer gives 0, the same result as
        // "0".
        try {
            return Integer.parseInt(text.trim());
        }
        catch (NumberFormatException ex) {
            return 0;
        }
    }

    public final String translate(String key) {
        return settings.println(key);
    }

    public final String localize(String key) {
        return settings.print(key);
    }

    public final void report(int category, BaseExporter exporter) {
        // The limit is SettingsStore.pageSize. For example, with a limit of 50 and category 51,
        // the exporter sets disabled.
        this.reportIfMatches(SettingsStore.pageSize, category, exporter);
    }

    /**
     * The same check with the limit given by the caller (the CSV reader quotes the per-product
     * trial limit).
     */
    protected final void report(int category, BaseExporter exporter, int limit) {
        // The limit goes in as cat1 and the category as cat2, so the exporter flags only when the
        // category is greater than the limit.
        this.reportIfMatches(limit, category, exporter);
    }

    // Sources matching the short code pattern are never flagged.
    private void reportIfMatches(int cat1, int cat2, BaseExporter exporter) {
        // source must be non-null. find looks for a match anywhere in the text, not only at the
        // start.
        Matcher m = this.shortCodePattern.matcher(this.source);
        if (!m.find()) {
            // The flag set here lasts only until the exporter's finishTransactions recomputes
            // disabled.
            exporter.flagIfOutOfOrder(cat1, cat2);
        }
    }

    /** The currency signs an amount may carry besides "$". */
    public static String getCurrencySymbols() {
        return currencySymbols;
    }

    public static String formatCode(int category) {
        return Codes.format(category);
    }

    public static int lookupCode(String text) {
        return Codes.lookup(text);
    }

    public static ArrayList singleEntry(int entryType, String value) {
        // Wraps one new Statement in a new single-element list. For example, singleEntry(2, "x")
        // gives a list of size 1.
        Statement item = new Statement(entryType, value);
        ArrayList result = new ArrayList();
        result.add(item);
        return result;
    }

    static {
        Pattern.compile("\\b([o-u]{2} ){2}\\d{1,3} ");
        // An amount has up to three leading sign, bracket, space or currency characters, then
        // digits grouped in threes by dot, comma, apostrophe or space (or digits without
        // grouping), then a dot or comma and exactly two decimals, with an optional trailing sign
        // or ')'.
        amountRegex = "[" + currencyPrefix + "\\-+( ]{0,3} ?(\\d{1,3}([\\.,' ]\\d{3})*|(\\d*))([\\.,]\\d{2}[-+)]?)";
        plainAmountRegex =  "[$\u00a3\\-+( ]{0,3} ?(\\d{1,3}([\\.,' ]\\d{3})*|(\\d*))(\\.\\d{2}[-+)]?)";
        // Unlike the plain form, the first digit must be 1-9 and any non-digit may separate the
        // two decimals.
        leadingDigitAmountRegex =  "[$\u00a3\\-+( ]{0,3} ?([1-9]\\d{0,2}([\\.,' ]\\d{3})*|(\\d*))([\\D]\\d{2}[-+)]?)";
        // Matches comma-grouped numbers with optional cents, three or more bare digits, or digits
        // with two decimals, optionally inside brackets or after a minus, as in "(1,234.56)".
        bracketAmountRegex =  "[-(]?((\\d{1,3}(,\\d{3}){1,}\\.?(\\d\\d)?)|(\\d{3,}\\.?)|(\\d{1,}\\.\\d{2}))\\)?";
        commaAmountRegex =  "[" + currencySymbols + "\\-+?( ]{0,3} ?(\\d{1,3}([\\.' ]\\d{3})*|(\\d*))(\\,\\d{2}[-+)]?[\u0080\u00a4\u00a5E]?)";
        String regexUsdFront = ".*[" + currencyPrefix + "] *$";
        Pattern.compile("^" + plainAmountRegex + "$");
        // The ^ and $ anchors make the whole string the amount, so "12.50" matches but "12.50 fee"
        // does not.
        plainAmountPattern = Pattern.compile("^" +  plainAmountRegex + "$");
        // Needs a comma before the decimals. For example, "1.234,56" matches as "1", then ".234",
        // then ",56".
        commaAmountPattern = Pattern.compile("^" +  commaAmountRegex + "$");
    }
}
