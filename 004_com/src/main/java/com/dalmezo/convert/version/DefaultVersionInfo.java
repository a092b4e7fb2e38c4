/*
 * Provides a ReadOnlyInfo whose lookups return empty text, null or 0; only getBuildDate derives
 * anything, from the static version string.
 */
package com.dalmezo.convert.version;

import com.dalmezo.convert.model.ReadOnlyInfo;

public final class DefaultVersionInfo implements ReadOnlyInfo {
	
	/**
	 * Public and non-final, so any code can replace it, and getBuildDate reads whatever value is
	 * current.
	 */
	static public String version = "11.0.03 08/19/18";

	@Override
	public final String describeCode(int i) {
		
		return "";
	}

	@Override
	public final String describe(String value) {
		
		return "";
	}

	@Override
	public final String getSuffix() {
		return "";
	}

	/**
	 * Returns everything after the first space; with no space, indexOf gives -1, and the whole
	 * string comes back.
	 */
	@Override
	public final String getBuildDate() {
		return version.substring(version.indexOf(" ") + 1);
	}

	@Override
	public final String lookup(String value) {
		return null;
	}

	@Override
	public final int getCode(int index) {
		return 0;
	}

	@Override
	public final String getLabel() {
		return "";
	}

	@Override
	public final void setValue(String value) {
		
	}

}
