/*
 * Builds a radio group of month labels whose default comes from a 1-based month number, and maps
 * the chosen label back to that number. A conversion flag bit decides whether the trailing "All
 * months" entry is present.
 */
package com.dalmezo.convert.swing.options;

import com.dalmezo.convert.account.ConversionFlags;
import com.dalmezo.convert.swing.ConvertWindow;
import com.dalmezo.convert.dialog.Theme;
import com.dalmezo.util.swing.StyledLabel;

import java.util.ArrayList;
import java.util.Arrays;

import net.miginfocom.swing.MigLayout;

/**
 *  Display choices for monthly statements if there are multiple statements.
 */
public final class MonthChoicePanel extends OptionsPanel {
	/**
	 * Static and shared by every instance, so adding or removing "All months" here changes the
	 * list any later panel sees.
	 */
	private static ArrayList months = new ArrayList(Arrays.asList(new String[] { "First month", "Second month", "Third month", "Fourth month", "Fifth month", "Sixth month",
																			"Seventh month", "Eighth month", "Ninth month", "Tenth month", "Eleventh Month", "Twelveth month",
																			"All months" }));
	
	public MonthChoicePanel(ConversionFlags flags, int defaultMonth) {
		super.setLayout(new MigLayout("flowx", "[left][grow]"));
		if (!flags.has(16384))
			months.remove("All months");
		else if (!months.contains("All months"))
			months.add("All months");
		super.add(new StyledLabel("If your PDF contains multiple monthly statements, which month should be converted?", ConvertWindow.fontTitle, Theme.INFO_COLOR), "wrap, gap bottom 10");
		String defaultString = (String) months.get(1);
		// For 3 the default is "Third month"; a negative value picks the last entry, which is "All
		// months" only when the flag bit is set; 0 or above 12 keeps "Second month".
		if (defaultMonth > 0 && defaultMonth <= 12) // May be "-1" if all months
			defaultString = (String) months.get(defaultMonth - 1);
		else if (defaultMonth < 0)
			defaultString = (String) months.get(months.size() - 1);
		addRadioGroup(months, defaultString);
	}
	
	@Override
	public final int getChoiceIndex() {
		final int index;
		final String selectedString = getSelectedText();
		// "Third month" is at index 2, so the result is 3; "All months" gives 13 and an unknown
		// label gives 0, both returning -1.
		if ((index = months.indexOf(selectedString) + 1) == 0)
			return -1;
		else if (index > 0 && index <= 12)
			return index;
		else
			return -1;
	}
}
