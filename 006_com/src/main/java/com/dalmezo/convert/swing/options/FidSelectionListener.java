/*
 * Copies a picked list row into the panel. The first space-separated token becomes selectedFid,
 * and the text before the first hyphen becomes selectedBankName. Both are then shown in the text
 * fields.
 */
package com.dalmezo.convert.swing.options;

import java.util.Vector;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class FidSelectionListener implements ListSelectionListener {

	private FidPanel panel;
	private final JList list;
	private final Vector entries;

	FidSelectionListener(FidPanel panel1, JList fidList, Vector vector) {
		panel = panel1;
		list = fidList;
		entries = vector;
	}

	@Override
	public final void valueChanged(ListSelectionEvent e) {
		int i = list.getSelectedIndex();
		if (i >= 0) {
			String[] s = ((String) entries.get(i)).split(" ", 2);
			panel.selectedFid = s[0];
			s = s[1].trim().split("-");
			panel.selectedBankName = s[0].trim();
			// The search text is set first because replacing non-empty text fires a removal, and
			// FidSearchListener blanks the FID field on removal. Setting the FID field afterward
			// keeps the FID visible.
			panel.searchField.setText(panel.selectedBankName);
			panel.fidField.setText(panel.selectedFid);
			panel.fidField.repaint();
		}
	}
}
