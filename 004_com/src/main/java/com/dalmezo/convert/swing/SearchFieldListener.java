/*
 * Refilters the FID picker's list on each change to the search text, whether an insert, a removal
 * or an attribute change.
 */
package com.dalmezo.convert.swing;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class SearchFieldListener implements DocumentListener {
	private FidPickerDialog	dialog;

	SearchFieldListener(FidPickerDialog frame) {
		dialog = frame;
	}


	@Override
    public final void changedUpdate(DocumentEvent event) {
		dialog.filterList();		
	}

	@Override
    public final void insertUpdate(DocumentEvent event) {
		dialog.filterList();		
	}

	@Override
    public final void removeUpdate(DocumentEvent event) {
		dialog.filterList();
	}
}
