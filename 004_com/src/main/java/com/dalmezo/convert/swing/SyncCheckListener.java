/*
 * Reads fixCheck and writes its state into profile.fix on each action, so the flag follows the box
 * after every click.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SyncCheckListener implements ActionListener {
    SyncCheckListener(MainFrame conversionForm) {
        this.owner = conversionForm;
    }

    @Override
	public final void actionPerformed(ActionEvent actionEvent) {
        this.owner.profile.fix = this.owner.fixCheck.isSelected();
    }

    private MainFrame owner;
}
