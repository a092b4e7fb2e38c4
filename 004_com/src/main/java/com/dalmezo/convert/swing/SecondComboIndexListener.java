/*
 * Stores MainFrame.comboIndex of the firing combo in profile.secondFilterIndex, the second-filter
 * counterpart of the first combo's listener.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

final class SecondComboIndexListener implements ActionListener {
    SecondComboIndexListener(MainFrame conversionForm) {
        this.owner = conversionForm;
    }

    @Override
	public final void actionPerformed(ActionEvent actionEvent) {
        // The source is cast to JComboBox, so attaching this listener to any other component
        // throws ClassCastException.
        int n = MainFrame.comboIndex((JComboBox<Object>) actionEvent.getSource());
        this.owner.profile.secondFilterIndex = n;
    }

    private MainFrame owner;
}
