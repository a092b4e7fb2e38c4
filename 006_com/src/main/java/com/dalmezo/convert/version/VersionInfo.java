/*
 * Acts as a fixed ConfigSource: getDirectory returns the part of VERSION after its first space,
 * the other getters return empty strings, null or 0, and setVersion ignores its argument.
 */
package com.dalmezo.convert.version;

import com.dalmezo.convert.account.ConfigSource;

public final class VersionInfo implements ConfigSource
{
	public static String VERSION = "11.0.06 12/02/18";

	@Override
	public final String getDirectory()
	{
		// With no space, indexOf gives -1, so substring(0) returns the whole string.
		return VERSION.substring(VERSION.indexOf(" ") + 1);
	}
	
	@Override
	public final String getFileName()
	{
		return "";
	}

	@Override
	public final String getSetting(final String string)
	{
		return null;
	}

	@Override
	public final int getIntSetting(final int s)
	{
		return 0;
	}

	@Override
	public final String getOption(final String string)
	{
		return "";
	}

	@Override
	public final String getIntOption(final int property)
	{
		return "";
	}

	@Override
	public final String getVersion()
	{
		return "";
	}

	@Override
	public final void setVersion(final String s)
	{
	}
}
