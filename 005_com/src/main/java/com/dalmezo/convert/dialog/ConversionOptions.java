/*
 * Holds six package-visible boolean conversion switches that start false; the constructor leaves
 * them at that default.
 */
package com.dalmezo.convert.dialog;

import com.dalmezo.convert.swing.ConvertWindow;

public final class ConversionOptions {
    boolean overwriteExisting;
    boolean autoOpen;
    boolean enableLogging;
    boolean showDialogs;
    boolean includeHeader;
    boolean includeFooter;

    public ConversionOptions(ConvertWindow paramConvertGui) {
    }
}
