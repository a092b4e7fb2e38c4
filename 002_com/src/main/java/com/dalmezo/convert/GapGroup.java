/*
 * Holds one bucket of row spacings, stored in tenths of a unit, and how often it occurred; natural
 * order puts the most frequent bucket first, while the Comparator form defers to the aligner's
 * rowOrder.
 */
package com.dalmezo.convert;

import java.util.Comparator;

final class GapGroup implements Comparable, Comparator {
    int spacing, frequency;
    private RowAligner aligner;

    GapGroup(RowAligner rowAligner, int spacing, int freq) {
        aligner = rowAligner;
        this.spacing = spacing;
        frequency = freq;
    }

    /**
     * Converts tenths to font-size multiples: spacing 240 at font size 10 gives 2.4.
     */
    public final float toRatio(float fontSize) {
        return spacing / 10.0F / fontSize;
    }

    public final String toString() {
        return "DY " + spacing + ", frequency " + frequency;
    }

    public final String describe(float fontSize) {
        return toString() + ", ratio: " + PageTextAnalyzer.threeDecimalFormat.format(spacing / 10.0D / fontSize);
    }

    public final int compare(Object first, Object second) {
        return aligner.rowOrder.compare((GapGroup)first, (GapGroup)second);
    }

    public final int compareTo(Object other) {
        return ((GapGroup)other).frequency - frequency;
    }
}
