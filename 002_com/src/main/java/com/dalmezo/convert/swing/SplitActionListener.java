/*
 * Reacts to every choice in a mapping box: a Split entry opens a prompt for the category,
 * prefilled with the text between its angle brackets, and unless it is cancelled the entry at that
 * index is replaced by Split<name> and reselected. E.g. Split<Fuel> offers Fuel, and typing Travel
 * gives Split<Travel>. Taken types are refreshed on every event.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

final class SplitActionListener implements ActionListener {
	private ColumnMappingModel model;

	SplitActionListener(ColumnMappingModel mappingModel) {
		model = mappingModel;
	}

	public final void actionPerformed(ActionEvent event) {
		String splitName;
		int splitIndex;
		JComboBox mapper;
		if ((splitName = (String) (mapper = (JComboBox) event.getSource()).getSelectedItem()).startsWith(
				"Split")) {
			String defaultValue = splitName.substring(splitName.indexOf("<") + 1, splitName.indexOf(">"));
			if ((splitName = (String) JOptionPane.showInputDialog(model.owner,
					"Enter the category to create a split for:", model.title + " Dialog",
					JOptionPane.PLAIN_MESSAGE, null, null, defaultValue)) != null) {
				mapper.removeItemAt(splitIndex = mapper.getSelectedIndex());
				mapper.insertItemAt("Split<" + splitName + ">", splitIndex);
				mapper.setSelectedIndex(splitIndex);
			}
		}
		model.refreshSelections();
	}
}
