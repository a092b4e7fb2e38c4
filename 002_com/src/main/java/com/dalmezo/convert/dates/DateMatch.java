/*
 * Carries one DateParser.parse result: the pattern that matched, and the date when parsing
 * succeeded, otherwise null.
 */
package com.dalmezo.convert.dates;

import java.util.regex.Pattern;

import com.dalmezo.util.DateValue;

final public class DateMatch
{
    public DateValue date;
    public Pattern pattern;
    private DateParser parser;

    public DateMatch(DateParser parser)
    {
        this.parser = parser;
    }
}
