/*
 * Returns the advanced PDF controls and their pdfOptions fields to defaults, writing each flag and
 * its checkbox together so the two agree afterwards.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetFormListener implements ActionListener
{
	private AccountSettingsDialog owner;

	ResetFormListener(final AccountSettingsDialog d)
	{
		owner = d;
	}

	@Override
	public final void actionPerformed(final ActionEvent e)
	{
		// Returns every field to its default: empty texts, both indexes 1, combos disabled at
		// entry 0, and pdfNeedAlphas true.
		owner.spacingFactorField.setText("");
		owner.yearField.setText("");
		owner.lastPageField.setText("");
		owner.firstPageField.setText("");
		owner.pdfOptions.oneCurrencyCol = false;
		owner.pdfOptions.statementSeq = 1;
		owner.pdfOptions.accountSeq = 1;
		owner.selectAccountCheck.setSelected(false);
		owner.accountSelectCombo.setEnabled(false);
		owner.accountSelectCombo.setSelectedIndex(0);
		owner.selectStatementCheck.setSelected(false);
		owner.statementCombo.setEnabled(false);
		owner.statementCombo.setSelectedIndex(0);
		// The assignment inside the call sets combineLines to false and passes that same false to
		// the checkbox.
		owner.combinePayeeCheck.setSelected(owner.pdfOptions.combineLines = false);
		// pdfNeedAlphas true pairs with an unticked numeric-description box, the inverted mapping
		// NegateFlagQListener uses.
		owner.pdfOptions.pdfNeedAlphas = true;
		owner.numericDescriptionCheck.setSelected(false);
		owner.undelimitedDatesCheck.setSelected(owner.pdfOptions.noSepDates = false);
		// These controls may be absent, so they are null-checked; fixedCols and doOcr are reset
		// only when their checkbox exists.
		if (owner.fixedColumnsCheck != null) {
			owner.fixedColumnsCheck.setSelected(owner.pdfOptions.fixedCols = false);
		}
		if (owner.ocrCheck != null) {
			owner.ocrCheck.setSelected(owner.pdfOptions.doOcr = false);
		}
		if (owner.useColumnNamesCheck != null) {
			owner.useColumnNamesCheck.setSelected(false);
		}
	}
}
