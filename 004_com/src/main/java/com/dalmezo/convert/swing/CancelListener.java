/*
 * Cancels the owning form by clearing owner.result so callers see no outcome, then disposing the
 * window.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelListener implements ActionListener {
    CancelListener(MainFrame conversionForm) {
        this.owner = conversionForm;
    }

    @Override
	public final void actionPerformed(ActionEvent actionEvent) {
        // Cleared before dispose, so the null is already in place when the window closes.
        this.owner.result = null;
        this.owner.dispose();
    }

    private MainFrame owner;
}
