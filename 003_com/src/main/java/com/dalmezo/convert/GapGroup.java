/*
 * Holds a row gap in tenths of a unit and the number of samples it covers; natural order puts the
 * most frequent group first, while compare delegates to the ascending frequency comparator.
 */
package com.dalmezo.convert;

import java.util.Comparator;

final class GapGroup implements Comparable, Comparator
{
	int gap, frequency;
	GapGroup(RowSpacingAligner aligner, int gap, int frequency)
		{ this.gap = gap; this.frequency = frequency; }
	/**
	 * Converts tenths to row heights, e.g. gap 180 at row height 12 gives 1.5.
	 */
	public final float gapRatio(float nominalRowHeight) { return gap / 10.0F / nominalRowHeight; }
	@Override
	public final String toString() { return "DY " + gap + ", frequency " + frequency; }
	public final String describe(float nominalRowHeight) { return toString() + ", ratio: " + Config.ratioFormat.format(gap / 10.0 / nominalRowHeight); }
	@Override
	public final int compare(Object arg0, Object arg1) { return RowSpacingAligner.byFrequencyComparator.compare(arg0, arg1); }
	@Override
	public final int compareTo(Object arg0) { return ((GapGroup) arg0).frequency - frequency; }
}
