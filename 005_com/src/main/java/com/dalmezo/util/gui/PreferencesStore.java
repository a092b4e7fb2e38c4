/*
 * Adapts a java.util.prefs.Preferences node to the Preferences2 interface by forwarding each call
 * to the node given to the constructor. Setters hand back the value they stored, and getters fall
 * back to the caller's default.
 */
package com.dalmezo.util.gui;

import com.dalmezo.util.Preferences2;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Class implementing com.dalmezo.util.Preferences2, and getting/putting values from/to the local Preferences store
 *
 *
 */
public final class PreferencesStore implements Preferences2 {
	
	private Preferences prefs;

	public PreferencesStore(Preferences prefs) {
		this.prefs = prefs;
	}

	@Override
	public void remove(String key) {
		prefs.remove(key);
	}
	
	/**
	 * Returns the value it was given, so a caller can store and use it in one expression.
	 */
	@Override
	public int setInt(String key, int value) {
		prefs.putInt(key, value);
		return value;
	}
	
	@Override
	public int getInt(String key, int defaultvalue) {
		// Preferences returns the default both when the key is absent and when the stored text is
		// not a valid int.
		return prefs.getInt(key, defaultvalue);
	}

	@Override
	public float getFloat(String key, float defaultvalue) {
		return prefs.getFloat(key, defaultvalue);
	}
	
	@Override
	public boolean setBoolean(String key, boolean value) {
		prefs.putBoolean(key, value);
		return value;
	}
	
	@Override
	public boolean getBoolean(String key, boolean defaultvalue) {
		return prefs.getBoolean(key, defaultvalue);
	}

	@Override
	public String setString(String key, String value) {
		prefs.put(key, value);
		return value;
	}
	
	@Override
	public String getString(String key, String defaultvalue) {
		return prefs.get(key, defaultvalue);
	}

	@Override
	public boolean isModified() {
		// Reports whether pending writes reached the backing store, not whether anything changed;
		// a BackingStoreException yields false.
		try {
			prefs.flush();
			return true;
		} catch (BackingStoreException e) {
			return false;
		}
	}
}
