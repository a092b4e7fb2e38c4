/*
 * Stores the inverse of the no-alphas checkbox, so a ticked box means alphas are not required.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ReverseOptionListener implements ActionListener {
    private OptionsDialog form;

    ReverseOptionListener(OptionsDialog form) {
        this.form = form;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.form.parserSettings.pdfNeedAlphas = !this.form.noAlphasCheck.isSelected();
    }
}
