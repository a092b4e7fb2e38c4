package com.dalmezo.convert.currency;

import java.util.regex.Pattern;

/**
 * One header rule: a header matching the pattern is read as the column named by the label.
 */
public final class ColumnPattern {
	public String label;
	public Pattern pattern;

	public ColumnPattern(String label, Pattern pattern) {
		this.label = label;
		this.pattern = pattern;
	}
}
