/*
 * Closes the column preview with result "Ok" only when the chosen column types can be converted;
 * otherwise an error message is shown and the dialog stays open.
 */
package com.dalmezo.convert.swing;

import com.dalmezo.util.swing.BoundsFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class ValidateColumnsListener implements ActionListener
{
	private final BoundsFrame parent;
  private ColumnPreviewDialog owner;

  ValidateColumnsListener (ColumnPreviewDialog dialog, BoundsFrame parentFrame) {
    owner = dialog;
    parent = parentFrame;
  }

	public final void actionPerformed(ActionEvent ev) {
		String enabledCols;
		// The check accepts the columns when the account type is "Invst" (any case) or when the
		// selected types are null. It also accepts them when they contain "Date" together with
		// "Amount", with both "Credits" and "Debits", or with "Split<". enabledCols is assigned
		// only if the account-type test fails. Matching is by substring, so "Date,Credits" without
		// "Debits" is rejected and the message is shown.
		if ("Invst".equalsIgnoreCase(owner.fileInfo.getAccountType()) || 
				(enabledCols = owner.mappingModel.getSelectedColumnTypes()) == null ||
				(enabledCols.contains("Date") && 
					(enabledCols.contains("Amount") || 
						(enabledCols.contains("Credits") && 
							enabledCols.contains("Debits"))
						|| enabledCols.contains("Split<")
					)
				)
			)
		{
			owner.result = "Ok";
			owner.dispose();
		}
		else
		{
			JOptionPane.showMessageDialog(parent, "Please select one Date column, and either one Amount or both Credits and Debits columns", "Column Selection Error", JOptionPane.ERROR_MESSAGE);
		}
	}
}
