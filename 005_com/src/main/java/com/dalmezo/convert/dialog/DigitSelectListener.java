/*
 * Handles selection in an account combo box: the first character of the chosen item goes through
 * LicenseChecker.parseAmount, and a positive result becomes the dialog's accountSeq.
 */
package com.dalmezo.convert.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

import com.dalmezo.util.LicenseChecker;

final class DigitSelectListener implements ActionListener {

    private ConvertOptionsDialog dialog;

    DigitSelectListener(ConvertOptionsDialog d) {
        dialog = d;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        JComboBox cb = (JComboBox) e.getSource();
        String s;
        int i;
        // The short-circuit order matters: null is tested before length, and length before
        // substring, so an empty or missing item never reaches parseAmount.
        if ((s = (String) cb.getSelectedItem()) != null &&
                s.length() > 0 &&
                ((i = LicenseChecker.parseAmount(s.substring(0, 1))) > 0)) {
            dialog.pdfOptions.accountSeq = i;
        }
    }
}
