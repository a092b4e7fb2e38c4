/*
 * Writes caseMode 2 into the dialog's settings when the upper-case radio is selected; the dialog
 * reads any value above 1 as upper case. fireChanged then runs whether or not the value changed.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

/**
 * Listener for UPPER CASE button.
 */
final class UpperCaseListener implements ActionListener
{
	private PayeeCleanupDialog dialog;
	private final JRadioButton upperRadio;
	
	UpperCaseListener (final PayeeCleanupDialog dialogRef, final JRadioButton upperCaseButton)
	{
		dialog = dialogRef;
		upperRadio = upperCaseButton;
	}
	
	public final void actionPerformed (final ActionEvent ev)
	{
		if (upperRadio.isSelected ())
			dialog.settings.caseMode = 2;
		dialog.fireChanged ();
	}
}
