/*
 * Declares an action that takes one int, run through process(int).
 */
package com.dalmezo.convert.util;

public interface IntCallback {
	void process(int i);
}
