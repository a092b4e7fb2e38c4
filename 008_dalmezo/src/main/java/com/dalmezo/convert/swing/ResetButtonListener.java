/*
 * Blanks all twelve section, account and skip-entry fields of the dialog without closing it.
 * Nothing is written to ParserSettings here; if OK follows, collectSettings copies these empty
 * texts into every pattern.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetButtonListener implements ActionListener {
	private AdvancedPdfOptionsDialog dialog;

	ResetButtonListener(final AdvancedPdfOptionsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		this.dialog.checksSection.setText("");
		this.dialog.debitsSection.setText("");
		this.dialog.creditsSection.setText("");
		this.dialog.otherDebitsSection.setText("");
		this.dialog.transactionSection.setText("");
		this.dialog.balanceSection.setText("");
		this.dialog.positionSection.setText("");
		this.dialog.balanceEntry.setText("");
		this.dialog.totalEntry.setText("");
		this.dialog.otherSkipEntries.setText("");
		this.dialog.startAccount.setText("");
		this.dialog.endAccount.setText("");
	}
}
