/*
 * Orders gap groups by their spacing, in ascending order.
 */
package com.dalmezo.convert;

import java.util.Comparator;

final class ByGapComparator implements Comparator
{
	@Override
	public final int compare(Object i, Object j) { return ((GapGroup) i).spacing - ((GapGroup) j).spacing; }
}
