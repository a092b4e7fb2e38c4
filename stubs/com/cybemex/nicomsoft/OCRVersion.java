// Stand-in for the absent OCR add-on ("PDF+"): version of the engine jar, which the converter compares with its own.
package com.cybemex.nicomsoft;

public class OCRVersion {
    public static String get() {
        return "6.0.00";
    }
}
