/*
 * Returns the options form to defaults: the text fields are cleared, both index checkboxes are
 * cleared, both combos are disabled and set to their first entry, and the PDF options go back to
 * accountSeq 1, stripHeaders false and needAlphas true.
 */
package com.dalmezo.convert.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetFormListener implements ActionListener {

    private ConvertOptionsDialog dialog;

    ResetFormListener(ConvertOptionsDialog d) {
        dialog = d;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        dialog.spacingFactorField.setText("");
        dialog.pageWidthField.setText("");
        dialog.yearField.setText("");
        dialog.lastPageField.setText("");
        dialog.firstPageField.setText("");
        dialog.pdfOptions.stripHeaders = false;
        dialog.pdfOptions.accountSeq = 1;
        dialog.selectAccountCheckBox.setSelected(false);
        dialog.accountIndexCombo.setEnabled(false);
        dialog.accountIndexCombo.setSelectedIndex(0);
        dialog.selectStatementCheckBox.setSelected(false);
        dialog.statementIndexCombo.setEnabled(false);
        dialog.statementIndexCombo.setSelectedIndex(0);
        dialog.pdfOptions.needAlphas = true;
        dialog.numberOnlyDescriptionCheckBox.setSelected(false);
        // The assignment inside the call sets noSepDates to false and passes that same false to
        // the checkbox, so option and box stay matched; the next line does the same for doOcr.
        dialog.allowDatesWithoutSeparatorCheckBox.setSelected(
                dialog.pdfOptions.noSepDates = false);
        dialog.ocrCheckBox.setSelected(dialog.pdfOptions.doOcr = false);
        // The column names checkbox is checked for null before it is cleared.
        if (dialog.useColumnNamesCheckBox != null) {
            dialog.useColumnNamesCheckBox.setSelected(false);
        }
    }
}
