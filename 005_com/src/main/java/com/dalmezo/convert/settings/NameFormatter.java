/*
 * Declares title, currency and locale getters, int-keyed type lookups and two-way string
 * translation.
 */
package com.dalmezo.convert.settings;

public interface NameFormatter {
    String getTitle();

    String getCurrency();

    String getLocale();

    int typeCode(int p0);

    String typeLabel(int p0);

    String translate(String p0);

    String reverseTranslate(String p0);
}
