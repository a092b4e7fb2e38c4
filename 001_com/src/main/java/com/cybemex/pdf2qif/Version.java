/*
 * Holds the version string that the launcher passes to the conversion window.
 */
package com.cybemex.pdf2qif;

public final class Version {

  public static String VERSION = "10.1.18 07/17/17";

}
