/*
 * Keeps profile.cleanup as the inverse of the skip checkbox: ticking skip turns cleanup off, and
 * unticking it turns cleanup back on.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NegatedCheckListener implements ActionListener {
    NegatedCheckListener(MainFrame conversionForm) {
        this.owner = conversionForm;
    }

    @Override
	public final void actionPerformed(ActionEvent actionEvent) {
        this.owner.profile.cleanup = !this.owner.skipCheck.isSelected();
    }

    private MainFrame owner;
}
