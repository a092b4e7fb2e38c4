/*
 * Enables the second filter combo only while secondFilterCheck is ticked.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ToggleSecondComboListener implements ActionListener {
    ToggleSecondComboListener(MainFrame conversionForm) {
        this.owner = conversionForm;
    }

    @Override
	public final void actionPerformed(ActionEvent actionEvent) {
        // Unticking resets the combo to index 0 first, so it is disabled showing its first entry.
        if (!this.owner.secondFilterCheck.isSelected())
            this.owner.secondFilterCombo.setSelectedIndex(0);
        this.owner.secondFilterCombo.setEnabled(this.owner.secondFilterCheck.isSelected());
    }

    private MainFrame owner;
}
