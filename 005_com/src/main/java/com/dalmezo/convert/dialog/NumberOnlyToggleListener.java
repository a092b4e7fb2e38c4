/*
 * Keeps needAlphas in the PDF options the inverse of the number-only description checkbox: checked
 * sets it false, unchecked sets it true.
 */
package com.dalmezo.convert.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NumberOnlyToggleListener implements ActionListener {

    private ConvertOptionsDialog dialog;

    NumberOnlyToggleListener(ConvertOptionsDialog d) {
        dialog = d;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        dialog.pdfOptions.needAlphas = !dialog.numberOnlyDescriptionCheckBox.isSelected();
    }
}
