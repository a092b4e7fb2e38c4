/*
 * Recognises page-number tokens: a lone lowercase letter, or a one- or two-digit number with an
 * optional lowercase suffix. For each added line, it stores the digits as the cell's column and
 * any trailing letter as its prefix.
 */
package com.dalmezo.convert;

import com.dalmezo.convert.dates.ConvertOptions;
import com.dalmezo.convert.dates.DateParser;
import com.dalmezo.convert.dates.ParserSettings;
import com.dalmezo.convert.util.ConverterOptions;
import com.dalmezo.util.ImportUtils;
import com.dalmezo.util.StatusListener;

import java.util.TreeSet;

public final class PageNumberRule extends PageTextAnalyzer {

    public PageNumberRule(BaseParser base, ParserSettings settings, StatementConverter converter, TreeSet transactions, ConvertOptions options, DateParser dateParser, ConverterOptions converterOptions, StatusListener listener) {
        super(base, 1.0f, settings, converter, transactions, options, dateParser, converterOptions, listener);
    }

    @Override
    public final boolean isValidWord(String word) {
        // Accepts "7", "12 b" or "c". Rejects "0", "05" and "123", because the first digit must be
        // 1-9 and at most two digits are allowed.
        if (!word.matches("^[a-z]$") && !word.matches("^[1-9][0-9]? ?[a-z]?$")) {
            return false;
        }

        // walks the insertion points without using them
        for (Object point : insertionPoints) {}
        return true;
    }

    @Override
    protected final void onLineAdded(TextCell cell) {
        // All non-digits are stripped before parsing, so "12b" is parsed from "12".
        cell.column = ImportUtils.parseAmount(cell.text.replaceAll("[^\\d]", ""));
        if (cell.text.matches(".*[a-zA-Z]$")) {
            // Keeps only the last character, for example "b" from "12b".
            cell.prefix = cell.text.substring(cell.text.length() - 1);
        }
    }
}
