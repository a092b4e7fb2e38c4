package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelButtonListener implements ActionListener {
  private AdvancedPdfOptionsDialog dialog;
  
  CancelButtonListener(final AdvancedPdfOptionsDialog dialog) {
    this.dialog = dialog;
  }
  
  @Override
  public final void actionPerformed(final ActionEvent event) {
	  // With settings null, collectSettings skips the copy and returns null. The caller's
	  // ParserSettings object itself is left unchanged.
	  dialog.settings = null;
    this.dialog.dispose();
  }
}
