package com.dalmezo.util;

public final class HexEncoder {

	private static char[] hexChars = "0123456789ABCDEF".toCharArray();

	/**
	 * Returns a hex string for the specified byte array.
	 */
	public static String toHex(byte[] buffer) {
		// Two characters per byte, high nibble first; 0xAF gives "AF". Masking with 0xFF before
		// the shift keeps negative bytes from sign-extending.
		char[] encoded = new char[buffer.length << 1];

		for (int i = 0; i < buffer.length; i++) {
			encoded[i << 1] = hexChars[(buffer[i] & 0xFF) >>> 4];
			encoded[(i << 1) + 1] = hexChars[buffer[i] & 0x0F];
		}

		return new String(encoded);
	}
}
