/*
 * Keeps the FID list in step with the search text. Every change refilters the panel's list, and
 * removals and attribute changes also blank the FID field.
 */
package com.dalmezo.convert.swing.options;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class FidSearchListener implements DocumentListener {

	private FidPanel panel;

	FidSearchListener(FidPanel panel1) {
		panel = panel1;
	}

	@Override
	public final void changedUpdate(DocumentEvent documentevent) {
		panel.fidField.setText("");
		panel.filterFids();
	}

	@Override
	public final void insertUpdate(DocumentEvent documentevent) {
		panel.filterFids();
	}

	@Override
	public final void removeUpdate(DocumentEvent documentevent) {
		panel.fidField.setText("");
		panel.filterFids();
	}
}
