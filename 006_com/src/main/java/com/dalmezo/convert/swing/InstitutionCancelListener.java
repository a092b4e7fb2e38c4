/*
 * Handles Cancel in the institution dialog: clears the selection, may show the not-listed notice,
 * then closes the dialog.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class InstitutionCancelListener implements ActionListener {
   private InstitutionDialog institutionDialog;

   InstitutionCancelListener(InstitutionDialog institutionDialog) {
      this.institutionDialog = institutionDialog;
   }

   public final void actionPerformed(ActionEvent event) {
      // Cleared first, so getSelectedInstitution returns null after a cancel and the selection
      // test below always passes; the notice then depends only on a search label under four
      // characters, non-null preferences and nofidwarning not being true.
      this.institutionDialog.selected = null;
      if(this.institutionDialog.searchData.label.length() < 4 && (this.institutionDialog.selected == null || this.institutionDialog.selected.label == null) && this.institutionDialog.preferences != null && !this.institutionDialog.preferences.getBoolean("nofidwarning", false)) {
         this.institutionDialog.selectionPanel.showNotListedDialog(this.institutionDialog.getContentPane());
      }

      this.institutionDialog.dispose();
   }
}
