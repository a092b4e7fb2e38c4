/*
 * Closes the owning form after committing pending edits.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseListener implements ActionListener {
    CloseListener(MainFrame conversionForm) {
        this.owner = conversionForm;
    }

    @Override
	public final void actionPerformed(ActionEvent actionEvent) {
        // Runs before dispose so values typed into the form are written back before the window
        // goes away.
        MainFrame.commitEdits(this.owner);
        this.owner.dispose();
    }

    private MainFrame owner;
}
