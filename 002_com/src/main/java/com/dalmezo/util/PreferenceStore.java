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
	
	boolean isEmpty();

	/**
	 * Each OrDefault variant pairs with the plain getter of the same type above.
	 */
	boolean getBooleanOrDefault(String key, boolean defaultValue);

	float getFloatOrDefault(String key, float defaultValue);

	int getIntOrDefault(String key, int defaultValue);

	String getStringOrDefault(String key, String defaultValue);
	
	void remove(String key);
}
