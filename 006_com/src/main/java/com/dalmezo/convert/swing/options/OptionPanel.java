/*
 * Serves as the base for option panels. It adds styled headings and a radio-button group, and
 * reads back the selected button's text. addRadioGroup stores the group in a field that
 * getSelectedText reads, so it must run first. isInputValid, getSelectedIndex and hasSubOptions
 * return fixed defaults that subclasses such as AccountPickerPanel replace.
 */
package com.dalmezo.convert.swing.options;

import com.dalmezo.common.ui.HeadingLabel;
import com.dalmezo.common.ui.RadioButton;
import com.dalmezo.convert.swing.Fonts;
import com.dalmezo.convert.swing.ThemeColors;

import java.awt.Color;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

public abstract class OptionPanel extends JPanel {

	ButtonGroup group;

	public boolean isInputValid() {
		return true;
	}

	public final HeadingLabel addHeading(String text) {
		Color color = super.getBackground();
		HeadingLabel separator = new HeadingLabel(text, 500, 1, Fonts.LARGE_FONT, ThemeColors.focusPaint);
		separator.setBackground(color);
		super.add(separator, "gapy 40");
		return separator;
	}

	public int getSelectedIndex() {
		return 0;
	}

	public boolean hasSubOptions() {
		return false;
	}

	/**
	 * Each call replaces the stored group, so getSelectedText only reads the most recent group. A
	 * button is selected when its label equals def, and when nothing matches, no button starts
	 * selected.
	 */
	protected final ButtonGroup addRadioGroup(Collection radioText, String def) {
		group = new ButtonGroup();
		for (Iterator it = radioText.iterator(); it.hasNext(); ) {
			String text = (String) it.next();
			RadioButton radio = new RadioButton(text, Fonts.LARGE_FONT, ThemeColors.focusPaint);
			group.add(radio);
			super.add(radio, "wrap, gap 40px 0px 0px 2px");
			if (text.equals(def)) radio.setSelected(true);
		}

		return group;
	}

	public final String getSelectedText() {
		Enumeration radios = group.getElements();
		AbstractButton a;

		// Walks the group in the order buttons were added and returns the first selected button's
		// text. It returns null when no button is selected.
		do {
			if (!radios.hasMoreElements()) return null;

			a = (AbstractButton) radios.nextElement();
		} while (!a.isSelected());

		return a.getText();
	}
}
