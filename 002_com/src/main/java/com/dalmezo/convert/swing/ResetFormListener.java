/*
 * Returns the OptionsDialog to its defaults and keeps each checkbox consistent with the setting it
 * mirrors.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetFormListener implements ActionListener {
    private OptionsDialog form;

    ResetFormListener(OptionsDialog form) {
        this.form = form;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.form.firstTextField.setText("");
        this.form.secondTextField.setText("");
        this.form.thirdTextField.setText("");
        this.form.fourthTextField.setText("");
        this.form.parserSettings.oneCurrencyCol = false;
        // Both sequence numbers go back to 1.
        this.form.parserSettings.accountSeq = 1;
        this.form.parserSettings.statementSeq = 1;

        // Each combo is unticked, disabled and reset to index 0, matching what the enable
        // listeners do when a box is unticked.
        this.form.firstComboCheck.setSelected(false);
        this.form.firstCombo.setEnabled(false);
        this.form.firstCombo.setSelectedIndex(0);
        this.form.secondComboCheck.setSelected(false);
        this.form.secondCombo.setEnabled(false);
        this.form.secondCombo.setSelectedIndex(0);

        // The assignment sets the setting to false and passes that same false to the checkbox.
        this.form.combineLinesCheck.setSelected(this.form.parserSettings.combineLines = false);
        // pdfNeedAlphas is the inverse of the no-alphas box, as in ReverseOptionListener, so true
        // here goes with an unticked box.
        this.form.parserSettings.pdfNeedAlphas = true;
        this.form.noAlphasCheck.setSelected(false);
        this.form.noSepDatesCheck.setSelected(this.form.parserSettings.noSepDates = false);
        // The OCR and override controls may not exist on every form, hence the null checks.
        if (this.form.ocrCheck != null) {
            this.form.ocrCheck.setSelected(this.form.parserSettings.doOcr = false);
        }
        if (this.form.overrideCheck != null) {
            this.form.overrideCheck.setSelected(false);
        }
    }
}
