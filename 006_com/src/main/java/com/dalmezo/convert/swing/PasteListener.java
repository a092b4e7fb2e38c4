/*
 * Refills the license dialog's field from the clipboard when Paste is pressed, under the same
 * rules as at dialog start.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PasteListener implements ActionListener {
   private LicenseDialog dialog;

   PasteListener(LicenseDialog dialog) {
      this.dialog = dialog;
   }

   public final void actionPerformed(ActionEvent event) {
      this.dialog.pasteFromClipboard();
   }
}
