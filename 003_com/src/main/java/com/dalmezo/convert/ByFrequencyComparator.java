/*
 * Orders gap groups by ascending frequency; GapGroup.compare delegates to this ordering.
 */
package com.dalmezo.convert;

import java.util.Comparator;

final class ByFrequencyComparator implements Comparator
{
	@Override
	public final int compare(Object i, Object j) { return ((GapGroup) i).frequency - ((GapGroup) j).frequency; }
}
