/*
 * Ordered list of header labels and the patterns that recognise them, read by
 * HeaderMatcher.normalizeHeader, which returns the label of the first pattern that finds a match.
 * Order therefore decides overlaps, so more specific entries sit before the general ones they
 * overlap.
 */
package com.dalmezo.convert.currency;

import java.util.ArrayList;

final class ColumnMatcherList extends ArrayList {

	ColumnMatcherList() {
		add(new ColumnPattern("security name", HeaderMatcher.securityNamePattern));
		add(new ColumnPattern("transaction id", HeaderMatcher.referenceIdPattern));
		add(new ColumnPattern("transaction fee", HeaderMatcher.feePattern));
		add(new ColumnPattern("gross amount", HeaderMatcher.grossPattern));
		add(new ColumnPattern("refund", HeaderMatcher.refundPattern));
		add(new ColumnPattern("transfer accnt", HeaderMatcher.transferPattern));
		add(new ColumnPattern("date", HeaderMatcher.datePattern));
		add(new ColumnPattern("action", HeaderMatcher.actionPattern));
		add(new ColumnPattern("amount", HeaderMatcher.amountPattern));
		add(new ColumnPattern("category", HeaderMatcher.categoryPattern));
		add(new ColumnPattern("cleared", HeaderMatcher.clearedPattern));
		add(new ColumnPattern("commission", HeaderMatcher.commissionPattern));
		// Both "payee & memo" and "memo add-on" headers also match the memo pattern; "memo add-on"
		// would become "memo" if the memo entry came first.
		add(new ColumnPattern("payee & memo", HeaderMatcher.payeeMemoPattern));
		add(new ColumnPattern("memo add-on", HeaderMatcher.memoAddOnPattern));
		add(new ColumnPattern("memo", HeaderMatcher.memoPattern));
		add(new ColumnPattern("credits", HeaderMatcher.creditsPattern));
		add(new ColumnPattern("debits", HeaderMatcher.debitsPattern));
		add(new ColumnPattern("number", HeaderMatcher.numberPattern));
		add(new ColumnPattern("payee", HeaderMatcher.payeePattern));
		add(new ColumnPattern("price", HeaderMatcher.pricePattern));
		add(new ColumnPattern("quantity", HeaderMatcher.quantityPattern));
		add(new ColumnPattern("symbol", HeaderMatcher.symbolPattern));
		add(new ColumnPattern("tag", HeaderMatcher.tagPattern));
		add(new ColumnPattern("type", HeaderMatcher.typePattern));
		// A second "payee" entry catches description, descr or address headers only after every
		// other pattern has failed.
		add(new ColumnPattern("payee", HeaderMatcher.descriptionPattern));
	}
}
