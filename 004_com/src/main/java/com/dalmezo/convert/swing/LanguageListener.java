/*
 * Derives a two-letter lowercase language code from the selected combo entry and stores it in
 * profile.language.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

final class LanguageListener implements ActionListener {
    LanguageListener(MainFrame conversionForm) {
        this.owner = conversionForm;
    }

    @Override
	public final void actionPerformed(ActionEvent actionEvent) {
        JComboBox comboBox;
        String string;
        // Takes the first two characters, so the selected item must be a String of at least two
        // characters. For example, "English" gives "en", and "Portuguese" gives "po", which the
        // next line maps to "pt".
        String string2 = (string = (String) (comboBox = (JComboBox) actionEvent.getSource()).getSelectedItem()).substring(0, 2).toLowerCase();
        if ((string2 = string2.replace("po", "pt")) != null && string2.length() > 0)
            this.owner.profile.language = string2.substring(0, 2);
    }

    private MainFrame owner;
}
