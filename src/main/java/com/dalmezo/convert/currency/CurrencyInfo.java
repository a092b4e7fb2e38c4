package com.dalmezo.convert.currency;

/**
 * A currency entry: the name starts with the three-letter code ("EUR - Euro"), and the flags say
 * whether Quicken and QuickBooks accept it.
 */
public final class CurrencyInfo {
	public String name;
	public boolean quickenSupported;
	public boolean quickBooksSupported;

	public CurrencyInfo(String name, boolean quicken, boolean quickBooks) {
		this.name = name;
		this.quickenSupported = quicken;
		this.quickBooksSupported = quickBooks;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
