package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CheckboxOptionListener implements ActionListener {
    private OptionsDialog form;

    CheckboxOptionListener(OptionsDialog form) {
        this.form = form;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // This assumes ocrCheck exists, although ResetFormListener allows it to be null.
        this.form.parserSettings.doOcr = this.form.ocrCheck.isSelected();
    }
}
