/*
 * Enables the column names field only while the use-column-names checkbox is selected, and
 * disables it otherwise; the field's text is left as it is.
 */
package com.dalmezo.convert.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EnableFieldListener implements ActionListener {

    private ConvertOptionsDialog dialog;

    EnableFieldListener(ConvertOptionsDialog d) {
        dialog = d;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        dialog.columnNamesField.setEnabled(dialog.useColumnNamesCheckBox.isSelected());
    }
}
