/*
 * Enables the path field while pathCheck is ticked and disables it otherwise; the field's text is
 * kept either way.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ToggleFieldListener implements ActionListener {
    ToggleFieldListener(MainFrame conversionForm) {
        this.owner = conversionForm;
    }

    @Override
	public final void actionPerformed(ActionEvent actionEvent) {
        this.owner.pathField.setEnabled(this.owner.pathCheck.isSelected());
    }

    private MainFrame owner;
}
