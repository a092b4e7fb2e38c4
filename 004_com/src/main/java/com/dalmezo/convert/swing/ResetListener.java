/*
 * Clears every removal checkbox, sets the digit count to 0 and empties all pattern fields; the
 * case controls and caseMode are left as they are.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.dalmezo.util.swing.PlaceholderTextField;

/**
 * Listener for reset button. 
 */
final class ResetListener implements ActionListener
{
	private PayeeCleanupDialog dialog;
	
	ResetListener (final PayeeCleanupDialog dialogRef)
	{
		dialog = dialogRef;
	}
	
	public final void actionPerformed (final ActionEvent ev)
	{
		dialog.datesCheck.setSelected (false);
		dialog.currencyCheck.setSelected (false);
		dialog.phoneCheck.setSelected (false);
		dialog.numbersWithLettersCheck.setSelected (false);
		dialog.hashNumbersCheck.setSelected (false);
		dialog.punctuationCheck.setSelected (false);
		dialog.specialCharsCheck.setSelected (false);
		dialog.stateAbbrCheck.setSelected (false);
		dialog.extraSpacesCheck.setSelected (false);
		dialog.repeatedWordsCheck.setSelected (false);
		
		// Checkboxes cleared in code fire no action event, but each setText fires document events
		// and so fireChanged, which with a listener set also saves the boxes cleared above.
		dialog.minDigitsField.setText ("0");
		for (PlaceholderTextField txt : dialog.patternFields)
			txt.setText ("");
	}
}
