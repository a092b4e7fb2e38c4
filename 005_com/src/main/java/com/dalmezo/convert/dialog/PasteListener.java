/*
 * Handles the Paste button by refilling LicenseDialog's key field from the clipboard, under the
 * length rule in pasteFromClipboard.
 */
package com.dalmezo.convert.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PasteListener implements ActionListener {
  private LicenseDialog dialog;

  PasteListener(LicenseDialog licenseDialog) {
    this.dialog = licenseDialog;
  }

  @Override
  public final void actionPerformed(final ActionEvent arg0) {
    dialog.pasteFromClipboard();
  }
}
