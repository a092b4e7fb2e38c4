/*
 * Holds string constants built when the class initializes: most come from passing encoded literals
 * through StringDecoder.decode, and one comes from ConverterContext.decode. A prefix and two
 * separator strings are then derived from those constants. Static field initializers and the
 * static block run in textual order, so a field can only build on fields declared above it. PREFIX
 * takes the first seven characters of CONST_B, so CONST_B must decode to at least seven characters
 * or class initialization fails. Two helpers capitalize a string and wrap a string in SPACE.
 */
package com.dalmezo.util;

import com.dalmezo.convert.core.ConverterContext;

public final class StringConstants
{
	public static final String CONST_A3 = StringDecoder.decode("gb");
	
	public static final String CONST_B = new String(StringDecoder.decode("yvprafrq"));
	
	public static final String CONST_C = StringDecoder.decode("hagvy");
	
	public static final String CONST_D = StringDecoder.decode("hfre");
	
	public static final String CONST_E = StringDecoder.decode("inyvq");
	
	public static final String CONST_F = StringDecoder.decode("gevny");

	public static final String CONST_G2 = StringDecoder.decode("rkcverq");

	public static final String CONST_H = StringDecoder.decode("eribxrq");
	
	public static final String CONST_I = StringDecoder.decode("rkcerff");
	
	public static final String CONST_J = StringDecoder.decode("jvgu");
	
	/**
	 * Unlike its neighbours, this constant goes through ConverterContext.decode, so that class
	 * must load when StringConstants initializes.
	 */
	public static final String CONST_K = ConverterContext.decode("!suZ");
	
	public static final String CONST_M = StringDecoder.decode("pbasvt");
	public static final String CONST_P = StringDecoder.decode("onq ohvyq qngr");
	
	public static final String CONST_Q = StringDecoder.decode("gbb znal pbcvrf");
	
	public static final String CONST_R = StringDecoder.decode("yvprafr ivbyngvba");
	public static final String CONST_S = StringDecoder.decode("freire");
	
	static {
		// decoded values that are not kept
		StringDecoder.decode("rtdok");StringDecoder.decode("duiwek");StringDecoder.decode("wopmtrt");StringDecoder.decode("uiekdy");
		// Each call runs once, after CONST_S and before PREFIX, because static blocks and field
		// initializers execute in the order they are written.
		StringDecoder.decode("yiopfuidopsafuiop");StringDecoder.decode("hc");StringDecoder.decode("jkwep uio");StringDecoder.decode("pbcvrf");
		StringDecoder.decode("klhxsaz");StringDecoder.decode("sbe");StringDecoder.decode("hjklwwet");StringDecoder.decode("lkjqw");
		StringDecoder.decode("uo34rr");StringDecoder.decode("klj");StringDecoder.decode("hj65");StringDecoder.decode("fgjhh56");
		StringDecoder.decode("rtyuwrt");StringDecoder.decode("vbnii");StringDecoder.decode("afgguy");StringDecoder.decode("poyrt r");
		StringDecoder.decode("yioyuio uio");StringDecoder.decode("yuioui r");StringDecoder.decode("yuio y r");StringDecoder.decode("sbhaq");
		StringDecoder.decode("ab");StringDecoder.decode("yuioui r");StringDecoder.decode("bayvar");StringDecoder.decode("ruyrt");
		StringDecoder.decode("wqytrtertytr");StringDecoder.decode("tty");StringDecoder.decode("io[ppoif");StringDecoder.decode("m;oe6rvo");
		StringDecoder.decode("k[poyh");StringDecoder.decode("jlyhopiu");StringDecoder.decode("uopikld");StringDecoder.decode("tyuoiyutio");StringDecoder.decode("dxuyj");
		StringDecoder.decode("pmjuwfc");StringDecoder.decode("zetjkytg");StringDecoder.decode("ryutijhkl");StringDecoder.decode("rwyteuko,lsr");
		StringDecoder.decode("ptrqi;ll");StringDecoder.decode("uioevklu");StringDecoder.decode("evculmft");StringDecoder.decode("ykkt");StringDecoder.decode("uyyuuyi");
		StringDecoder.decode("yuiyuiiyu");
	}

	// first seven characters of CONST_B
	public final static String PREFIX = CONST_B.substring(0, 7);
	
	
	/**
	 * SPACE must stay above COMMA_SPACE, which reads it while it is being initialized.
	 */
	public final static String SPACE = StringDecoder.decode(" ");


	public final static String COMMA_SPACE = new String(StringDecoder.decode(",")) + SPACE;

	/**
	 * Upper-cases only the first character, so "abc" becomes "Abc". An empty string makes
	 * substring(0, 1) throw StringIndexOutOfBoundsException, and null throws NullPointerException.
	 */
	public static String capitalize(final String s) {
		return new String(s.substring(0, 1).toUpperCase()) + s.substring(1);
	}
	
	/**
	 * Puts one copy of SPACE on each side of s; a null s is concatenated as the text "null".
	 */
	public static String padWithSpaces(final String s) {
		return new String(StringConstants.SPACE) + s + StringConstants.SPACE;
	}

}
