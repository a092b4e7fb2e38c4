/*
 * Gives the version string and a ProductInfo whose build date is the text after the first space of
 * the version. Every other method returns an empty string, null or 0, or does nothing, so
 * StatusReporter adds no product-specific text with it.
 */
package com.dalmezo.convert.version;

import com.dalmezo.convert.dates.ProductInfo;

import java.io.File;

public final class VersionInfo implements ProductInfo {
    private static String version = "10.6.26 07/21/18";

    public static String getVersion() {
        return version;
    }

    @Override
    public final String getBuildDate() {
        // If the version had no space, indexOf would return -1 and the whole string would be
        // returned.
        int spaceIndex = version.indexOf(" ");
        return version.substring(spaceIndex + 1);
    }

    @Override
    public final String getNote() {
        return "";
    }

    @Override
    public final String lookupValue(String key) {
        return null;
    }

    @Override
    public final int computeCount(int level) {
        return 0;
    }

    @Override
    public final String formatValue(String value) {
        return "";
    }

    @Override
    public final String describeIndex(int index) {
        return "";
    }

    @Override
    public final String getPrefix() {
        return "";
    }

    @Override
    public final void migrate(File oldFile, File newFile) {
    }

    @Override
    public final void setSource(String source) {
    }
}
