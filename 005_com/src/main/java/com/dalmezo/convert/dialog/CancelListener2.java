/*
 * Closes LicenseDialog from its Cancel button without calling saveLicense, so no license file is
 * written and the frame title is left unchanged.
 */
package com.dalmezo.convert.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelListener2 implements ActionListener {
  private LicenseDialog dialog;

  CancelListener2(final LicenseDialog licenseDialog) {
    this.dialog = licenseDialog;
  }

  @Override
  public final void actionPerformed(final ActionEvent arg0) {
    dialog.dispose();
  }
}
