/*
 * Enables the first filter combo only while filterCheck is ticked.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ToggleComboListener implements ActionListener {
    ToggleComboListener(MainFrame conversionForm) {
        this.owner = conversionForm;
    }

    @Override
	public final void actionPerformed(ActionEvent actionEvent) {
        // Unticking first sets the combo back to index 0, so the disabled combo shows its first
        // entry.
        if (!this.owner.filterCheck.isSelected())
            this.owner.filterCombo.setSelectedIndex(0);
        this.owner.filterCombo.setEnabled(this.owner.filterCheck.isSelected());
    }

    private MainFrame owner;
}
