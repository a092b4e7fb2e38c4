/*
 * Lays out a heading, one text field and a longer label, and gates progress on a minimum text
 * length. The cached text is refreshed only by the field's action listener, so canProceed judges
 * the last value entered with Enter while getText reads the live field.
 */
package com.dalmezo.convert.swing.options;

import com.dalmezo.convert.swing.ConvertWindow;
import com.dalmezo.convert.dialog.Theme;
import com.dalmezo.util.swing.StyledLabel;
import com.dalmezo.util.swing.StyledTextField;

import javax.swing.JButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 *  OptionsPanel for entering a single text input field.
 */
public final class TextInputPanel extends OptionsPanel {
	
	int minLength;
	JTextField inputField;
	JButton okButton;
	String text;
	
	public TextInputPanel(String heading, int fieldSizeInChars, int minLength, String htmlInstructions, JButton okButton, String longHtmlInstructions) {
		this.minLength = minLength;
		this.okButton = okButton;
		// Seeds the cached text from the instructions, so canProceed judges this string until the
		// first action event replaces it.
		this.text = htmlInstructions;
		super.setLayout(new MigLayout("flowx", "[left][grow]"));
		super.add(new StyledLabel(heading, ConvertWindow.fontTitle, Theme.INFO_COLOR), "wrap, gap bottom 10");
		inputField = new StyledTextField(htmlInstructions, ConvertWindow.fontMedium, Theme.focusPaint);
		inputField.addActionListener(new TextInputActionListener(this));
		inputField.setColumns(fieldSizeInChars);
		super.add(inputField, "wrap, gap bottom 10");
		super.addLabel(longHtmlInstructions);
	}
	
	@Override
	public final boolean canProceed() {
		if (text == null || text.length() < minLength)
			return false;
		else
			return true;
	}
	
	public final String getText() {
		return inputField.getText();
	}
}
