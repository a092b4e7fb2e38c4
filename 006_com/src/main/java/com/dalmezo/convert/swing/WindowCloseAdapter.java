/*
 * Saves the main window's preferences, its bounds and the current input directory and file when
 * the window starts closing.
 */
package com.dalmezo.convert.swing;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import com.dalmezo.convert.account.SettingsStore;

final class WindowCloseAdapter extends WindowAdapter
{
	private ConvertWindow owner;
	
	WindowCloseAdapter(final ConvertWindow convertWindow)
	{
		this.owner = convertWindow;
	}
	
	@Override
	public final void windowClosing(final WindowEvent e)
	{
		SettingsStore.saveWindowState(owner.preferences, owner.mainFrame.getWindowBounds(), owner.getInputDirectory(), owner.getInputFile());
	}
}
