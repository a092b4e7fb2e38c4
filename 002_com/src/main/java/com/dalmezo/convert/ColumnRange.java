/*
 * Describes a typed horizontal band from minX to maxX and tests whether a text cell fits inside
 * it.
 */
package com.dalmezo.convert;

final class ColumnRange {
	private int type;
	float minX;
	float maxX;
	float tolerance;
	private PdfStatementParser parser;

	public ColumnRange(PdfStatementParser parser, final int type, final float minX, final float maxX, final float tolerance) {
		this.parser = parser;
		this.type = type;
		this.minX = minX;
		this.maxX = maxX;
		this.tolerance = tolerance;
	}

	@Override
	public final String toString() {
		return "Check column of type " + type + ", from " + PdfStatementParser.oneDecimalFormat.format(minX) + " to " + PdfStatementParser.oneDecimalFormat.format(maxX);
	}

	/**
	 * Half the tolerance widens each side: with minX 100, maxX 200 and tolerance 10, a cell needs
	 * left >= 95 and right < 205.
	 */
	public final boolean contains(TextCell thisObject) {
		if (thisObject.left >= minX - (tolerance / 2.0)  &&  thisObject.right < maxX + (tolerance / 2.0)) {
			return true;
		}
		return false;
	}
}
