package com.dalmezo.util;

/**
 * Amounts written with a k, m or b suffix ("5k", "1.5 m"): the pattern that spots them and the
 * multiplier of the last character.
 */
public final class AmountSuffix {

	/** A number followed by one suffix letter, spaces allowed between them. */
	public static String SUFFIX_PATTERN = "[-+]?[0-9]*\\.?[0-9]+\\s*[kKmMbB]";

	/** 1000 for k, 1000000 for m, 1000000000 for b (either case), 1 for anything else. */
	public static double scaleFactor(char suffix) {
		switch (Character.toLowerCase(suffix)) {
		case 'k':
			return 1000.0;
		case 'm':
			return 1000000.0;
		case 'b':
			return 1000000000.0;
		default:
			return 1.0;
		}
	}
}
