/*
 * Saves the last-used settings, selected format and input and output folders when the main window
 * starts closing, reading them from the owner at that moment.
 */
package com.dalmezo.convert.dialog;

import com.dalmezo.convert.settings.PrefsHelper;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class MainWindowCloseListener extends WindowAdapter {

	private ConvertContext owner;
	
	MainWindowCloseListener(final ConvertContext convertGuiHolder) {
		super();
		this.owner = convertGuiHolder;
	}
	
	@Override
	public void windowClosing(WindowEvent e) {
		PrefsHelper.saveLastState(owner.settings, owner.formatList.selectedFormat(), owner.getOutputFolder(), owner.getInputFolder());
	}
}
