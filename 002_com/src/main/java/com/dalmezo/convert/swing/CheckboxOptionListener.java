/*
 * Copies the OCR checkbox state into the dialog's PDF options each time the box is toggled.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CheckboxOptionListener implements ActionListener {
    private AccountSettingsDialog form;

    CheckboxOptionListener(AccountSettingsDialog form) {
        this.form = form;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.form.pdfOptions.doOcr = this.form.ocrCheck.isSelected();
    }
}
