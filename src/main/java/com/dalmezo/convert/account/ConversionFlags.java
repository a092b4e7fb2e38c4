package com.dalmezo.convert.account;

import com.dalmezo.convert.ColumnFinder;

/**
 * The feature bits a launcher gives its window: which pages, options and outputs it offers.
 */
public final class ConversionFlags {

	public int bits;

	public ConversionFlags(int bits) {
		this.bits = bits;
	}

	/** True when any bit of the mask is set. */
	public boolean has(int mask) {
		return (bits & mask) != 0;
	}

	/** The same routine as ColumnFinder.shiftCharacters, under the name the callers use. */
	public static String decode(String s) {
		return ColumnFinder.shiftCharacters(s);
	}
}
