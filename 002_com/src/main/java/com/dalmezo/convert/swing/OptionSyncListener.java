/*
 * Copies the no-separator-dates checkbox into the parser settings.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OptionSyncListener implements ActionListener {
    private OptionsDialog form;

    OptionSyncListener(OptionsDialog form) {
        this.form = form;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.form.parserSettings.noSepDates = this.form.noSepDatesCheck.isSelected();
    }
}
