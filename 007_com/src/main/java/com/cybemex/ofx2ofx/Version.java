package com.cybemex.ofx2ofx;

/**
 * Holds the version string.
 * 
 */
public final class Version
{
	/**
	 * The version text that the launcher passes to the converter window.
	 */
	public static String version = "10.1.02 06/11/17";
}
