/*
 * Opens per-product preference nodes and stores the last used file, folder and window bounds.
 * openPrefs wraps a new PreferencesStore around a java.util.prefs user-root node whose path is a
 * fixed prefix plus the given name, so calls with the same name reach the same stored values.
 */
package com.dalmezo.convert.settings;

import com.dalmezo.util.Bounds;
import com.dalmezo.util.Preferences2;
import com.dalmezo.util.gui.PreferencesStore;

import java.io.File;
import java.util.prefs.Preferences;

public final class PrefsHelper {
    public static int SPACE_CODE;
    private static int BANG_CODE;
    public static int NEWLINE_CODE;
    public static int RETRY_LIMIT;

    public static Preferences2 openPrefs(final String s) {
        return new PreferencesStore(Preferences.userRoot().node("com/cybemex/" + s));
    }

    /**
     * Does nothing for null preferences. File and folder are stored as absolute paths only when
     * their path text is non-empty, so an empty value keeps the earlier entry, and the bounds are
     * stored as four separate ints.
     */
    public static void saveLastState(final Preferences2 prefs, final Bounds bounds, final File lastDir, final File lastFile) {
        if (prefs == null) {
            return;
        }
        if (lastFile != null && lastFile.getPath().length() > 0) {
            prefs.setString("lastfile", lastFile.getAbsolutePath());
        }
        if (lastDir != null && lastDir.getPath().length() > 0) {
            prefs.setString("lastdir", lastDir.getAbsolutePath());
        }
        if (bounds != null) {
            prefs.setInt("lastbounds_x", bounds.x);
            prefs.setInt("lastbounds_y", bounds.y);
            prefs.setInt("lastbounds_width", bounds.width);
            prefs.setInt("lastbounds_height", bounds.height);
        }
        prefs.isModified();
    }

    static {
        PrefsHelper.SPACE_CODE = 32;
        PrefsHelper.BANG_CODE = 33;
        PrefsHelper.NEWLINE_CODE = 10;
        PrefsHelper.RETRY_LIMIT = 5;
    }
}
