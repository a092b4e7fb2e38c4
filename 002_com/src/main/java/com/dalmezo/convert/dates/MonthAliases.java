/*
 * Lookup table from accent-stripped, lowercase month abbreviations in other languages to English
 * three-letter ones, read by DateParser.parse. A later put replaces an earlier one with the same
 * key.
 */
package com.dalmezo.convert.dates;

import java.util.Hashtable;

final class MonthAliases extends Hashtable
{
    private DateParser parser;

    MonthAliases(DateParser parser)
    {
        super();
        this.parser = parser;
        put("ene", "jan");
        put("gen", "jan");
        put("janv", "jan");
        put("fev", "feb");
        put("fevr", "feb");
        put("mrz", "mar");
        put("mrt", "mar");
        put("maa", "mar");
        put("mars", "mar");
        put("abr", "apr");
        put("avr", "apr");
        put("abr", "apr");
        put("mai", "may");
        put("mei", "may");
        put("mag", "may");
        put("jui", "jun");
        put("juin", "jun");
        put("giu", "jun");
        // Replaces the "jun" value put for "jui" above, so "jui" maps to "jul".
        put("jui", "jul");
        put("juil", "jul");
        put("lug", "jul");
        put("aout", "aug");
        put("ago", "aug");
        put("sept", "sep");
        put("okt", "oct");
        put("ott", "oct");
        put("out", "oct");
        put("dic", "dec");
        put("dez", "dec");
    }
}
