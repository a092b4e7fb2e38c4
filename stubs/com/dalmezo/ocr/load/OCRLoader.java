// Stand-in for the absent OCR add-on ("PDF+"): loader of its native library, which does not exist here.
package com.dalmezo.ocr.load;

public class OCRLoader {
    public static boolean loadNSOCR() {
        return false;
    }
}
