/*
 * Declares a parameterless action with no result, run through execute().
 */
package com.dalmezo.convert.util;

public interface Callback {
	void execute();
}
