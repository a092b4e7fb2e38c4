/*
 * Turns the chosen language label into a two-letter lowercase code and stores it in the dialog's
 * PDF options.
 */
package com.dalmezo.convert.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

final class LanguageListener implements ActionListener {

    private ConvertOptionsDialog dialog;

    LanguageListener(ConvertOptionsDialog d) {
        dialog = d;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        JComboBox cb = (JComboBox) e.getSource();
        String s = ((String) cb.getSelectedItem()).substring(0, 2).toLowerCase();
        // Only the first two letters are kept, so "Portuguese" gives "po", which becomes "pt",
        // while "English" gives "en".
        s = s.replace("po", "pt"); // Switch to Portuguese
        if (s != null && s.length() > 0) {
            dialog.pdfOptions.language = s.substring(0, 2);
        }
    }
}
