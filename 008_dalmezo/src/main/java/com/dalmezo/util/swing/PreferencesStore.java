/*
 * Implements SettingsStore by forwarding each call to one java.util.prefs.Preferences node.
 * Getters return def when the key is absent. Setters return the value they were given, so a caller
 * can store and use a value in one expression. Writes may not reach the backing store until flush
 * is called.
 */
package com.dalmezo.util.swing;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import com.dalmezo.util.SettingsStore;

public final class PreferencesStore implements SettingsStore {

	private Preferences preferences;
	
	public PreferencesStore(Preferences prefs) {
		this.preferences = prefs;	
	}

	@Override
	public final int getInt(final String key, final int def) {
		return preferences.getInt(key, def);
	}

	@Override
	public final long getLong(final String key, final long def) {
		return preferences.getLong(key, def);
	}

	@Override
	public final String getString(final String key, final String def) {
		return preferences.get(key, def);
	}

	/**
	 * Forces pending writes to the backing store and reports a BackingStoreException as false
	 * instead of throwing it.
	 */
	@Override
	public final boolean flush() {
		try {
			preferences.flush();
			return true;
		} catch (final BackingStoreException bse) {
			return false;
		}
	}

	/**
	 * Returns the argument unchanged, not the previously stored value.
	 */
	@Override
	public final boolean putBoolean(final String key, final boolean value) {
		preferences.putBoolean(key, value);
		return value;
	}

	@Override
	public final float putFloat(final String key, final float value) {
		preferences.putFloat(key, value);
		return value;
	}

	@Override
	public final int putInt(final String key, final int value) {
		preferences.putInt(key, value);
		return value;
	}

	@Override
	public final long putLong(final String key, final long value) {
		preferences.putLong(key, value);
		return value;
	}

	@Override
	public final String putString(final String key, final String value) {
		preferences.put(key, value);
		return value;
	}

	@Override
	public final void removeKey(final String key) {
		preferences.remove(key);
	}

	@Override
	public final boolean getBoolean(final String key, final boolean def) {
		return preferences.getBoolean(key, def);
	}

}
