/*
 * Holds the user name and password entered in LicenseInfoDialog; ConnectListener fills both
 * fields.
 */
package com.dalmezo.convert.dialog;

public final class LicenseCredentials {
  /**
   *
   * @param dialog Owner.
   */
  public LicenseCredentials(LicenseInfoDialog dialog) {
  }

  String username;
  String password;
}
