/*
 * On the field's action event, fired on Enter, copies its text into the panel and enables OK only
 * when it reaches the minimum length.
 */
package com.dalmezo.convert.swing.options;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *  ActionListener for input fields.
 */
final class TextInputActionListener implements ActionListener {
	private TextInputPanel panel;
	
	TextInputActionListener(TextInputPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		panel.text = panel.inputField.getText();
		panel.okButton.setEnabled(panel.text != null && panel.text.length() >= panel.minLength);
	}
}
