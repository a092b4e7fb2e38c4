/*
 * Recognizes dates in short text cells by trying an ordered list of anchored regexes, then
 * rewrites the matched text into a dash-separated form for com.dalmezo.util.DateParser.parseDate.
 * The constructor picks the month names by language. The US flag picks the pattern order, the
 * patterns that get a year placeholder, the patterns that drop dots and the noise list. parse,
 * findPattern and stripDateNoise then only read that state. parse and findPattern share
 * matchFirstPattern, so the first pattern in matchOrder that matches wins. Three static patterns
 * are assigned by every constructor call, so the latest instance's language decides them for all
 * instances.
 */
package com.dalmezo.convert.dates;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;

import com.dalmezo.util.DateValue;

/**
 * Picks the first pattern in matchOrder that matches a lowercased cell, rewrites the text into
 * dash-separated form, and hands it to com.dalmezo.util.DateParser.parseDate. Which patterns
 * are tried, and in what order, is fixed per instance by the constructor.
 */
final public class DateParser
{
    public String lowerMonthRegex;
    public String upperMonthRegex;
    /**
     * Matches a whole cell made of a day, a separator and a two- or four-digit year, e.g.
     * "15/2020".
     */
    public static Pattern numericDayMonthYearShort = Pattern.compile("^(([0-2]?\\d{1})|([3][0,1]{1}))([- \\/\\.]|- |\\/ | \\/)((19|20)?\\d{2})$");
    /**
     * Finds a 19xx or 20xx year as a whole word anywhere in the text, taking a closing parenthesis
     * after it.
     */
    public static Pattern standaloneYear = Pattern.compile("\\b((19|20)\\d{2})\\b\\)?");
    /**
     * Matches a cell that is only a two- or four-digit year, with one optional trailing non-word
     * character, e.g. "2020,".
     */
    public static Pattern yearOnly = Pattern.compile("^((19|20)?\\d{2})\\W?$");
    /**
     * Matches two month/day/year dates joined by a dash, with an optional leading colon, e.g.
     * "1/5/20-2/4/20".
     */
    public static Pattern isoRange = Pattern.compile("^\\:?([0]?[1-9]|[1][0-2])([- \\/\\.]|- |\\/ | \\/)(([0-2]?\\d{1})|([3][0,1]{1}))([- \\/\\.]|- |\\/ | \\/)((19|20)?\\d{2})-([0]?[1-9]|[1][0-2])([- \\/\\.]|- |\\/ | \\/)(([0-2]?\\d{1})|([3][0,1]{1}))([- \\/\\.]|- |\\/ | \\/)((19|20)?\\d{2})$");
    public String monthRegex;
    private String longMonthRegex;
    /**
     * Appended to yearless dates in parse, so "jan-5" becomes "jan-5-1200".
     */
    private static int defaultTime = 1200;
    private static String englishMonthsShort = "(Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec)\\.?";
    private static String frenchMonthsLong = "(janvier|fevrier|mars|avril|mai|juin|juillet|aout|septembre|octobre|novembre|decembre)";
    private static String englishMonthsLong = "(january|february|march|april|may|june|july|august|september|october|november|december)";
    /**
     * Lookup from accent-stripped local month abbreviations to English ones, used by parse for
     * non-English languages.
     */
    private Hashtable monthAliases;
    /**
     * Month, day, year in that order, with a space, dash, slash or dot between them, e.g.
     * "1/05/2020"; the year may have two or four digits.
     */
    private static String usNumericDate = "([0]?[1-9]|[1][0-2])([- \\/\\.]|- |\\/ | \\/)(([0-2]?\\d{1})|([3][0,1]{1}))([- \\/\\.]|- |\\/ | \\/)((19|20)?\\d{2})";
    private static String dayMonthNumericYear = "(([0-2]?\\d{1})|([3][0,1]{1}))([- \\/\\.]|- |\\/ | \\/)([0]?[1-9]|[1][0-2])([- \\/\\.]|- |\\/ | \\/)((19|20)?\\d{2})";
    private static String yearFirstDate = "((19|20)\\d{2})([- \\/\\.]|- |\\/ | \\/)([0]?[1-9]|[1][0-2])([- \\/\\.]|- |\\/ | \\/)(([0-2]?\\d{1})|([3][0,1]{1}))";
    /**
     * Month then day without a year; unlike the other fragments it accepts " - " but not a dot as
     * separator.
     */
    private static String monthDayNumeric = "([0]?[1-9]|[1][0-2])([- \\/]| - |- |\\/ | \\/)(([0-2]?\\d{1})|([3][0,1]{1}))";
    private static String dayMonthNumeric = "(([0-2]?\\d{1})|([3][0,1]{1}))([- \\/\\.]|- |\\/ | \\/)([0]?[1-9]|[1][0-2])";
    /**
     * A day with an optional English ordinal suffix, then a full English month name, e.g. "5th
     * january"; it stays English whatever the language.
     */
    private static String ordinalDayMonth = new StringBuilder("(([0-2]?\\d{1})|([3][0,1]{1}))(th|st|nd|rd)?([ \\-]| \\-)?").append(englishMonthsLong).toString();
    /**
     * The Exact patterns anchor a fragment to the whole cell and allow one trailing asterisk.
     */
    private static Pattern usNumericExact = Pattern.compile(new StringBuilder("^").append(usNumericDate).append("\\*?$").toString());
    private static Pattern dayMonthNumericYearExact = Pattern.compile(new StringBuilder("^").append(dayMonthNumericYear).append("\\*?$").toString());
    private static Pattern yearFirstExact = Pattern.compile(new StringBuilder("^").append(yearFirstDate).append("\\*?$").toString());
    /**
     * Also allows a trailing "r" in place of the asterisk.
     */
    private static Pattern monthDayNumericExact = Pattern.compile(new StringBuilder("^").append(monthDayNumeric).append("[\\*r]?$").toString());
    /**
     * Also allows a trailing dot in place of the asterisk.
     */
    private static Pattern dayMonthNumericExact = Pattern.compile(new StringBuilder("^").append(dayMonthNumeric).append("[\\*.]?$").toString());
    private static Pattern ordinalDayMonthExact = Pattern.compile(new StringBuilder("^").append(ordinalDayMonth).append("\\*?$").toString());
    /**
     * Four digits with no separator: a two-digit month, then a two-digit day, e.g. "0105".
     */
    private static Pattern compactMonthDay = Pattern.compile("^([0][1-9]|[1][0-2])(([0-2]\\d{1})|([3][0,1]{1}))\\*?$");
    /**
     * Same as the pattern above plus a two- or four-digit year, e.g. "010520".
     */
    private static Pattern compactMonthDayYear = Pattern.compile("^([0][1-9]|[1][0-2])(([0-2]\\d{1})|([3][0,1]{1}))((19|20)?\\d{2})\\*?$");
    private Pattern shortMonthDayYear;
    private Pattern dayShortMonthYear;
    private Pattern shortMonthDay;
    private Pattern dayShortMonthSep;
    private Pattern dayShortMonth;
    private Pattern longMonthDay;
    private Pattern longMonthDayYear;
    private static Pattern dayMonthSlashDay;
    private static Pattern shortMonthDaySep;
    public static Pattern longMonthDayYearEmbedded;
    /**
     * Tried front to back by matchFirstPattern; the order settles cells that several patterns
     * would accept.
     */
    private Pattern matchOrder[];
    private Pattern secondaryPatterns[];
    private String noisePatterns[];
    private boolean compactDates;
    private boolean iToJReplace;
    /**
     * ambiguousPatterns and yearAppendPatterns are tested with contains, and Pattern compares by
     * instance, so they must hold the same objects as matchOrder.
     */
    private ArrayList ambiguousPatterns;
    private ArrayList yearAppendPatterns;
    private String language;

