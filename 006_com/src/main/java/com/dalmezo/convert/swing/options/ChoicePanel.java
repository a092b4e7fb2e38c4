package com.dalmezo.convert.swing.options;

import com.dalmezo.convert.swing.ConvertWindow;
import com.dalmezo.convert.dialog.Theme;
import com.dalmezo.util.swing.StyledLabel;
import com.dalmezo.util.PreferenceStore;

import java.util.ArrayList;

import net.miginfocom.swing.MigLayout;

/**
 *  Display choices for the user to select and whether there are sub options to it.
 */
public final class ChoicePanel extends OptionsPanel {
	/**
	 * option1 is at index 0 and option2 at index 1, and sub options depend on that order.
	 */
	private ArrayList choices = new ArrayList();
	
	public ChoicePanel(String heading, String option1, String option2, boolean option1Selected, String helpText) {
		super.setLayout(new MigLayout("flowx", "[left][grow]"));
		super.add(new StyledLabel(heading, ConvertWindow.fontTitle, Theme.INFO_COLOR), "wrap, gap bottom 10");
		choices.add(option1);
		choices.add(option2);
		addRadioGroup(choices, (String) choices.get(option1Selected ? 0 : 1));
		super.addLabel(helpText);
	}

	/**
	 * With a store, a "don't ask me again" box is added that keeps its state under key.
	 */
	public ChoicePanel(String heading, String option1, String option2, boolean option1Selected, String helpText, PreferenceStore store, String key) {
		this(heading, option1, option2, option1Selected, helpText);
		if (store != null)
			addRememberCheckbox(store, key);
	}
	
	@Override
	public final boolean isRequired() {
		final String selectedString = getSelectedText();
		// If both options have the same text, indexOf finds index 0, so either selection counts as
		// the first.
		final int choiceIndex = choices.indexOf(selectedString);
		if (choiceIndex == 0) // First option has sub options
			return true;
		else
			return false;
	}
}
