/*
 * Offers eight numbered account choices as radio buttons and maps the chosen one to a 1-based
 * index. The constructor preselects the label for a given index, and getSelectedIndex turns the
 * selected label back into its list position plus one.
 */
package com.dalmezo.convert.swing.options;

import com.dalmezo.common.ui.FormLabel;
import com.dalmezo.convert.swing.Fonts;
import com.dalmezo.convert.swing.ThemeColors;

import java.util.ArrayList;
import java.util.Arrays;

import net.miginfocom.swing.MigLayout;

public final class AccountPickerPanel extends OptionPanel {

	private static ArrayList accountNames = new ArrayList(Arrays.asList(new String[]{
			"First Account", "Second Account", "Third Account", "Fourth Account", "Fifth Account", "Sixth Account", "Seventh Account", "Eighth Account",
	}));

	public AccountPickerPanel(int index) {
		super.setLayout(new MigLayout("flowx", "[left][grow]"));
		super.add(new FormLabel("If your statement contains multiple accounts, which account should be converted?", Fonts.TITLE_FONT, ThemeColors.toolbarBackground),
				"wrap, gap bottom 10");
		String type = (String) accountNames.get(1);
		// Only indexes 1 to 8 pick a label. For example, index 3 preselects accountNames.get(2),
		// which is "Third Account".
		if (index > 0 && index <= 8) type = (String) accountNames.get(index - 1);
		super.addRadioGroup(accountNames, type);
	}

	@Override
	public final int getSelectedIndex() {
		String str = super.getSelectedText();
		int i = accountNames.indexOf(str);
		// This reverses the constructor mapping: "Third Account" sits at position 2 and gives 3.
		// With no selection, getSelectedText is null, indexOf returns -1, and the fallback 1 is
		// used.
		if (i >= 0 && i <= 7) return i + 1;
		return 1;
	}
}
