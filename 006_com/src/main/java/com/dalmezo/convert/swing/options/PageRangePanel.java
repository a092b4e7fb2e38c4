package com.dalmezo.convert.swing.options;

import com.dalmezo.convert.swing.Fonts;
import com.dalmezo.convert.swing.ThemeColors;
import com.dalmezo.util.ImportUtils;
import com.dalmezo.util.swing.FormLabel;
import com.dalmezo.util.swing.HintTextField;
import com.dalmezo.util.swing.RadioButton;

import javax.swing.ButtonGroup;

import net.miginfocom.swing.MigLayout;

/**
 *  OptionPanel for selecting page range.
 */
public final class PageRangePanel extends OptionPanel {
	/**
	 * Package-private so PageRangeKeyListener can select it when the user types a page number.
	 */
	RadioButton pageRangeRadio;
	private RadioButton allPagesRadio;
	private HintTextField startPageField;
	private HintTextField endPageField;
	
	public PageRangePanel(int startPage, int endPage) {					
		super.setLayout(new MigLayout("flowx", "[left][grow]", "nogrid"));
		super.add(new FormLabel("Which pages in the PDF should be processed?", Fonts.TITLE_FONT, ThemeColors.toolbarBackground), "wrap, gap bottom 10");
		// Both radios share one group, so selecting one clears the other.
		group = new ButtonGroup();
		allPagesRadio = new RadioButton("Process all pages", Fonts.BODY_FONT, ThemeColors.focusPaint);
		group.add(allPagesRadio);
		super.add(allPagesRadio, "wrap, gap 40px 0px 0px 2px");
		pageRangeRadio = new RadioButton("Process only pages from ", Fonts.BODY_FONT, ThemeColors.focusPaint);
		group.add(pageRangeRadio);
		super.add(pageRangeRadio, "gap 40px 0px 0px 2px");
		// A positive value for either bound opens the panel with the range option chosen.
		if (startPage > 0 || endPage > 0) {
			pageRangeRadio.setSelected(true);
		} else
			allPagesRadio.setSelected(true);
		// One listener serves both fields, so typing in either one selects the range option.
		PageRangeKeyListener pageRangeKeyListener = new PageRangeKeyListener(this);
		// A page of zero or less leaves the field empty, so the hint text shows.
		startPageField = new HintTextField("" + (startPage > 0 ? startPage : ""), 3, Fonts.LARGE_FONT, "1");
		if (startPage > 0)
			startPageField.setText(String.valueOf(startPage));
		startPageField.addKeyListener(pageRangeKeyListener);
		super.add(startPageField, "gapleft 10px");
		super.add(new FormLabel(" to ", Fonts.LARGE_FONT), "gap 10px 10px");
		endPageField = new HintTextField("" + (endPage > 0 ? endPage : ""), 3, Fonts.LARGE_FONT, "99");
		endPageField.addKeyListener(pageRangeKeyListener);
		super.add(endPageField, "wrap");
		super.addHeading("Restrict pages to only process a section of transactions or to ignore other pages like check images.");
	}
	
	/**
	 * Returns the parsed field text even when "Process all pages" is selected.
	 */
	public final int getStartPage() {
		return (ImportUtils.parseAmount(startPageField.getText()));
	}
	
	public final int getEndPage() {
		return (ImportUtils.parseAmount(endPageField.getText()));
	}
}
