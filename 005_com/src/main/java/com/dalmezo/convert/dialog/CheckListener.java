/*
 * Copies the state of the date-separator checkbox into the dialog's pdfOptions on every click, so
 * the option follows the box each time it is toggled.
 */
package com.dalmezo.convert.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CheckListener implements ActionListener {

  private ConvertOptionsDialog owner;

  CheckListener(ConvertOptionsDialog aDialog) {
    this.owner = aDialog;
  }

  @Override
  public final void actionPerformed(final ActionEvent ace) {
    owner.pdfOptions.allowDatesWithoutSeparator = owner.allowDatesWithoutSeparatorCheckBox.isSelected();
  }
}
