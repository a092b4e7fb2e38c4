/*
 * Copies the sync checkbox state into profile.sync on each action of the box, so the profile
 * matches the box after every click.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CheckBoxSyncListener implements ActionListener {
    CheckBoxSyncListener(MainFrame conversionForm) {
        this.owner = conversionForm;
    }

    @Override
	public final void actionPerformed(ActionEvent actionEvent) {
        this.owner.profile.sync = this.owner.syncCheck.isSelected();
    }

    private MainFrame owner;
}
