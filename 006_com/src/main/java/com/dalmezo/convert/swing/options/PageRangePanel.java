/*
 * Shows a choice between all pages and a start-to-end range with two text fields, and reads the
 * entered numbers back. The range button starts selected when either bound is positive, and typing
 * in either field selects it through one shared key listener. getStartPage and getEndPage parse
 * the field text whichever button is selected, so callers must check the buttons themselves.
 */
package com.dalmezo.convert.swing.options;

import com.dalmezo.convert.swing.ConvertWindow;
import com.dalmezo.convert.dialog.Theme;
import com.dalmezo.util.ImportUtils;
import com.dalmezo.util.swing.StyledLabel;
import com.dalmezo.util.swing.PlaceholderTextField;
import com.dalmezo.util.swing.StyledRadioButton;

import javax.swing.ButtonGroup;

import net.miginfocom.swing.MigLayout;

/**
 *  OptionsPanel for selecting page range.
 */
public final class PageRangePanel extends OptionsPanel {
	/**
	 * Package-private so the key listener can select it when the user types a page number.
	 */
	StyledRadioButton pageRangeRadio;
	private StyledRadioButton allPagesRadio;
	private PlaceholderTextField startPageField;
	private PlaceholderTextField endPageField;
	
	public PageRangePanel(int startPage, int endPage) {					
		super.setLayout(new MigLayout("flowx", "[left][grow]", "nogrid"));
		super.add(new StyledLabel("Which pages in the PDF should be processed?", ConvertWindow.fontTitle, Theme.INFO_COLOR), "wrap, gap bottom 10");
		// The group field is inherited from OptionsPanel; both buttons join it so selecting one
		// clears the other.
		group = new ButtonGroup();
		allPagesRadio = new StyledRadioButton("Process all pages", ConvertWindow.fontBody, Theme.focusPaint);
		group.add(allPagesRadio);
		super.add(allPagesRadio, "wrap, gap 40px 0px 0px 2px");
		pageRangeRadio = new StyledRadioButton("Process only pages from ", ConvertWindow.fontBody, Theme.focusPaint);
		group.add(pageRangeRadio);
		super.add(pageRangeRadio, "gap 40px 0px 0px 2px");
		// For (0, 5) the range button is selected with an empty start field; only both bounds at 0
		// or below select all pages.
		if (startPage > 0 || endPage > 0) {
			pageRangeRadio.setSelected(true);
		} else
			allPagesRadio.setSelected(true);
		PageRangeKeyListener pageRangeKeyListener = new PageRangeKeyListener(this);
		startPageField = new PlaceholderTextField("" + (startPage > 0 ? startPage : ""), 3, ConvertWindow.fontMedium, "1");
		if (startPage > 0)
			startPageField.setText(String.valueOf(startPage));
		startPageField.addKeyListener(pageRangeKeyListener);
		super.add(startPageField, "gapleft 10px");
		super.add(new StyledLabel(" to ", ConvertWindow.fontMedium), "gap 10px 10px");
		endPageField = new PlaceholderTextField("" + (endPage > 0 ? endPage : ""), 3, ConvertWindow.fontMedium, "99");
		endPageField.addKeyListener(pageRangeKeyListener);
		super.add(endPageField, "wrap");
		super.addLabel("Restrict pages to only process a section of transactions or to ignore other pages like check images.");
	}
	
	public final int getStartPage() {
		return (ImportUtils.parseAmount(startPageField.getText()));
	}
	
	public final int getEndPage() {
		return (ImportUtils.parseAmount(endPageField.getText()));
	}
}
