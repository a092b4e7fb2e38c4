/*
 * Saves the state of a "remember this selection" checkbox under its preference key each time the
 * box is clicked. The listener is attached by OptionsPanel.addRememberCheckbox.
 */
package com.dalmezo.convert.swing.options;

import com.dalmezo.util.PreferenceStore;
import com.dalmezo.util.swing.StyledCheckBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RememberListener implements ActionListener {

	private OptionsPanel owner;
	private final PreferenceStore store;
	private final String key;
	private final StyledCheckBox checkBox;

	RememberListener(OptionsPanel owner, PreferenceStore store, String key, StyledCheckBox checkBox) {
		this.owner = owner;
		this.store = store;
		this.key = key;
		this.checkBox = checkBox;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		// The value stored is the box's state after the click, so unticking writes false rather
		// than removing the key.
		store.putBoolean(key, checkBox.isSelected());
	}

}
