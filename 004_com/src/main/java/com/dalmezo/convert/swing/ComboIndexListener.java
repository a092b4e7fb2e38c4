/*
 * Records the first filter combo's choice in profile.filterIndex, using MainFrame.comboIndex to
 * turn the firing combo into an int.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

final class ComboIndexListener implements ActionListener {
    ComboIndexListener(MainFrame conversionForm) {
        this.owner = conversionForm;
    }

    @Override
	public final void actionPerformed(ActionEvent actionEvent) {
        // The cast assumes this listener is attached only to a JComboBox; any other source throws
        // ClassCastException.
        int n = MainFrame.comboIndex((JComboBox<Object>) actionEvent.getSource());
        this.owner.profile.filterIndex = n;
    }

    private MainFrame owner;
}