    /**
     * A null lang keeps English, and codes other than fr, es, de, nl, pt and it keep the English
     * month names too.
     */
    public DateParser(String lang, boolean readUs, boolean compact)
    {
        monthAliases = new MonthAliases(this);
        language = "en";
        if(lang != null && lang != null)
            language = lang;
        monthRegex = englishMonthsShort;
        longMonthRegex = englishMonthsLong;
        if(language.equals("fr"))
        {
            // French abbreviations accept accented or plain letters and optional trailing letters,
            // e.g. "févr." or "fev".
            monthRegex = "(janv?\\.?|f[\u00E9e]vr?\\.?|mars?|avr\\.?|mai|juin?|juil?\\.?|ao[\u00FBu]t?|sept?\\.?|oct\\.?|nov\\.?|d[\u00E9e]c\\.?)\\.?";
            longMonthRegex = frenchMonthsLong;
        }
        if(language.equals("es"))
            monthRegex = "(Ene|Feb|Mar|Abr|May|Jun|Jul|Ago|Sep|Oct|Nov|Dic)\\.?";
        if(language.equals("de"))
            monthRegex = "(Jan|Feb|Mrz|Apr|Mai|Jun|Jul|Aug|Sep|Okt|Nov|Dez)\\.?";
        if(language.equals("nl"))
            monthRegex = "(jan|feb|mrt|apr|mei|jun|jul|aug|sep|okt|nov|dec|maa)\\.?";
        if(language.equals("pt"))
            monthRegex = "(Jan|Fev|Mar|Abr|Mai|Jun|Jul|Ago|Set|Out|Nov|Dez)\\.?";
        if(language.equals("it"))
            monthRegex = "(gen|feb|mar|apr|mag|giu|lug|ago|set|ott|nov|dic)\\.?";
        // Input is lowercased before matching, so only lowerMonthRegex goes into the patterns;
        // this is how capitalized lists such as "Mrz" or "Dez" still match.
        lowerMonthRegex = monthRegex.toLowerCase();
        upperMonthRegex = monthRegex.toUpperCase();
        // Short month, day, then a comma or separator and the year, e.g. "jan 5, 2020".
        shortMonthDayYear = Pattern.compile(new StringBuilder("^").append(lowerMonthRegex).append("([ \\-]| \\-)?(([0-2]?\\d{1})|([3][0,1]{1}))").append("(,?[- \\/])((19|20)?\\d{2})").append("\\*?$").toString());
        // Day, short month, year, with optional separators, e.g. "5 jan 2020" or "5jan20".
        dayShortMonthYear = Pattern.compile(new StringBuilder("^(([0-2]?\\d{1})|([3][0,1]{1}))([ \\-]| \\-)?").append(lowerMonthRegex).append("([ \\-]| \\-)?((19|20)?\\d{2})").append("\\*?$").toString());
        shortMonthDay = Pattern.compile(new StringBuilder("^").append(lowerMonthRegex).append("([ \\-]| \\-)?(([0-2]?\\d{1})|([3][0,1]{1}))").append("\\*?$").toString());
        shortMonthDaySep = Pattern.compile(new StringBuilder("^").append(lowerMonthRegex).append("([- \\/]| - |- |\\/ | \\/)(([0-2]?\\d{1})|([3][0,1]{1}))").append("\\*?$").toString());
        // French allows "e" or "er" after the day, e.g. "1er janv.".
        dayShortMonth = Pattern.compile(new StringBuilder("^").append(language.equals("fr") ? "(([0-2]?\\d{1})|([3][0,1]{1}))(e|er)?" : "(([0-2]?\\d{1})|([3][0,1]{1}))").append("([ \\-]| \\-)?").append(lowerMonthRegex).append("\\*?$").toString());
        dayShortMonthSep = Pattern.compile(new StringBuilder("^(([0-2]?\\d{1})|([3][0,1]{1}))([- \\/]| - |- |\\/ | \\/)").append(lowerMonthRegex).append("\\*?$").toString());
        longMonthDay = Pattern.compile(new StringBuilder("^").append(longMonthRegex).append("([ \\-]| \\-)?(([0-2]?\\d{1})|([3][0,1]{1}))(th|st|nd|rd)?").append("\\*?$").toString());
        // Ends with \W? instead of \*?, so one trailing non-word character such as "." is allowed.
        longMonthDayYear = Pattern.compile(new StringBuilder("^").append(longMonthRegex).append("([ \\-]| \\-)?(([0-2]?\\d{1})|([3][0,1]{1}))(th|st|nd|rd)?").append("(,?[- \\/])((19|20)?\\d{2})").append("\\W?$").toString());
        // Not anchored to the whole cell: word boundaries let it find a full date inside longer
        // text.
        longMonthDayYearEmbedded = Pattern.compile(new StringBuilder("\\b").append(longMonthRegex).append("([ \\-]| \\-)?(([0-2]?\\d{1})|([3][0,1]{1}))(th|st|nd|rd)?").append("(,?[- \\/])((19|20)?\\d{2})").append("\\b").toString());
        // Day, short month, slash, day, e.g. "5 jan/6".
        dayMonthSlashDay = Pattern.compile(new StringBuilder("^(([0-2]?\\d{1})|([3][0,1]{1}))([- \\/\\.]|- |\\/ | \\/)").append(lowerMonthRegex).append("/(([0-2]?\\d{1})|([3][0,1]{1}))").append("\\*?$").toString());
        // US reading tries month-first numeric forms before anything else, so "01/05/2020" matches
        // usNumericExact.
        if(readUs)
        {
            // US noise patterns need whitespace or a text edge on both sides, and that whitespace
            // is removed together with the date.
            noisePatterns = (new String[] {
                new StringBuilder("(?:^|\\s)").append(usNumericDate).append("(?:\\s|$)").toString(), new StringBuilder("(?:^|\\s)").append(yearFirstDate).append("(?:\\s|$)").toString(), new StringBuilder("(?:^|\\s)").append(monthDayNumeric).append("(?:\\s|$)").toString()
            });
            compactDates = compact;
            // Compact mode adds the separator-free forms last, so they are tried only after every
            // separated form fails.
            if(compact)
                matchOrder = (new Pattern[] {
                    usNumericExact, monthDayNumericExact, shortMonthDayYear, shortMonthDay, dayShortMonthYear, dayShortMonthSep, ordinalDayMonthExact, longMonthDay, longMonthDayYear, yearFirstExact, compactMonthDay, compactMonthDayYear
                });
            else
                matchOrder = (new Pattern[] {
                    usNumericExact, monthDayNumericExact, shortMonthDayYear, shortMonthDay, dayShortMonthYear, dayShortMonthSep, ordinalDayMonthExact, longMonthDay, longMonthDayYear, yearFirstExact
                });
            yearAppendPatterns = new ArrayList(Arrays.asList((new Pattern[] {
                monthDayNumericExact, shortMonthDay, dayShortMonthSep, ordinalDayMonthExact, longMonthDay, compactMonthDay
            })));
            // For these patterns parse drops dots. "jan. 5" then becomes
            // "jan-5" instead of "jan--5".
            ambiguousPatterns = new ArrayList(Arrays.asList((new Pattern[] {
                shortMonthDayYear, shortMonthDay, dayShortMonthYear, dayShortMonthSep
            })));
        } else
        {
            // Day-first numeric forms lead here, and dayShortMonth, whose separator is optional,
            // is tried only in this mode.
            matchOrder = (new Pattern[] {
                dayMonthNumericYearExact, dayMonthNumericExact, shortMonthDayYear, shortMonthDay, dayShortMonthYear, dayShortMonth, dayShortMonthSep, ordinalDayMonthExact, longMonthDay, longMonthDayYear, yearFirstExact
            });
            yearAppendPatterns = new ArrayList(Arrays.asList((new Pattern[] {
                dayMonthNumericExact, shortMonthDay, dayShortMonth, dayShortMonthSep, ordinalDayMonthExact, longMonthDay
            })));
            ambiguousPatterns = new ArrayList(Arrays.asList((new Pattern[] {
                shortMonthDayYear, shortMonthDay, dayShortMonthYear, dayShortMonth, dayShortMonthSep
            })));
            // Unlike the US list, these fragments have no boundary wrapping, so a match can sit
            // inside longer text.
            noisePatterns = (new String[] {
                dayMonthNumericYear, yearFirstDate, dayMonthNumeric
            });
        }
        // Both entries are the static fields assigned above; getAlternatePatterns returns this
        // array.
        secondaryPatterns = (new Pattern[] {
            dayMonthSlashDay, shortMonthDaySep
        });
    }

