// Stand-in for the absent OCR add-on ("PDF+"): one rendered page image handed to the OCR engine.
package com.dalmezo.ocr;

import java.io.File;

public class PageOCR {
    public File filename;
    public int resolution;
    public float blacks, darks, lights, colorPercent;

    public PageOCR(File file, int dpi, float blacks, float darks, float lights, float colorPercent) {
        this.filename = file;
        this.resolution = dpi;
        this.blacks = blacks;
        this.darks = darks;
        this.lights = lights;
        this.colorPercent = colorPercent;
    }

    public String getfilename() { return filename.getName(); }

    public String getfilepath() { return filename.getAbsolutePath(); }
}
