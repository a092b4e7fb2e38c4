package com.dalmezo.convert.account;

/**
 * Turns one text into another (used by the payee cleanup on each description).
 */
public interface TextConverter {

	String convert(String text);
}
