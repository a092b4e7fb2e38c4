// Stand-in for the absent OCR add-on ("PDF+"): progress callback of the OCR engine.
package com.dalmezo.ocr;

public interface SetProgressOCR {
    boolean bkSetProgress(int percent);
}
