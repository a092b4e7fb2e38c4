/*
 * Sets the parser language from the first two letters of the chosen combo entry.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

final class CountryCodeListener implements ActionListener {
    private OptionsDialog form;

    CountryCodeListener(OptionsDialog form) {
        this.form = form;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        JComboBox combo = (JComboBox) e.getSource();
        // Takes the first two letters in lower case, so "Portuguese" becomes "po", which is then
        // mapped to "pt".
        String selection = ((String) combo.getSelectedItem()).substring(0, 2).toLowerCase();
        String lang = selection.replace("po", "pt");
        if (lang != null && lang.length() > 0) {
            this.form.parserSettings.language = lang.substring(0, 2);
        }
    }
}
