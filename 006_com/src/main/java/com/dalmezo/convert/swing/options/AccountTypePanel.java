/*
 * Lets the user choose the account type from radio buttons. The stored type goes through
 * AccountSettings.toDisplayAccountType to pick the preselected button. The chosen label goes back
 * through toInternalAccountType when it is read.
 */
package com.dalmezo.convert.swing.options;

import com.dalmezo.common.ui.FormLabel;
import com.dalmezo.convert.account.ConversionFlags;
import com.dalmezo.convert.currency.AccountSettings;
import com.dalmezo.convert.swing.Fonts;
import com.dalmezo.convert.swing.ThemeColors;

import java.util.ArrayList;

import net.miginfocom.swing.MigLayout;

public final class AccountTypePanel extends OptionPanel {

	public AccountTypePanel(ConversionFlags flags, String accountType) {
		super.setLayout(new MigLayout("flowx", "[left][grow]"));
		super.add(new FormLabel("What is the account type to be converted?", Fonts.TITLE_FONT, ThemeColors.toolbarBackground), "wrap, gap bottom 10");
		ArrayList types = new ArrayList();
		types.add("Checking / Savings");
		types.add("Credit Card");
		// The first two choices always appear. Flag 2 adds Investment and flag 4 adds Cash.
		if (flags.hasFlag(2)) types.add("Investment");
		if (flags.hasFlag(4)) types.add("Cash");
		// A null or empty type is treated as Bank before it is turned into a display label.
		if ((accountType == null) || (accountType.length() == 0)) accountType = "Bank";
		super.addRadioGroup(types, AccountSettings.toDisplayAccountType(accountType));
	}

	public final String getAccountType() {
		String str = super.getSelectedText();
		// With no button selected, getSelectedText returns null and Bank is converted instead.
		if (str == null) str = "Bank";
		return AccountSettings.toInternalAccountType(str);
	}
}
