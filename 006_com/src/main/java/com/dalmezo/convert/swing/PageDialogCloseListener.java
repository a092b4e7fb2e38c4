/*
 * Closes the page preview dialog when its Close button is pressed, releasing its window resources.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PageDialogCloseListener implements ActionListener {
   private PageViewDialog pageDialog;

   PageDialogCloseListener(PageViewDialog pageDialog) {
      this.pageDialog = pageDialog;
   }

   public final void actionPerformed(ActionEvent evt) {
      this.pageDialog.dispose();
   }
}
