/*
 * Handles selection in a statement combo box: the first character of the chosen item goes through
 * LicenseChecker.parseAmount, and a positive result becomes the dialog's statementSeq.
 */
package com.dalmezo.convert.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

import com.dalmezo.util.LicenseChecker;

final class AltDigitSelectListener implements ActionListener {

    private ConvertOptionsDialog dialog;

    AltDigitSelectListener(ConvertOptionsDialog d) {
        dialog = d;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        JComboBox cb = (JComboBox) e.getSource();
        String s = (String) cb.getSelectedItem();
        int i;
        if (s != null && s.length() > 0) {
            // A null or empty selection, or a parsed value that is not above zero, leaves
            // statementSeq unchanged.
            if ((i = LicenseChecker.parseAmount(s.substring(0, 1))) > 0) {
                dialog.pdfOptions.statementSeq = i;
            }
        }
    }
}
