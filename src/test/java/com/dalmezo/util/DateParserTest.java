/*
 * Checks DateParser.parseDate on fixed strings. The boolean chooses whether a numeric date is read
 * month first or day first; month names and a leading four-digit year parse either way, and text
 * that is no date gives null.
 */
package com.dalmezo.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.joda.time.LocalDate;
import org.junit.jupiter.api.Test;

class DateParserTest {

    @Test
    void numericDatesFollowTheChosenOrder() {
        // "08/10/07" with true gives 10 August and "08.10.07" with false gives 8 October, so true
        // reads the month first; the two-digit year 07 becomes 2007.
        assertEquals(new LocalDate(2007, 8, 10), DateParser.parseDate("08/10/07", true));
        assertEquals(new LocalDate(2007, 10, 8), DateParser.parseDate("08.10.07", false));
        assertEquals(new LocalDate(2007, 8, 10), DateParser.parseDate("08-10-07"));
    }

    @Test
    void monthNamesAndFourDigitYearsParseInEitherOrder() {
        assertEquals(new LocalDate(2007, 8, 10), DateParser.parseDate("Aug 10, 07", false));
        assertEquals(new LocalDate(2007, 8, 10), DateParser.parseDate("10-Aug-07", true));
        assertEquals(new LocalDate(2007, 8, 10), DateParser.parseDate("2007/08/10", false));
    }

    @Test
    void textThatIsNoDateGivesNull() {
        assertNull(DateParser.parseDate(null));
        assertNull(DateParser.parseDate("Opening balance"));
        // Read month first, this has month 13 and day 40, so no date results.
        assertNull(DateParser.parseDate("13/40/07", true));
    }
}
