package com.dalmezo.convert;

import java.util.Comparator;

/**
 * Orders columns from left to right: by left edge, then by right edge. Distinct columns with the
 * same edges never compare equal, so sorted sets keep each of them.
 */
public class ParagraphOrderComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		Column c1 = (Column) o1;
		Column c2 = (Column) o2;
		if (c1 == c2) {
			return 0;
		}
		int result = Float.compare(c1.left, c2.left);
		if (result == 0) {
			result = Float.compare(c1.right, c2.right);
		}
		if (result == 0) {
			result = Integer.compare(System.identityHashCode(c1), System.identityHashCode(c2));
		}
		return result;
	}
}
