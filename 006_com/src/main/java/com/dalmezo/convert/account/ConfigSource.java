package com.dalmezo.convert.account;

/**
 * Callbacks used by the license and conversion code.
 */

public interface ConfigSource {
	String getSetting(String key1);
	int getIntSetting(int index1);
	String getOption(String key0);
	String getIntOption(int index0);

	public String getFileName();
	public String getDirectory();
	
	public String getVersion();
	public void setVersion(String newVersion);
	
}