    /**
     * Takes effect on later parse calls only; findPattern does not apply it.
     */
    public final void enableIToJ(boolean flag)
    {
        iToJReplace = flag;
    }

    /**
     * Returns null when no pattern matches; otherwise it returns a DateMatch whose date stays null
     * if parseDate rejects the rewritten text, and flag goes unchanged to parseDate.
     */
    public final DateMatch parse(String s, boolean flag)
    {
        Pattern pattern = null;
        String lower = s;
        // Runs before lowercasing because it keys on a capital I: any "I" followed by at least two
        // letters becomes "J", so "Ian 5" reads as "Jan 5".
        if(iToJReplace)
            lower = lower.replaceAll("I(?=[a-zA-Z]{2,3})", "J");
        // Every pattern is written in lowercase, so matching needs lowercase input.
        lower = lower.toLowerCase();
        pattern = matchFirstPattern(lower);
        if(pattern == null)
            return null;
        DateMatch match = new DateMatch(this);
        match.pattern = pattern;
        // Drops an ordinal suffix after one or two digits at the start or after a space, when a
        // comma, a space or the end of the text follows. For example, "march 1st, 2020" becomes "march 1, 2020".
        String cleaned = lower.replaceAll("(?:(?<= \\d)|(?<= \\d\\d)|(?<=^\\d)|(?<=^\\d\\d))(st|nd|rd|th|er)(?=[, ]|$)", "");
        // map a localized month name to its English abbreviation
        if(!language.equals("en"))
            if(pattern.pattern().contains("nov"))
            {
                // Reached only for non-English languages and patterns containing "nov", that is,
                // those built from a month list. It keeps letters plus é and û: "5 févr. 2020"
                // gives "févr", key "fevr", alias "feb", and the replace below yields "5 feb
                // 2020".
                String letters = cleaned.replaceAll("[^a-z\u00E9\u00FB]", "");
                String key = StringUtils.stripAccents(letters);
                // Keys under three letters are skipped, and a key missing from the table, such as
                // an English name, leaves the text unchanged.
                if(key.length() >= 3)
                {
                    String replacement = (String)monthAliases.get(key);
                    if(replacement != null)
                        cleaned = cleaned.replaceAll(new StringBuilder(String.valueOf(letters)).append("\\.?").toString(), replacement);
                }
            }
        // Inserts dashes into bare digit runs: "0105" becomes "01-05" and "010520" becomes
        // "01-05-20"; an eight-digit run is left whole.
        if(compactDates)
        {
            if(cleaned.matches("\\d{4}"))
                cleaned = new StringBuilder(String.valueOf(cleaned.substring(0, 2))).append("-").append(cleaned.substring(2)).toString();
            else
            if(cleaned.matches("\\d{6}"))
                cleaned = new StringBuilder(String.valueOf(cleaned.substring(0, 2))).append("-").append(cleaned.substring(2, 4)).append("-").append(cleaned.substring(4)).toString();
        }
        if(ambiguousPatterns.contains(pattern))
            cleaned = cleaned.replace(".", "");
        // Drops one trailing character: either a non-word one such as "*" or ".", or the "r" after
        // two digits that monthDayNumericExact accepts, so "1/05r" becomes "1/05".
        if(cleaned.matches(".*\\W{1}$") || cleaned.matches(".*\\d\\dr"))
            cleaned = cleaned.substring(0, cleaned.length() - 1);
        // Two-character separators are replaced first; doing single ones first would leave "march
        // 1, 2020" as "march-1,-2020" instead of "march-1-2020".
        String normalized = cleaned.replaceAll("(, | - |- | -|\\/ | \\/)", "-").replaceAll("[ \\/\\.]", "-");
        // dates without a year get a placeholder year
        if(yearAppendPatterns.contains(pattern))
            normalized = new StringBuilder(String.valueOf(normalized)).append("-").append(defaultTime).toString();
        LocalDate date;
        if((date = com.dalmezo.util.DateParser.parseDate(normalized, flag)) != null)
            match.date = new DateValue(date);
        return match;
    }

