/*
 * Holds the options for reading statements: section-title patterns, OCR and page options,
 * date-reading flags and account details. loadFrom and saveTo map most fields to named preference
 * keys. compiledCopy turns the entered titles and removal strings into anchored lowercase regexes
 * on a copy, leaving this instance as entered. clone and compiledCopy both start from a
 * field-by-field copy, so lists and other objects stay shared.
 */
package com.dalmezo.convert.dates;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import com.dalmezo.util.DateValue;
import com.dalmezo.util.PreferenceStore;

public final class ParserSettings
    implements Serializable, Cloneable
{
    private String currencySymbol;
    public boolean pdfNeedAlphas;
    public String checksPattern;
    public String creditsPattern;
    public boolean debugMode;
    public String balancesPattern;
    public String endPattern;
    public String chargesPattern;
    public String checksAltPattern;
    public String positionsPattern;
    public String transPattern;
    public String totalPattern;
    public String otherPattern;
    public String startPattern;
    public String debitsPattern;
    public boolean readUsDates;
    private String separator;
    private int pdfDigits;
    public int pdfYear;
    /**
     * The three Float settings are unboxed by saveTo, so they must not be null when saving.
     */
    public Float checksThreshold;
    public Float pageWidth;
    public Float ocrAspect;
    public int ocrBlur;
    /**
     * Always ten slots, matched to keys pdfremove1 to pdfremove10; entries stay null until
     * loadFrom fills them.
     */
    public String removePatterns[];
    public String accountType;
    public int docType;
    public int statementSeq;
    public int accountSeq;
    public String accountNo;
    public boolean doOcr;
    /**
     * firstIndex and secondIndex are one-based here; compiledCopy stores them minus one.
     */
    public int firstIndex;
    public int secondIndex;
    private String bankId;
    private String fid;
    public int pageOffset;
    /**
     * Declared transient, so serialization skips it.
     */
    public transient DateValue date;
    public List pages;
    public boolean skipLines;
    public boolean trimLines;
    public boolean skipBlankLines;
    public String note;
    public String language;
    public boolean fixedCols;
    public boolean oneCurrencyCol;
    public boolean noSepDates;
    public List includeList;
    public int pageStep;
    public ConvertOptions ocrOptions;
    public boolean splitPages;
    public boolean locked;
    public boolean multiline;
    private File file;
    public boolean combineLines;
    /** Section titles may be smaller than the body font by up to the size tolerance. */
    public boolean relaxedFontMatch;
    /** Look for a checks table on credit card statements too. */
    public boolean checksOnCards;
    /** Never look for a checks table. */
    public boolean noChecks;
    /** Set by the settings wizard's sign page. */
    public boolean reverseSigns;

    /**
     * Sets the fresh defaults: US date reading on, pages stepped by one from offset zero, sequence
     * numbers at 1, and the three Float settings at 0 so that saveTo can unbox them.
     */
    public ParserSettings()
    {
        checksThreshold = Float.valueOf(0.0F);
        pageWidth = Float.valueOf(0.0F);
        ocrAspect = Float.valueOf(0.0F);
        pdfNeedAlphas = true;
        doOcr = false;
        readUsDates = true;
        pageOffset = 0;
        pageStep = 1;
        file = null;
        statementSeq = 1;
        accountSeq = 1;
        language = "";
        skipLines = false;
        trimLines = false;
        skipBlankLines = false;
        accountType = "";
        note = "";
        multiline = false;
        splitPages = false;
        combineLines = false;
        // Ten null slots; compiledCopy maps null entries to "z_y_x", while saveTo writes them as
        // they are.
        removePatterns = new String[10];
    }

    /**
     * Object.clone copies fields one by one, so arrays and lists are shared with this instance.
     * Because the class implements Cloneable, the catch branch and the null return are not
     * reached.
     */
    private ParserSettings shallowCopy()
    {
        try
        {
            return (ParserSettings)super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Any section pattern that is null or shorter than five characters becomes "z_y_x". Otherwise
     * it is anchored with ^ and passed through toSearchPattern, so "Deposits  (ACH)" becomes
     * "^deposits \(ach\).*".
     */
    public final ParserSettings compiledCopy()
    {
        ParserSettings copy;
        (copy = shallowCopy()).checksPattern = checksPattern == null || checksPattern.length() < 5 ? "z_y_x" : (new StringBuilder("^")).append(toSearchPattern(checksPattern)).toString();
        copy.creditsPattern = creditsPattern == null || creditsPattern.length() < 5 ? "z_y_x" : (new StringBuilder("^")).append(toSearchPattern(creditsPattern)).toString();
        copy.debitsPattern = debitsPattern == null || debitsPattern.length() < 5 ? "z_y_x" : (new StringBuilder("^")).append(toSearchPattern(debitsPattern)).toString();
        copy.chargesPattern = chargesPattern == null || chargesPattern.length() < 5 ? "z_y_x" : (new StringBuilder("^")).append(toSearchPattern(chargesPattern)).toString();
        copy.transPattern = transPattern == null || transPattern.length() < 5 ? "z_y_x" : (new StringBuilder("^")).append(toSearchPattern(transPattern)).toString();
        copy.balancesPattern = balancesPattern == null || balancesPattern.length() < 5 ? "z_y_x" : (new StringBuilder("^")).append(toSearchPattern(balancesPattern)).toString();
        copy.positionsPattern = positionsPattern == null || positionsPattern.length() < 5 ? "z_y_x" : (new StringBuilder("^")).append(toSearchPattern(positionsPattern)).toString();
        copy.checksAltPattern = checksAltPattern == null || checksAltPattern.length() < 5 ? "z_y_x" : (new StringBuilder("^")).append(toSearchPattern(checksAltPattern)).toString();
        copy.totalPattern = totalPattern == null || totalPattern.length() < 5 ? "z_y_x" : (new StringBuilder("^")).append(toSearchPattern(totalPattern)).toString();
        copy.otherPattern = otherPattern == null || otherPattern.length() < 5 ? "z_y_x" : (new StringBuilder("^")).append(toSearchPattern(otherPattern)).toString();
        copy.startPattern = startPattern == null || startPattern.length() < 5 ? "z_y_x" : (new StringBuilder("^")).append(toSearchPattern(startPattern)).toString();
        copy.endPattern = endPattern == null || endPattern.length() < 5 ? "z_y_x" : (new StringBuilder("^")).append(toSearchPattern(endPattern)).toString();
        // Turns one-based indexes into zero-based ones: 1 becomes 0, and an unset 0 becomes -1.
        copy.firstIndex = firstIndex - 1;
        copy.secondIndex = secondIndex - 1;
        // the shallow copy shares the array with this instance, so the copy gets its own
        copy.removePatterns = new String[10];
        // Only null or empty removal strings become "z_y_x". The rest are lowercased, anchored and
        // have each pair of spaces replaced by one, with no escaping, accent stripping or trailing
        // ".*". Three spaces therefore still leave two.
        for(int i = 0; i < 10; i++)
            copy.removePatterns[i] = removePatterns[i] == null || removePatterns[i].length() <= 0 ? "z_y_x" : (new StringBuilder("^")).append(removePatterns[i].toLowerCase().replaceAll("  ", " ")).toString();

        return copy;
    }

    /**
     * Lowercases, collapses runs of spaces, escapes parentheses, appends ".*" and strips accents
     * last, e.g. "Débits (USD)" gives "debits \(usd\).*".
     */
    private static String toSearchPattern(String s)
    {
        String source = s;
        return StringUtils.stripAccents((new StringBuilder(String.valueOf(source.toLowerCase().replaceAll("( )+", " ").replaceAll("\\(", "\\\\(")
            .replaceAll("\\)", "\\\\)")))).append(".*").toString());
    }

    /**
     * Reads back the same keys saveTo writes. removePatterns is filled in place, so a clone made
     * earlier sees the new strings. relaxedFontMatch, checksOnCards, noChecks and reverseSigns are
     * not touched here or in saveTo.
     */
    public final void loadFrom(PreferenceStore prefs)
    {
        checksPattern = prefs.getString("pdfcheckspattern", "");
        creditsPattern = prefs.getString("pdfcredits", "");
        debitsPattern = prefs.getString("pdfdebits", "");
        chargesPattern = prefs.getString("pdfcharges", "");
        transPattern = prefs.getString("pdftrans", "");
        balancesPattern = prefs.getString("pdfbalances", "");
        positionsPattern = prefs.getString("pdfpositions", "");
        checksAltPattern = prefs.getString("pdfchecksalt", "");
        totalPattern = prefs.getString("pdftotal", "");
        otherPattern = prefs.getString("pdfother", "");
        startPattern = prefs.getString("pdfstart", "");
        endPattern = prefs.getString("pdfend", "");
        separator = prefs.getString("pdfseparator", "");
        currencySymbol = prefs.getString("pdfsymbol", "");
        checksThreshold = Float.valueOf(prefs.getFloat("pdfchecks", 0.0F));
        ocrAspect = Float.valueOf(prefs.getFloat("ocraspect", 0.0F));
        ocrBlur = prefs.getInt("ocrblur", 0);
        pdfDigits = prefs.getInt("pdfdigits", 2);
        pdfYear = prefs.getInt("pdfyear", 0);
        for(int i = 0; i < 10; i++)
            removePatterns[i] = prefs.getString((new StringBuilder("pdfremove")).append(i + 1).toString(), "");

        readUsDates = prefs.getBoolean("readusdates", true);
        pdfNeedAlphas = prefs.getBoolean("pdfneedalphas", true);
        noSepDates = prefs.getBoolean("nosepdates", false);
        oneCurrencyCol = prefs.getBoolean("onecurrencycol", false);
        doOcr = prefs.getBoolean("doocr", false);
        pageWidth = Float.valueOf(prefs.getFloat("pagewidth", 0.0F));
        // A missing account type falls back to "CCard" here, unlike the constructor's empty
        // default.
        accountType = prefs.getString("AccountType", "CCard");
        docType = prefs.getInt("doctype", 0);
        fixedCols = prefs.getBoolean("fixedcols", false);
        accountSeq = prefs.getInt("accountseq", 1);
        statementSeq = prefs.getInt("statementseq", 1);
        accountNo = prefs.getString("accountno", "");
        bankId = prefs.getString("pdfbankid", "");
        fid = prefs.getString("pdffid", "");
        language = prefs.getString("language", "");
        combineLines = prefs.getBoolean("combinelines", false);
    }

    /**
     * On a compiledCopy this would store the compiled "^...", ".*" and "z_y_x" forms instead of
     * the entered titles.
     */
    public final void saveTo(PreferenceStore prefs)
    {
        prefs.putString("pdfcheckspattern", checksPattern);
        prefs.putString("pdfcredits", creditsPattern);
        prefs.putString("pdfdebits", debitsPattern);
        prefs.putString("pdfcharges", chargesPattern);
        prefs.putString("pdftrans", transPattern);
        prefs.putString("pdfbalances", balancesPattern);
        prefs.putString("pdfpositions", positionsPattern);
        prefs.putString("pdfchecksalt", checksAltPattern);
        prefs.putString("pdftotal", totalPattern);
        prefs.putString("pdfother", otherPattern);
        prefs.putString("pdfstart", startPattern);
        prefs.putString("pdfend", endPattern);
        prefs.putString("pdfseparator", separator);
        prefs.putString("pdfsymbol", currencySymbol);
        prefs.putFloat("pdfchecks", checksThreshold.floatValue());
        prefs.putFloat("ocraspect", ocrAspect.floatValue());
        prefs.putInt("ocrblur", ocrBlur);
        prefs.putInt("pdfdigits", pdfDigits);
        prefs.putInt("pdfyear", pdfYear);
        prefs.putBoolean("nosepdates", noSepDates);
        prefs.putBoolean("onecurrencycol", oneCurrencyCol);
        prefs.putBoolean("doocr", doOcr);
        prefs.putFloat("pagewidth", pageWidth.floatValue());
        for(int i = 0; i < 10; i++)
            prefs.putString((new StringBuilder("pdfremove")).append(i + 1).toString(), removePatterns[i]);

        prefs.putBoolean("pdfneedalphas", pdfNeedAlphas);
        prefs.putBoolean("readusdates", readUsDates);
        // Account types of zero or one character are not written, so the stored value keeps its
        // earlier setting.
        if(accountType != null && accountType.length() > 1)
            prefs.putString("AccountType", accountType);
        prefs.putInt("doctype", docType);
        prefs.putBoolean("fixedcols", fixedCols);
        prefs.putInt("accountseq", accountSeq);
        prefs.putInt("statementseq", statementSeq);
        prefs.putString("accountno", accountNo);
        prefs.putString("pdfbankid", bankId);
        prefs.putString("pdffid", fid);
        prefs.putString("language", language);
        prefs.putBoolean("combinelines", combineLines);
    }

    public final String getAccountType()
    {
        return accountType;
    }

    public final String getLanguage()
    {
        // Returns an empty string for a null language.
        return language != null ? language : "";
    }

    /**
     * Shallow like shallowCopy: the copy shares removePatterns, pages, includeList and ocrOptions,
     * whereas compiledCopy gives its copy its own removePatterns.
     */
    @Override
    public final Object clone()
    {
        return shallowCopy();
    }
}
