/*
 * Writes caseMode 1, title case, into the dialog's settings when the title-case radio is selected,
 * then calls fireChanged; CaseToggleListener selects this button in code without running this.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

/**
 * Listener for Title Case button.
 */
final class TitleCaseListener implements ActionListener
{
	private PayeeCleanupDialog dialog;
	private final JRadioButton titleRadio;
	
	TitleCaseListener (final PayeeCleanupDialog dialogRef, final JRadioButton titleCaseButton)
	{
		dialog = dialogRef;
		titleRadio = titleCaseButton;
	}
	
	public final void actionPerformed (final ActionEvent ev)
	{
		if (titleRadio.isSelected ())
			dialog.settings.caseMode = 1;
		dialog.fireChanged ();
	}
}
