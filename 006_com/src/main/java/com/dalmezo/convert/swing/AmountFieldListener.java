/*
 * Commits the starting balance typed into an amount field. The text is parsed into the owner
 * dialog's startingBalance, the field is rewritten in the owner's currency format, and the totals
 * label is refreshed.
 */
package com.dalmezo.convert.swing;

import com.dalmezo.util.MoneyParser;
import com.dalmezo.util.swing.PlaceholderTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AmountFieldListener implements ActionListener
{	
	private final PlaceholderTextField amountField;
  private ColumnPreviewDialog owner;

  AmountFieldListener (ColumnPreviewDialog dialog, PlaceholderTextField field) {
    owner = dialog;
		amountField = field;
  }

	public final void actionPerformed(ActionEvent arg0)
	{
		owner.startingBalance = MoneyParser.parseAmount(amountField.getText());
		amountField.setText(owner.currencyFormat.format(owner.startingBalance));
		owner.updateTotalsLabel();
	}
}
