package com.cybemex.qxf2xxx;

/**
 * The version and build date of the application.
 *
 */
public final class AppVersion {
  /**
   * Version number followed by build date, passed to ConvertContext when the application starts.
   */
  public static String version = "10.1.02 06/28/17";
}
