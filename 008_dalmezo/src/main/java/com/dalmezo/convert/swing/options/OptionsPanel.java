/*
 * Serves as the base for option pages. Subclasses add content with MigLayout constraint strings
 * and build one radio group through addRadioGroup, whose selection getSelectedText reads back.
 * canProceed, getChoiceIndex and isRequired return defaults that subclasses may override.
 * addRememberCheckbox ties a checkbox to a preference key.
 */
package com.dalmezo.convert.swing.options;

import com.dalmezo.util.PreferenceStore;
import com.dalmezo.util.swing.CenteredTextPane;
import com.dalmezo.util.swing.StyledCheckBox;
import com.dalmezo.util.swing.StyledRadioButton;
import com.dalmezo.convert.swing.ConvertWindow;
import com.dalmezo.convert.dialog.Theme;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

public abstract class OptionsPanel extends JPanel {

	/**
	 * Holds the group built by the latest addRadioGroup call; getSelectedText reads it, so
	 * addRadioGroup must run first.
	 */
	ButtonGroup group;
	
	public OptionsPanel() {
		Dimension dim = new Dimension(500, 400);
		setMinimumSize(dim);
	}
	
	public boolean canProceed() {
		return true;
	}
	
	public final CenteredTextPane addLabel(String text) {
		Color color = super.getBackground();
		CenteredTextPane title = new CenteredTextPane(text, 600, 1, 
				ConvertWindow.fontMedium, Theme.optionText);
		title.setBackground(color);
		super.add(title, "newline, gaptop 40");
		return title;
	}
	
	public int getChoiceIndex() {
		return 0;
	}
	
	public boolean isRequired() {
		return false;
	}
	
	protected final ButtonGroup addRadioGroup(Collection<String> labels, String selected) {		
		group = new ButtonGroup();
		
		for (Iterator<String> itr = labels.iterator(); itr.hasNext();) {
		    String label = itr.next();

			StyledRadioButton rdbtnOption = new StyledRadioButton(label, 
					ConvertWindow.fontMedium, Theme.optionText);
			group.add(rdbtnOption);
			super.add(rdbtnOption, "wrap, gap 40px 0px 0px 2px");
			// Selection matches exact label text, so a selected value not among the labels leaves
			// every button unselected; the ButtonGroup keeps at most one selected.
			if (label.equals(selected))
				rdbtnOption.setSelected(true);
		}
		return group;
	}
	
	/**
	 * Returns the selected button's text, or null when none is selected.
	 */
	public final String getSelectedText() {
		for (Enumeration<AbstractButton> buttons = group.getElements(); buttons.hasMoreElements();) {
    		AbstractButton button = buttons.nextElement();
    		if (button.isSelected()) 
    			return button.getText();
    	}
		return null;
	}
	
	public final StyledCheckBox addRememberCheckbox(PreferenceStore store, String key) {

		StyledCheckBox rememberCheckBox = new StyledCheckBox("Remember this selection and don't ask me again.", 
				ConvertWindow.fontMedium, Theme.optionText);
		// The preference is written only when the box is clicked, so an untouched box stores
		// nothing.
		rememberCheckBox.addActionListener(new RememberListener(this, store, key, rememberCheckBox));
		super.add(rememberCheckBox, "newline, gaptop 40px");
		return rememberCheckBox;
	}
	
	
}
