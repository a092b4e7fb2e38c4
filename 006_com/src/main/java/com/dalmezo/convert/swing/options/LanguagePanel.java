/*
 * Provides an option panel in two forms. One is a language picker whose radio buttons come from
 * LookupTable.values(). The other is a centered title over a single label.
 */
package com.dalmezo.convert.swing.options;

import com.dalmezo.util.LookupTable;
import com.dalmezo.util.swing.StyledLabel;
import com.dalmezo.convert.swing.ConvertWindow;
import com.dalmezo.convert.dialog.Theme;

import java.util.Collection;
import java.util.Locale;

import net.miginfocom.swing.MigLayout;

public class LanguagePanel extends OptionsPanel {

	public LanguagePanel(String language) {
		super.setLayout(new MigLayout("flowx", "[left][grow]"));
		super.add(new StyledLabel("Which language is used in the PDF?", ConvertWindow.fontTitle, Theme.INFO_COLOR), "wrap, gap bottom 10");
		Collection languages = LookupTable.values();
		String language1 = "English";
		// A language code becomes its display name in its own language, with the first letter
		// capitalized. For example, "fr" gives "français" and then "Français". That name must
		// equal a LookupTable value for its button to be preselected. An empty code keeps English.
		if (language.length() > 0) {
			Locale locale = new Locale(language);
			String s = locale.getDisplayLanguage(locale);
			language1 = s.substring(0, 1).toUpperCase() + s.substring(1);
		}

		super.addRadioGroup(languages, language1);
	}

	public LanguagePanel(String text, String heading) {
		super.setLayout(new MigLayout("flowx", "[center][grow]"));
		super.add(new StyledLabel(text, ConvertWindow.fontTitle, Theme.INFO_COLOR), "wrap, gap bottom 20");
		super.addLabel(heading);
	}
}
