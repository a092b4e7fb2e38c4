package com.dalmezo.convert.swing.options;

import com.dalmezo.convert.swing.Fonts;
import com.dalmezo.convert.swing.ThemeColors;
import com.dalmezo.util.swing.FormLabel;
import com.dalmezo.util.swing.TextField;

import javax.swing.JButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 *  OptionPanel for entering a single text input field.
 */
public final class TextInputPanel extends OptionPanel {
	
	int minLength;
	JTextField inputField;
	JButton okButton;
	/**
	 * Starts as the instruction text and is replaced only when the field fires an action event,
	 * usually on Enter.
	 */
	String text;
	
	/**
	 * OK is enabled only by TextInputActionListener, and only once the committed text has at least
	 * minLength characters.
	 */
	public TextInputPanel(String heading, int fieldSizeInChars, int minLength, String htmlInstructions, JButton okButton, String longHtmlInstructions) {
		this.minLength = minLength;
		this.okButton = okButton;
		this.text = htmlInstructions;
		super.setLayout(new MigLayout("flowx", "[left][grow]"));
		super.add(new FormLabel(heading, Fonts.TITLE_FONT, ThemeColors.toolbarBackground), "wrap, gap bottom 10");
		inputField = new TextField(htmlInstructions, Fonts.LARGE_FONT, ThemeColors.focusPaint);
		inputField.addActionListener(new TextInputActionListener(this));
		inputField.setColumns(fieldSizeInChars);
		super.add(inputField, "wrap, gap bottom 10");
		super.addHeading(longHtmlInstructions);
	}
	
	/**
	 * Checks the committed text, not what the field currently shows, so edits made without
	 * pressing Enter are not counted.
	 */
	@Override
	public final boolean isInputValid() {
		if (text == null || text.length() < minLength)
			return false;
		else
			return true;
	}
	
	public final String getText() {
		return inputField.getText();
	}
}
