/*
 * Handles Cancel in LicenseInfoDialog by setting its result to null, so getResult returns null,
 * and then disposes the dialog.
 */
package com.dalmezo.convert.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelInfoListener implements ActionListener {
  private LicenseInfoDialog dialog;

  CancelInfoListener(final LicenseInfoDialog dlg) {
    this.dialog = dlg;
  }

  public final void actionPerformed(final ActionEvent arg0) {
    dialog.result = null;
    dialog.dispose();
  }
}
