/*
 * Keeps the three case radio buttons enabled only while the change-case box is ticked, and calls
 * fireChanged on every click. Unticking only disables the buttons; caseMode keeps its last value.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

/**
 * Listener for the case toggle button. 
 */
final class CaseToggleListener implements ActionListener
{
	private PayeeCleanupDialog dialog;
	private final JCheckBox boxCheck;
	private final JRadioButton upperRadio;
	private final JRadioButton lowerRadio;
	private final JRadioButton titleRadio;
	
	CaseToggleListener (final PayeeCleanupDialog dialogRef, final JCheckBox caseCheck, final JRadioButton upperCaseButton, final JRadioButton lowerCaseButton, final JRadioButton titleCaseButton)
	{
		dialog = dialogRef;
		boxCheck = caseCheck;
		upperRadio = upperCaseButton;
		lowerRadio = lowerCaseButton;
		titleRadio = titleCaseButton;
	}
	
	public final void actionPerformed (final ActionEvent ev)
	{
		final boolean chek = boxCheck.isSelected ();
		upperRadio.setEnabled (chek);
		lowerRadio.setEnabled (chek);
		titleRadio.setEnabled (chek);
		// Default to title case when no case mode is set yet
		if (chek && dialog.settings.caseMode == 0)
		{
			// Written here directly because setSelected below fires no action event, so
			// TitleCaseListener does not run and caseMode would otherwise stay 0.
			dialog.settings.caseMode = 1;
			titleRadio.setSelected (true);
		}
		dialog.fireChanged ();
	}
}
