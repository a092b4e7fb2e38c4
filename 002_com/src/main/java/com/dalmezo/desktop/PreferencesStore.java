/*
 * Adapts a java.util.prefs.Preferences node to the PreferenceStore interface. The getters read a
 * key with a fallback default. The OrDefault methods store the given value and hand it back, and
 * remove deletes a key.
 */
package com.dalmezo.desktop;

import com.dalmezo.util.PreferenceStore;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public final class PreferencesStore implements PreferenceStore {

    private Preferences prefs;

    public PreferencesStore(Preferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public final float getFloat(String key, float defaultValue) {
        // Preferences returns defaultValue when the key is absent or its stored text is not a
        // valid float.
        return prefs.getFloat(key, defaultValue);
    }

    @Override
    public final int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    @Override
    public final String getString(String key, String defaultValue) {
        return prefs.get(key, defaultValue);
    }

    @Override
    public final boolean isEmpty() {
        // Returns true when flushing pending changes succeeds and false on BackingStoreException;
        // the stored keys are never inspected.
        try {
            prefs.flush();
            return true;
        } catch (BackingStoreException e) {
            return false;
        }
    }

    @Override
    public final boolean getBooleanOrDefault(String key, boolean value) {
        // Writes the value unconditionally and returns it unchanged, so any earlier stored value
        // is overwritten. The other OrDefault methods behave the same way.
        prefs.putBoolean(key, value);
        return value;
    }

    @Override
    public final float getFloatOrDefault(String key, float value) {
        prefs.putFloat(key, value);
        return value;
    }

    @Override
    public final int getIntOrDefault(String key, int value) {
        prefs.putInt(key, value);
        return value;
    }

    @Override
    public final String getStringOrDefault(String key, String value) {
        prefs.put(key, value);
        return value;
    }

    @Override
    public final void remove(String key) {
        prefs.remove(key);
    }

    @Override
    public final boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }
}
