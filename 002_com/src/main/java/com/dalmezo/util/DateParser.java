/*
 * Converts free-form date text into a Joda-Time LocalDate by trying a fixed series of patterns and
 * keeping the first that parses. Month-name patterns are tried only when the input holds at least
 * three letters. Numeric patterns are tried afterwards on text whose slashes and dots between
 * digits have become dashes. The strict flag decides whether an ambiguous numeric date reads
 * month-first or day-first. Every parse failure is swallowed and the next pattern tried, so
 * unrecognised input yields null rather than an exception.
 */
package com.dalmezo.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Parses an input string and attempts to convert it to a date. 
 * It can be strict with US date format, or it can assume dd/mm format.
 *
 */
public final class DateParser {

    private static SimpleDateFormat format1 = new SimpleDateFormat("MMM d, yy"); // Aug 10, 07

    private static SimpleDateFormat format2 = new SimpleDateFormat("d-MMM-yy"); // 10-Aug-07

    private static SimpleDateFormat format3 = new SimpleDateFormat("MM-dd-yy"); // 08-10-07

    private static SimpleDateFormat format4 = new SimpleDateFormat("dd-MM-yy"); // 10-08-07

    private static SimpleDateFormat format5 = new SimpleDateFormat("yyyy-MM-dd"); // 2007-08-10

    private static SimpleDateFormat format11 = new SimpleDateFormat("MMM-d-yy"); // Aug-10-07

    private static SimpleDateFormat format12 = new SimpleDateFormat("MMMd-yy"); // Aug10-07

    /**
     * Month-name formatters are pinned to English so that abbreviations such as "Aug" parse
     * whatever the default locale is.
     */
    private static DateTimeFormatter f1 = DateTimeFormat.forPattern("MMM d, yy").withLocale(new Locale("en"));

    private static DateTimeFormatter f2 = DateTimeFormat.forPattern("d-MMM-yy").withLocale(new Locale("en"));

    /**
     * Variants that leave out separators: f2b takes "10Aug-07", f2c takes "10Aug07" and f2d takes
     * "10-Aug07".
     */
    private static DateTimeFormatter f2b = DateTimeFormat.forPattern("dMMM-yy").withLocale(new Locale("en"));

    private static DateTimeFormatter f2c = DateTimeFormat.forPattern("dMMMyy").withLocale(new Locale("en"));

    private static DateTimeFormatter f2d = DateTimeFormat.forPattern("d-MMMyy").withLocale(new Locale("en"));

    /**
     * Numeric patterns need no locale; f3 and f3b are the month-first and day-first readings that
     * the strict flag chooses between.
     */
    private static DateTimeFormatter f3 = DateTimeFormat.forPattern("MM-dd-yy");

    private static DateTimeFormatter f3b = DateTimeFormat.forPattern("dd-MM-yy");

    private static DateTimeFormatter f4 = DateTimeFormat.forPattern("yyyy-MM-dd");

    private static DateTimeFormatter f11 = DateTimeFormat.forPattern("MMM-d-yy").withLocale(new Locale("en"));

    private static DateTimeFormatter f12 = DateTimeFormat.forPattern("MMMd-yy").withLocale(new Locale("en")); // Aug10-07

    /**
     * Calls DateParser.parseDate(input, true)
     * @param input
     * @return the parsed date, or null
     */
    public static LocalDate parseDate(final String input) {
        // Month-first by default, so "08/10/07" is read as August 10.
        return parseDate(input, true);
    }

    /**
     * Tries a list of date formats in turn and returns the first
     * date that parses.
     * @param input - The date to parse
     * @param strict - if this is true, numeric dates are read as MM/dd/yy, if false as dd/MM/yy.
     */
    public static LocalDate parseDate(final String input, final boolean strict) {

        if (input == null) return null;
        LocalDate d = null;
        // Each pair of spaces becomes one, so "Aug  10, 07" still matches "MMM d, yy".
        String input2 = input.replaceAll("  ", " ");
        // Counts ASCII letters by deleting them and comparing lengths; a month abbreviation has
        // three letters, so fewer letters skip the month-name patterns.
        int letterCount = input2.length() - input2.replaceAll("[a-zA-Z]", "").length();

        if (letterCount >= 3) {

            // Try the formats with month names
            try {
                // Joda throws IllegalArgumentException on text it cannot parse; each catch leaves
                // d null so the next pattern is tried.
                d = f1.parseLocalDate(input2);
            } catch (java.lang.UnsupportedOperationException uoe) { ; }
              catch (java.lang.IllegalArgumentException ile) { ; }

            if (d == null) {
                try {
                    d = f2.parseLocalDate(input2);
                } catch (java.lang.UnsupportedOperationException uoe) { ; }
                  catch (java.lang.IllegalArgumentException ile) { ; }
            }

            if (d == null) {
                try {
                    d = f2b.parseLocalDate(input2);
                } catch (java.lang.UnsupportedOperationException uoe) { ; }
                  catch (java.lang.IllegalArgumentException ile) { ; }
            }

            if (d == null) {
                try {
                    d = f2c.parseLocalDate(input2);
                } catch (java.lang.UnsupportedOperationException uoe) { ; }
                  catch (java.lang.IllegalArgumentException ile) { ; }
            }

            if (d == null) {
                try {
                    d = f2d.parseLocalDate(input2);
                } catch (java.lang.UnsupportedOperationException uoe) { ; }
                  catch (java.lang.IllegalArgumentException ile) { ; }
            }

            if (d == null) {
                try {
                    d = f11.parseLocalDate(input2);
                } catch (java.lang.UnsupportedOperationException uoe) { ; }
                  catch (java.lang.IllegalArgumentException ile) { ; }
            }

            if (d == null) {
                try {
                    d = f12.parseLocalDate(input2);
                } catch (java.lang.UnsupportedOperationException uoe) { ; }
                  catch (java.lang.IllegalArgumentException ile) { ; }
            }
        }

        //Replace / and . with -
        input2 = input2.replaceAll("(?<=\\d)[/\\.](?=\\d)", "-");

        // The lookarounds change only separators that sit between two digits, so "8/10/07" and
        // "8.10.07" both become "8-10-07".
        if (d == null) {
            // With "03/04/05", strict gives March 4 and non-strict gives 3 April.
            if (strict) {
                try {
                    d = f3.parseLocalDate(input2);
                } catch (java.lang.UnsupportedOperationException uoe) { ; }
                  catch (java.lang.IllegalArgumentException ile) { ; }
            } else {
                try {
                    d = f3b.parseLocalDate(input2);
                } catch (java.lang.UnsupportedOperationException uoe) { ; }
                  catch (java.lang.IllegalArgumentException ile) { ; }
            }
        }

        // The year-first ISO form, e.g. "2007-08-10", is tried last in either mode.
        if (d == null) {
            try {
                d = f4.parseLocalDate(input2);
            } catch (java.lang.UnsupportedOperationException uoe) { ; }
              catch (java.lang.IllegalArgumentException ile) { ; }
        }

        // null when no pattern matched.
        return d;
    }
}
