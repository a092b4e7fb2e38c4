package com.dalmezo.util;

/**
 * Common interface for the store of user preferences for the software.
 *
 */

public interface PreferenceStore {
	/**
	 * Every getter takes the value to return when the key has none.
	 */
	boolean getBoolean(String key, boolean defaultValue);

	float getFloat(String key, float defaultValue);

	int getInt(String key, int defaultValue);

	String getString(String key, String defaultValue);
	
	default boolean isEmpty() { return flush(); }

	/**
	 * Each OrDefault variant is an older name of the put* setter of the same type below.
	 */
	default boolean getBooleanOrDefault(String key, boolean defaultValue) { return putBoolean(key, defaultValue); }

	default float getFloatOrDefault(String key, float defaultValue) { return putFloat(key, defaultValue); }

	default int getIntOrDefault(String key, int defaultValue) { return putInt(key, defaultValue); }

	default String getStringOrDefault(String key, String defaultValue) { return putString(key, defaultValue); }
	
	void remove(String key);

	boolean putBoolean(String key, boolean value);

	float putFloat(String key, float value);

	int putInt(String key, int value);

	String putString(String key, String value);

	/** Writes pending changes to the backing store; false when that fails. */
	boolean flush();
}
