/*
 * Handles OK in LicenseInfoDialog by copying the user and password fields into a new
 * LicenseCredentials stored as the dialog's result, then disposing the dialog, so getResult
 * returns those values.
 */
package com.dalmezo.convert.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConnectListener implements ActionListener {
  private LicenseInfoDialog dialog;

  ConnectListener(LicenseInfoDialog dlg) {
    dialog = dlg;
  }
  public final void actionPerformed(final ActionEvent ace) {
    String username = dialog.userField.getText();
    final String password = dialog.passwordField.getText();
    dialog.result = new LicenseCredentials(dialog);
    dialog.result.username = username;
    dialog.result.password = password;
    dialog.dispose();
  }
}
