/*
 * List seeded with a single StatementSummary built from 0, and holding the parser that created it.
 */
package com.dalmezo.convert;

import com.dalmezo.convert.currency.StatementSummary;

import java.util.ArrayList;

final class ParsedEntries extends ArrayList {
	private BaseParser parser;

	ParsedEntries(BaseParser parser) {
		this.parser = parser;
		this.add(new StatementSummary(0));
	}
}
