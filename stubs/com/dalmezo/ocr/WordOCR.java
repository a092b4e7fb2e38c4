// Stand-in for the absent OCR add-on ("PDF+"): one recognized word, in page points (y downward).
package com.dalmezo.ocr;

import java.util.ArrayList;
import java.util.List;

public class WordOCR implements Comparable<WordOCR> {
    public String str;
    public float xmin, xmax, ymin, ymax, liney, fontsize;
    public int pageno, linenum, quality;
    public boolean bold, underlined, dict, corrected, suspsect;
    public List<CharOCR> chars = new ArrayList<CharOCR>();

    /** One character: its left edge and the recognition quality. */
    public static class CharOCR {
        public float x;
        public int quality;

        public CharOCR(float x, int quality) {
            this.x = x;
            this.quality = quality;
        }
    }

    /** Cuts the word before character i; this keeps characters 0..i-1, the new word the rest. */
    public WordOCR split(int i) {
        WordOCR tail = copy();
        tail.str = str.substring(Math.min(i, str.length()));
        tail.chars = new ArrayList<CharOCR>(chars.subList(i, chars.size()));
        tail.xmin = chars.get(i).x;
        truncate(i);
        return tail;
    }

    /** Keeps i characters and returns the new right edge. */
    public float truncate(int i) {
        if (i < chars.size()) {
            xmax = chars.get(i).x;
            chars = new ArrayList<CharOCR>(chars.subList(0, i));
        }
        str = str.substring(0, Math.min(i, str.length()));
        return xmax;
    }

    /** Inserts s before the last n characters (both callers count from the right); returns the new text. */
    public String insertchar(int n, String s) {
        int at = Math.max(0, str.length() - n);
        str = str.substring(0, at) + s + str.substring(at);
        if (at < chars.size())
            for (int k = 0; k < s.length(); k++)
                chars.add(at, new CharOCR(chars.get(at).x, chars.get(at).quality));
        return str;
    }

    /** Appends the other word with the separator; returns the new text. */
    public String join(WordOCR other, String separator) {
        str = str + separator + other.str;
        xmax = Math.max(xmax, other.xmax);
        ymin = Math.min(ymin, other.ymin);
        ymax = Math.max(ymax, other.ymax);
        chars.addAll(other.chars);
        return str;
    }

    private WordOCR copy() {
        WordOCR w = new WordOCR();
        w.str = str; w.xmin = xmin; w.xmax = xmax; w.ymin = ymin; w.ymax = ymax; w.liney = liney;
        w.fontsize = fontsize; w.pageno = pageno; w.linenum = linenum; w.quality = quality;
        w.bold = bold; w.underlined = underlined; w.dict = dict; w.corrected = corrected; w.suspsect = suspsect;
        return w;
    }

    public int compareTo(WordOCR o) {
        if (pageno != o.pageno) return pageno < o.pageno ? -1 : 1;
        if (linenum != o.linenum) return linenum < o.linenum ? -1 : 1;
        return Float.compare(xmin, o.xmin);
    }

    public String toString() {
        return str;
    }
}
