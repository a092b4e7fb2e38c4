package com.dalmezo.convert.swing;

import com.dalmezo.convert.currency.DescriptionCleaner;

/**
 * Told by the payee cleanup dialog about its rules: while they are edited (to refresh a
 * preview), when they are accepted, and when the dialog is cancelled.
 */
public interface SettingsListener {
	/**
	 * @param useOriginal
	 *            when true the listener's table is not notified of the change
	 */
	void settingsChanged(DescriptionCleaner cleaner, boolean useOriginal);

	void settingsAccepted(DescriptionCleaner cleaner);

	void settingsCancelled();
}
