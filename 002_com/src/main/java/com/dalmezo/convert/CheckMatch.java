/*
 * Links a statement row to its check, "on" and payee cells and, when the check amount is positive,
 * builds a pattern that finds that number in text. Each cell given is marked hasSpace.
 */
package com.dalmezo.convert;

import com.dalmezo.util.ImportUtils;

import java.util.regex.Pattern;

final class CheckMatch {

	TextCell payeeItem;
	TextCell onItem;
	TextCell checkItem;

	boolean matched;
	Row statement;
	private PdfStatementParser converter;
	Pattern checkPattern;

	public CheckMatch(PdfStatementParser converter, final Row thisStatement, final TextCell checkCell, final TextCell onCell, final TextCell payeeCell) {
		this.converter = converter;
		this.payeeItem = payeeCell;
		this.onItem = onCell;
		this.checkItem = checkCell;
		this.statement = thisStatement;

		if (checkCell != null) {
			final int checkAmount = ImportUtils.parseAmount(checkCell.text);
			if (checkAmount > 0) {
				// For example, 512 matches " 000512" or " 512 " but not " 5120".
				checkPattern = Pattern.compile("\\s0*" + checkAmount + "(?:\\s|$)");
			}
		}

		if (onCell != null) {
			onCell.hasSpace = true;
		}
		if (payeeCell != null) {
			payeeCell.hasSpace = true;
		}
		if (checkCell != null) {
			checkCell.hasSpace = true;
		}
	}

	@Override
	public final String toString() {
		// payeeItem must be non-null here, while the other two cells may be null.
		return "Check: " + (checkItem != null ? checkItem.plainText() : "") +
				(onItem != null ? " on " + onItem.plainText() : "") + " for " + payeeItem.plainText();
	}
}
