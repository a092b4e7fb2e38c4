package com.dalmezo.convert.account;

import com.dalmezo.util.Bounds;
import com.dalmezo.util.PreferenceStore;
import com.dalmezo.util.swing.JavaPreferenceStore;

import java.io.File;
import java.util.prefs.Preferences;

/** ************************************************************************************************
 * Saving and loading of per-program settings.
 */

public final class SettingsStore {

	public static int maxLabelLength = 33;
	public static int pageSize = 10;
	public static int retryLimit = 5;

	/** Open the settings node of the given program label in the user preferences.
	 *  @param label1 is the unique program identifier.
	 */
	public static PreferenceStore openSettings(String label1) {
		return new JavaPreferenceStore(Preferences.userRoot()
				.node("com/cybemex/"+label1));
	}

	/** Save the last file, the last folder and the window bounds, then flush the settings.
	 * Null parameters are skipped.
     * @param prefs0 is the settings to write to.
     * @param bounds0 is the window location and size.
     * @param path1 is the last folder.
     * @param path2 is the last file.
     */
	public static void saveWindowState(PreferenceStore prefs0, Bounds bounds0,
			File path1, File path2) {

		if (prefs0==null) return;

		// Remember prompt file location
		if (path2!=null && path2.getPath().length() > 0)
			prefs0.putString("lastfile", path2.getAbsolutePath());

		// Remember prompt folder location
		if (path1!=null && path1.getPath().length() > 0)
			prefs0.putString("lastdir", path1.getAbsolutePath());

		if (bounds0!=null) {
			prefs0.putInt("lastbounds_x", bounds0.x);
			prefs0.putInt("lastbounds_y", bounds0.y);

			prefs0.putInt("lastbounds_width", bounds0.width);
			prefs0.putInt("lastbounds_height", bounds0.height);

		}
		prefs0.flush(); // Save it all.
	}

}
