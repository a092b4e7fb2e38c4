/*
 * Records a deposit found in a statement: its row, its date and payee cells, and the amount text.
 * toString needs both cells to be non-null.
 */
package com.dalmezo.convert;

final class DepositMatch {

	TextCell payeeItem;
	TextCell dateItem;

	Row statement;
	String amount;

	private PdfStatementParser converter;

	public DepositMatch(PdfStatementParser converter, final Row thisStatement, final TextCell dateCell, final TextCell payeeCell, final String amounttext) {
		this.converter = converter;
		this.payeeItem = payeeCell;
		this.dateItem = dateCell;
		this.amount = amounttext;
		this.statement = thisStatement;
	}

	@Override
	public final String toString() {
		return "Deposit on: " + dateItem.plainText() + " for " + payeeItem.plainText() + "  " + amount;
	}

}
