package com.dalmezo.util;

import java.util.ArrayList;

/**
 * Queue of word pieces waiting to be placed by the page analyzer; a null piece (a split that
 * did not happen) is ignored.
 */
public class WordQueue extends ArrayList {

	@Override
	public boolean add(Object word) {
		if (word == null) {
			return false;
		}
		return super.add(word);
	}
}
