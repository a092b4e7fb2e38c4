/*
 * Holds the version string that ConverterApp passes to its window.
 */
package com.cybemex.pdf2ofx;

public final class AppInfo {
 public static String version = "10.1.18 07/17/17"; 
}
