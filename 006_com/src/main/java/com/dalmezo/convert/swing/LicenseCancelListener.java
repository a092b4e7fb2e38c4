/*
 * Closes the license dialog on Cancel without saving or checking anything, leaving any license
 * file untouched.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LicenseCancelListener implements ActionListener {
   private LicenseDialog dialog;

   LicenseCancelListener(LicenseDialog dialog) {
      this.dialog = dialog;
   }

   public final void actionPerformed(ActionEvent event) {
      this.dialog.dispose();
   }
}
