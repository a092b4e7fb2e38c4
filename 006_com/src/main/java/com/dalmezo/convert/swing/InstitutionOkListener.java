/*
 * Handles OK in the institution dialog: stores the panel's selected institution, may warn that it
 * is not listed, then closes the dialog.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class InstitutionOkListener implements ActionListener {
   private InstitutionDialog institutionDialog;

   InstitutionOkListener(InstitutionDialog institutionDialog) {
      this.institutionDialog = institutionDialog;
   }

   public final void actionPerformed(ActionEvent event) {
      // Read before disposing, so the caller sees the choice through getSelectedInstitution once
      // the modal dialog returns.
      this.institutionDialog.selected = this.institutionDialog.selectionPanel.getSelectedFid();
      // The notice appears when the search label is under four characters, nothing with a label
      // was chosen, preferences exist and nofidwarning is not true.
      if(this.institutionDialog.searchData.label.length() < 4 && (this.institutionDialog.selected == null || this.institutionDialog.selected.label == null) && this.institutionDialog.preferences != null && !this.institutionDialog.preferences.getBoolean("nofidwarning", false)) {
         this.institutionDialog.selectionPanel.showNotListedDialog(this.institutionDialog.getContentPane());
      }

      this.institutionDialog.dispose();
   }
}
