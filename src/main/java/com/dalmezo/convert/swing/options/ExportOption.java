package com.dalmezo.convert.swing.options;

import com.dalmezo.convert.dialog.Theme;
import com.dalmezo.convert.swing.ConvertWindow;
import com.dalmezo.util.ImportUtils;
import com.dalmezo.util.PreferenceStore;
import com.dalmezo.util.swing.BoundsFrame;
import com.dalmezo.util.swing.StyledLabel;
import com.dalmezo.util.swing.StyledTextField;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JButton;

import net.miginfocom.swing.MigLayout;

/**
 * Wizard page for the column names assigned to CSV files (the template the full Settings menu
 * shows as "Assigned Column Names"). The names can be loaded from a preset csv file, whose first
 * row holds them. The template has the form "<account type>,<column names>".
 */
public final class ExportOption extends OptionsPanel implements ActionListener {

	private static final String USE_HEADER = "Use the column names found in each CSV file";
	private static final String USE_ASSIGNED = "Use these assigned column names:";

	private final BoundsFrame frame;
	private final PreferenceStore store;
	private final String separator;
	private final String template;
	private String presetColumns;
	private final StyledTextField namesField;

	public ExportOption(BoundsFrame frame, String exportFormat, PreferenceStore store, String separator) {
		this.frame = frame;
		this.store = store;
		this.separator = (separator != null && separator.length() > 0) ? separator : ",";
		this.template = exportFormat != null ? exportFormat : "";
		super.setLayout(new MigLayout("flowx", "[left][grow]"));
		super.add(new StyledLabel("Which column names should be assigned to your CSV files?", ConvertWindow.fontTitle, Theme.INFO_COLOR), "wrap, gap bottom 10");

		// As in the full menu, fewer than 6 characters counts as no assigned names, and only the
		// text after the account type is shown, without the original description column.
		ArrayList choices = new ArrayList();
		choices.add(USE_HEADER);
		choices.add(USE_ASSIGNED);
		addRadioGroup(choices, template.length() > 5 ? USE_ASSIGNED : USE_HEADER);

		String names = template.contains(",") ? template.substring(template.indexOf(",") + 1) : "";
		namesField = new StyledTextField(names.replace(",OrigPayee", ""), ConvertWindow.fontBody);
		namesField.setEditable(false);
		namesField.setCaretPosition(0);
		Dimension size = new Dimension(357, 22);
		namesField.setPreferredSize(size);
		namesField.setMinimumSize(size);
		super.add(namesField, "wrap, gapleft 60px");

		JButton loadButton = new JButton("Load Preset");
		loadButton.setFont(ConvertWindow.fontBody);
		loadButton.setToolTipText("Load column names from an existing csv file");
		loadButton.setEnabled(frame != null && store != null);
		loadButton.addActionListener(this);
		super.add(loadButton, "wrap, gapleft 60px");

		super.addLabel("A preset is a csv file whose first row holds the column names.\n"
				+ "Column names can also be assigned in Preview mode.");
	}

	/**
	 * Load Preset: reads the header row of a chosen csv file and selects the assigned names.
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		String preset = ImportUtils.loadPresetFromChooser(frame, store, separator);
		if (preset != null) {
			presetColumns = preset;
			namesField.setText(preset);
			namesField.setCaretPosition(0);
			for (Enumeration<AbstractButton> buttons = group.getElements(); buttons.hasMoreElements();) {
				AbstractButton button = buttons.nextElement();
				button.setSelected(USE_ASSIGNED.equals(button.getText()));
			}
		}
	}

	/**
	 * Returns the template to store: "" when each file's own header is to be used, the given
	 * template with a loaded preset's names after its account type (or "Checking / Savings" when it
	 * has none), or the given template unchanged.
	 */
	public final String getExportFormat() {
		if (USE_HEADER.equals(getSelectedText()))
			return "";
		if (presetColumns != null && presetColumns.length() > 3) {
			String type = template.contains(",") ? template.substring(0, template.indexOf(",")) : "";
			return (type.length() >= 3 ? type : "Checking / Savings") + "," + presetColumns;
		}
		return template;
	}
}
