// Stand-in for the absent OCR add-on ("PDF+"): the OCR engine interface the converter calls.
package com.dalmezo.ocr;

import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractOCR {
    /** Reads every page; reports progress from 'from' to 'to' percent; returns all words in page order. */
    public abstract List doOCR(List<PageOCR> pages, int from, int to);

    /** Re-reads one region (page points) of a page; null when nothing was read. */
    public abstract ArrayList doOCR(int page, Rectangle2D.Float region, String allowedChars, String pattern);

    /** Remembers the page images for later region reads (words came from an earlier run). */
    public abstract void savePages(List pages);

    /** Ruling segments per page (null: no geometry). */
    public abstract ArrayList<ArrayList<Line2D.Float>> getLines();

    public abstract void closeOCR();
}
