/*
 * Returns the form's filter, name and rule texts, its checkboxes and combos, and the matching
 * profile flags to their starting state.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetFormListener implements ActionListener {
    ResetFormListener(MainFrame conversionForm) {
        this.owner = conversionForm;
    }

    @Override
	public final void actionPerformed(ActionEvent actionEvent) {
        this.owner.filterText.setText("");
        this.owner.nameText.setText("");
        this.owner.secondFilterText.setText("");
        this.owner.ruleText.setText("");
        this.owner.profile.overwrite = false;
        // Both profile indices go to 1, while the combos below are set to index 0 and disabled.
        this.owner.profile.filterIndex = 1;
        this.owner.profile.secondFilterIndex = 1;
        this.owner.filterCheck.setSelected(false);
        this.owner.filterCombo.setEnabled(false);
        this.owner.filterCombo.setSelectedIndex(0);
        this.owner.secondFilterCheck.setSelected(false);
        this.owner.secondFilterCombo.setEnabled(false);
        this.owner.secondFilterCombo.setSelectedIndex(0);
        // The assignment inside the call sets profile.fix to false and passes that same false to
        // the checkbox; the sync and option lines below work the same way.
        this.owner.fixCheck.setSelected(this.owner.profile.fix = false);
        // Turning cleanup on while unticking skip keeps the pair consistent with
        // NegatedCheckListener, where cleanup is the inverse of skip.
        this.owner.profile.cleanup = true;
        this.owner.skipCheck.setSelected(false);
        this.owner.syncCheck.setSelected(this.owner.profile.sync = false);
        // optionCheck and pathCheck may be null, so each is guarded, and profile.option is reset
        // only when its checkbox exists.
        if (this.owner.optionCheck != null)
            this.owner.optionCheck.setSelected(this.owner.profile.option = false);
        if (this.owner.pathCheck != null)
            this.owner.pathCheck.setSelected(false);
    }

    private MainFrame owner;
}
