package com.dalmezo.util;

/**
 * Encodes bytes as base-41 text, three characters for every two bytes.
 */
public final class Base41Codec {

	/**
	 * The 41 symbols are base-41 digits, where a symbol's index is its value; '$' is 0 and 'r' is
	 * 40. Reordering them changes every encoded string.
	 */
	private static char[] alphabet = new char[]{'$', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
		'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a',
		'b', 'h', 'm', 'r'};

	/**
	 * Decodes a string into an array of bytes.
	 */
	public static byte[] decode(String encodedString) {
		
		//initialize input and output
		char[] input = encodedString.toCharArray();

		int inputLength = input.length;

		// Two bytes for each full group of three characters. A trailing group of one or two
		// characters is read but has no room, so the bounds checks below drop it.
		byte[] output = new byte[(inputLength / 3) << 1];

		//iterate through the buffer
		for (int i = 0, j = 0; i < inputLength; i += 3) {
			int[] b = new int[3];

			// convert the three characters to values, unknown characters count as 0
			for (int k = 0; k < 3 && i + k < inputLength; k++) {
				int v = 0;
				// This is a linear search; any character outside the alphabet falls through to 0
				// rather than failing.
				while (v < 41 && input[i + k] != alphabet[v])
					v++;
				if (v >= 41)
					v = 0;
				b[k] = v;
			}

			//convert to 16-bit
			long value = 0;
			// Horner form: b0*41*41 + b1*41 + b2. For example "$2A" gives 0*1681 + 2*41 + 10 = 92,
			// which decodes to bytes 0 and 92.
			value = b[0] * 41L + b[1];
			value = value * 41L + b[2];

			//add to output
			if (j < output.length)
				output[j] = (byte)(value / 256);
			if (j < output.length - 1)
				output[j + 1] = (byte)(value % 256);

			j += 2;
		}

		return output;
	}

	/**
	 * Encodes an array of bytes into a string.
	 */
	public static String encode(byte[] toEncode) {
		
		//initialize
		int length = toEncode.length;

		// An odd length is padded with one zero byte, so decoding the result returns one extra
		// trailing 0.
		if (length % 2 != 0)
			length = length + 1;
		
		byte[] buffer = new byte[length];
		char[] output = new char[(length / 2) * 3];

		int j, index = 0;
		
		//copy the input into a buffer padded to an even length
		System.arraycopy(toEncode, 0, buffer, 0, toEncode.length);
		
		//iterate through buffer and convert
		for (j = 0; j < buffer.length; j += 2) {
			long value = (((buffer[j] & 0xFF)) << 8) + (buffer[j + 1] & 0xFF);

			// Digits are produced least significant first and written from the right. For example
			// 92 gives 'A', then '2', then '$'.
			output[index + 2] = alphabet[(int)(value % 41)];

			value /= 41;

			output[index + 1] = alphabet[(int)(value % 41)];

			value /= 41;

			output[index] = alphabet[(int)(value % 41)];
			index += 3;
		}

		return new String(output);
	}
}
