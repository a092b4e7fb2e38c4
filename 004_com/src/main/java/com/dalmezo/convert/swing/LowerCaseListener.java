/*
 * Writes caseMode -1, lower case, into the dialog's settings when the lower-case radio is the
 * selected one, then calls fireChanged, which saves and reports only if a listener is set.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

/**
 * Listener for Lower Case button.
 */
final class LowerCaseListener implements ActionListener
{
	private PayeeCleanupDialog dialog;
	private final JRadioButton lowerRadio;
	
	LowerCaseListener (final PayeeCleanupDialog dialogRef, final JRadioButton lowerCaseButton)
	{
		dialog = dialogRef;
		lowerRadio = lowerCaseButton;
	}
	
	public final void actionPerformed (final ActionEvent ev)
	{
		if (lowerRadio.isSelected ())
			dialog.settings.caseMode = -1;
		dialog.fireChanged ();
	}
}
