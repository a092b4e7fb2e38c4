/*
 * Turns free-form date text into a LocalDate by trying a fixed list of patterns in order and
 * keeping the first one that parses. Text with at least three letters is tried first against the
 * English month-name patterns (f1 to f5, fA, fB). Then slashes or dots between digits become
 * dashes, and the numeric US, European and ISO patterns are tried while no result has been found.
 * Each failed attempt is swallowed so the next pattern can run. Null comes back for null input or
 * when no pattern fits.
 */
package com.dalmezo.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class DateParser {
    private static SimpleDateFormat mtRangeFormat = new SimpleDateFormat("MMM d, yy");
    private static SimpleDateFormat mtDayFormat   = new SimpleDateFormat("d-MMM-yy");

    private static SimpleDateFormat mtUSFormat    = new SimpleDateFormat("MM-dd-yy");

    private static SimpleDateFormat mtEUFormat    = new SimpleDateFormat("dd-MM-yy");
    private static SimpleDateFormat mtISOFormat   = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat mtMDayYFormat   = new SimpleDateFormat("MMM-d-yy");

    private static SimpleDateFormat mtMDaySFormat   = new SimpleDateFormat("MMMd-yy");
    
    private static DateTimeFormatter f1 = DateTimeFormat.forPattern("MMM d, yy").withLocale(new Locale("en"));
    private static DateTimeFormatter f2 = DateTimeFormat.forPattern("d-MMM-yy").withLocale(new Locale("en"));
    private static DateTimeFormatter f3 = DateTimeFormat.forPattern("dMMM-yy").withLocale(new Locale("en"));
    private static DateTimeFormatter f4 = DateTimeFormat.forPattern("dMMMyy").withLocale(new Locale("en"));
    private static DateTimeFormatter f5 = DateTimeFormat.forPattern("d-MMMyy").withLocale(new Locale("en"));
    private static DateTimeFormatter f7 = DateTimeFormat.forPattern("MM-dd-yy"); 
    private static DateTimeFormatter f8 = DateTimeFormat.forPattern("dd-MM-yy");
    private static DateTimeFormatter f9 = DateTimeFormat.forPattern("yyyy-MM-dd");
    
    private static DateTimeFormatter fA = DateTimeFormat.forPattern("MMM-d-yy").withLocale(new Locale("en"));
    
    private static DateTimeFormatter fB = DateTimeFormat.forPattern("MMMd-yy").withLocale(new Locale("en"));
    
    public static LocalDate parseDate(String dateText) {
        return parseDate(dateText, true);
    }
    
    private static LocalDate parseDate(String dateText, boolean checkDot) {
        LocalDate c = null;
        if (dateText == null)
            return c;
        // Double spaces collapse to one so that 'Mar  4, 21' fits the single-space pattern 'MMM d,
        // yy'.
        String s = dateText.replaceAll("  "," ");
        // Counts ASCII letters by deleting them and comparing lengths. '4-Mar-21' has 3 letters,
        // so the month-name patterns are tried; '03-04-21' has none and goes straight to the
        // numeric patterns.
        int alphaCount = s.length() - s.replaceAll("[a-zA-Z]", "").length();
        // textual month formats are only tried when there are enough letters
        if (alphaCount >= 3) {
            try {
                // Each later attempt runs only while c is still null, so the first pattern that
                // accepts the whole text wins. Joda reports text that does not fit with
                // IllegalArgumentException.
                c = f1.parseLocalDate(s);
            }
            catch (UnsupportedOperationException|IllegalArgumentException e) {}
            if (c == null) 
                try {
                    c = f2.parseLocalDate(s);
                }
                catch (UnsupportedOperationException|IllegalArgumentException e) {}
            if (c == null) 
                try {
                    c = f3.parseLocalDate(s);
                }
                catch (UnsupportedOperationException|IllegalArgumentException e) {}
            if (c == null) 
                try {
                    c = f4.parseLocalDate(s);
                }
                catch (UnsupportedOperationException|IllegalArgumentException e) {}
            if (c == null) 
                try {
                    c = f5.parseLocalDate(s);
                }
                catch (UnsupportedOperationException|IllegalArgumentException e) {}
            if (c == null) 
                try {
                    c = fA.parseLocalDate(s);
                }
                catch (UnsupportedOperationException|IllegalArgumentException e) {}
            if (c == null) 
                try {
                    c = fB.parseLocalDate(s);
                }
                catch (UnsupportedOperationException|IllegalArgumentException e) {}
        }
        // The lookarounds keep the digits and swap only the separator, so '03/04/21' and
        // '03.04.21' both become '03-04-21'.
        String s2 = s.replaceAll("(?<=\\d)[/\\.](?=\\d)", "-"); // allow slash or dot between digits as separator
        if (c == null) 
            try {
                // Month-first is tried before day-first, so an ambiguous '03-04-21' reads as month
                // 3, day 4. '13-04-21' fails here because there is no month 13, and f8 then reads
                // it as 13 April.
                c = f7.parseLocalDate(s2);
            }
            catch (UnsupportedOperationException|IllegalArgumentException e) {};

        if (c == null) 
            try {
                c = f8.parseLocalDate(s2);
            }
            catch (UnsupportedOperationException|IllegalArgumentException e) {};

        if (c == null) 
            try {
            // Year-first ISO text such as '2021-03-04' is the last pattern tried.
            c = f9.parseLocalDate(s2);
            }
            catch (UnsupportedOperationException|IllegalArgumentException e) {};
        return c;
    }
    
}
