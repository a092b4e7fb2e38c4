/*
 * Handles OK in the license dialog: saves and checks the entered code, then closes the dialog
 * whether or not the code was accepted.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LicenseSaveListener implements ActionListener {
   private LicenseDialog dialog;

   LicenseSaveListener(LicenseDialog dialog) {
      this.dialog = dialog;
   }

   public final void actionPerformed(ActionEvent event) {
      this.dialog.saveLicense(event);
      this.dialog.dispose();
   }
}
