/*
 * Sorts columns largest first by item count, so 8 items come before 5; equal counts fall back to
 * PageTextAnalyzer.PARAGRAPH_ORDER.
 */
package com.dalmezo.convert;

import java.util.Comparator;

final class SegmentSizeComparator implements Comparator
{

	@Override
	public final int compare(Object obj1, Object obj2)
	{
		Column segment1 = (Column)obj1;
		Column segment2 = (Column)obj2;
		Column first = segment1;
		if(segment1.items.size() != segment2.items.size())
			return segment2.items.size() - first.items.size();
		else
			return PageTextAnalyzer.PARAGRAPH_ORDER.compare(first, segment2);
	}
}
