/*
 * Applies the shared look and feel, then hands the command-line arguments to the converter.
 */
package com.cybemex.qif2ofx;

import com.dalmezo.convert.dialog.Theme;

/**
 * Entry point.
 */
public class QIF2OFXMain {
    public static void main(String[] argv) {
        Theme.applyLookAndFeel();
        new QifConverter(argv);
    }
}
