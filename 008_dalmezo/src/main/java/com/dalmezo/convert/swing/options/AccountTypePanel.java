/*
 * Shows a radio group for choosing the account type to convert. Investment and Cash are offered
 * only when context.has(2) and context.has(4) respectively return true. AccountSettings maps the
 * internal type codes to the display labels and back.
 */
package com.dalmezo.convert.swing.options;

import com.dalmezo.util.swing.StyledLabel;
import com.dalmezo.convert.currency.AccountSettings;
import com.dalmezo.convert.account.ConversionFlags;
import com.dalmezo.convert.swing.ConvertWindow;
import com.dalmezo.convert.dialog.Theme;

import java.util.ArrayList;

import net.miginfocom.swing.MigLayout;

public final class AccountTypePanel extends OptionsPanel {

	public AccountTypePanel(ConversionFlags context, String accountType) {
		super.setLayout(new MigLayout("flowx", "[left][grow]"));
		
		StyledLabel title = new StyledLabel("What is the account type to be converted?", 
				ConvertWindow.fontTitle, Theme.INFO_COLOR);
		super.add(title, "wrap, gap bottom 10");
		
		ArrayList accountTypes = new ArrayList();
		accountTypes.add("Checking / Savings");
		accountTypes.add("Credit Card");
		if (context.has(2))
			accountTypes.add("Investment");
		if (context.has(4))
			accountTypes.add("Cash");
		// A null or empty type becomes "Bank" before being turned into a display label. If that
		// label matches none of the offered entries, no button starts selected.
		if (accountType == null || accountType.length() == 0)
			accountType = "Bank";
		super.addRadioGroup(accountTypes, AccountSettings.toDisplayAccountType(accountType));
	}
	
	public final String getAccountType() {
		String code = super.getSelectedText();
		// With no button selected, the internal form of "Bank" is returned.
		if (code == null) code = "Bank";
		return AccountSettings.toInternalAccountType(code);
	}

}
