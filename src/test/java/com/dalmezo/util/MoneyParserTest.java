/*
 * Checks MoneyParser on literal strings: US and European separators, with or without a currency
 * sign; a minus or brackets for negatives; and percent. Empty text gives 0, while unparsable text
 * gives NaN, or 0 through the OrZero methods.
 */
package com.dalmezo.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MoneyParserTest {

    @Test
    void usAndEuropeanAmountsParse() {
        assertEquals(1234.56, MoneyParser.parseAmount("$1,234.56"), 1e-9);
        assertEquals(1234.56, MoneyParser.parseAmount("1.234,56"), 1e-9);
        assertEquals(-12.5, MoneyParser.parseAmount("-12.50"), 1e-9);
        assertEquals(1234.56, MoneyParser.parseAmount("\u20ac1.234,56"), 1e-9);
    }

    @Test
    void bracketsAndPercentAreApplied() {
        assertEquals(-1234.56, MoneyParser.parseAmount("(1,234.56)"), 1e-9);
        // "(12%)" gives -0.12, because the brackets negate the value and the percent divides 12 by
        // 100.
        assertEquals(-0.12, MoneyParser.parseAmount("(12%)"), 1e-9);
        assertEquals(0.0, MoneyParser.parseAmount(""), 0.0);
    }

    @Test
    void textThatIsNoAmountIsNaNOrZero() {
        assertTrue(Double.isNaN(MoneyParser.parseAmount("n/a")));
        assertEquals(0.0, MoneyParser.parseAmountOrZero("n/a"), 0.0);
        assertEquals(0.0f, MoneyParser.parseFloatAmountOrZero(null), 0.0f);
    }
}
