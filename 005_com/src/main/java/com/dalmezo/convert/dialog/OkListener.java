/*
 * Handles OK in LicenseDialog. saveLicense writes and verifies the key before the dialog is
 * disposed, because saving reads the dialog's key field.
 */
package com.dalmezo.convert.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OkListener implements ActionListener {

  private LicenseDialog dialog;

  OkListener(final LicenseDialog licenseDialog) {
    dialog = licenseDialog;
  }

  @Override
  public final void actionPerformed(final ActionEvent arg0) {
    dialog.saveLicense(arg0);
    dialog.dispose();
  }
}