    /**
     * Does the same lookup as parse but without the I-to-J step, so the two can disagree after
     * enableIToJ(true).
     */
    public final Pattern findPattern(String s, boolean flag)
    {
        String lower = s.toLowerCase();
        return matchFirstPattern(lower);
    }

    public final Pattern[] getAlternatePatterns()
    {
        return secondaryPatterns;
    }

    /**
     * Every pattern in matchOrder is anchored with ^ and $, so although find is used, a hit covers
     * the whole cell; the first hit ends the loop.
     */
    private Pattern matchFirstPattern(String s)
    {
        Pattern patterns[];
        int j = (patterns = matchOrder).length;
        for(int i = 0; i < j; i++)
        {
            Pattern pattern;
            Matcher matcher;
            if((matcher = (pattern = patterns[i]).matcher(s)).find())
                return pattern;
        }

        return null;
    }

    /**
     * Applies noisePatterns in order, replacing each hit with a space and trimming after each
     * pass; in US mode "paid 01/05/2020 fee" becomes "paid fee".
     */
    public final String stripDateNoise(String s)
    {
        String result = s;
        String patterns[];
        int j = (patterns = noisePatterns).length;
        for(int i = 0; i < j; i++)
        {
            String noise = patterns[i];
            result = result.replaceAll(noise, " ").trim();
        }

        return result;
    }
}
