/*
 * Encrypts short strings for the server. Each string is padded with random characters and framed
 * with two NUL characters at each end. It is then encrypted with a key that is loaded once and
 * kept in a static field, and encoded as text.
 */
package com.dalmezo.convert.report;

import com.dalmezo.util.Base41Codec;
import com.dalmezo.util.HexEncoder;
import com.dalmezo.util.ImportUtils;

import java.security.Key;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;

/** ************************************************************************************************
 *      Encryption of short strings sent to the server.
 */

public final class LicenseEncryptor {
	private static Key cipherKey = null;

	/** Pad the text with random control characters, encrypt it and encode the result.
	 *  @return null on error.
	 */
	public static String encryptPayload(String content1) {
		String mt00 = content1; String mt02 = "";
		byte[] mt03 = null; 	
		Cipher mt04 = null;

		// The key is loaded only on the first call and reused by later calls.
		if(cipherKey == null) {
			cipherKey = ImportUtils.loadKey(true);
		}

		mt02 = "\0\0";
		// The padding brings the text to 60 characters between the markers, using random character
		// codes 0 to 7. For example, a 20-character input gets 40 pad characters, and input of 60
		// or more characters gets none.
		int pad = 60 - content1.length(); String padString = ""; 
		Random randomGenerator = new SecureRandom(); 
		String chrArray[] = {"\0", "\1", "\2", "\3", "\4", "\5", "\6", "\7", "\0"};
		for (int mt31 = 0; mt31 < pad; mt31++) {
			byte rnd1 = (byte) randomGenerator.nextInt(8);
			padString = padString + chrArray[rnd1];
		}
		mt00 = mt02 + content1 + padString + mt02;

		try {
			mt04 = Cipher.getInstance(ImportUtils.rot13("EFN/RPO/AbCnqqvat"));
			mt04.init(Cipher.ENCRYPT_MODE, cipherKey);
			mt03 = mt04.doFinal(mt00.getBytes());
			HexEncoder.toHex(mt03);
			mt00 = Base41Codec.encode(mt03);
		} catch(Exception e){
			// Any failure in cipher setup, encryption or encoding is printed and yields null.
			System.out.println("Error on encryption".concat(String.valueOf(e)));
			e.printStackTrace();
			return null;
		}
		return mt00;
	}

}
