/*
 * Holds the version text that the converter passes to its window.
 */
package com.cybemex.qif2ofx;

public final class VersionInfo {
    public static String version = "10.1.07 10/12/17";
}
