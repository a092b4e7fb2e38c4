/*
 * Lets the user choose which of up to eight accounts in a statement to convert, using a radio
 * group of fixed ordinal names. The constructor takes a one-based account number, and
 * getChoiceIndex returns one.
 */
package com.dalmezo.convert.swing.options;

import com.dalmezo.util.swing.StyledLabel;
import com.dalmezo.convert.swing.ConvertWindow;
import com.dalmezo.convert.dialog.Theme;

import java.util.ArrayList;
import java.util.Arrays;

import net.miginfocom.swing.MigLayout;

public final class MultiAccountPanel extends OptionsPanel {

	private static ArrayList ACCOUNT_NAMES = new ArrayList(Arrays.asList(
			"First Account", 
			"Second Account", 
			"Third Account", 
			"Fourth Account", 
			"Fifth Account", 
			"Sixth Account", 
			"Seventh Account", 
			"Eighth Account"));
	
	public MultiAccountPanel(int accountNumber) {
		super.setLayout(new MigLayout("flowx", "[left][grow]"));
		
		StyledLabel title = new StyledLabel("<html>Does your statement contain multiple accounts (i.e. Checking/Savings)?<br>" +
				"If yes, select which account to convert:</html>", ConvertWindow.fontTitle, Theme.INFO_COLOR);
		super.add(title, "wrap, gap bottom 10");
		
		// Numbers outside 1 to 8 select the second entry. For example, 3 selects "Third Account",
		// and 0 or 9 selects "Second Account".
		String selected = (String) ACCOUNT_NAMES.get(1);
		if (accountNumber > 0 && accountNumber <= 8)
			selected = (String) ACCOUNT_NAMES.get(accountNumber - 1);
		
		super.addRadioGroup(ACCOUNT_NAMES, selected);
	}

	@Override
	public final int getChoiceIndex() {
		
		String name = super.getSelectedText();
		int index = ACCOUNT_NAMES.indexOf(name);
		// No selection or an unknown label maps to index 0, so the returned number always lies
		// between 1 and 8.
		if (index < 0 || index > 7)
			index = 0;
		return index + 1;
	}
	

}
