/*
 * Builds a positioned word either from PDFBox glyph positions or from an OCR word, and records its
 * bounding box, baselines, font size, space width and weight. Both constructors start the extremes
 * inverted, fold in each glyph or the OCR box, then call initialize. initialize classifies the
 * text against the shared Config and adds to its counters. split, truncate and insertChar edit the
 * text together with the matching glyph list or OCR character data, and each of them re-runs
 * initialize. getCorrectedText spell-corrects OCR text once and caches the answer, and words
 * compare by their left edge.
 */
package com.dalmezo.convert;

import com.dalmezo.ocr.WordOCR;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.text.TextPosition;

final class Word implements Cloneable,
                                        Comparable,
                                        Comparator
{

    String text;
    int pageNo;
    String lowerText;
    String plainText;
    float left;
    float right;
    float bottom;
    float top;
    float minBaseline;
    float maxBaseline;
    float fontSize;
    float spaceWidth;
    int weight;
    /**
     * Index found by the last insertChar call; 0 means no insertion happened.
     */
    int charIndex;
    boolean inDictionary;
    boolean numeric;
    boolean garbled;
    boolean matchesPattern;
    boolean signSymbol;
    boolean flagged;
    /**
     * Set by getCorrectedText so the dictionary search runs only once; initialize clears it.
     */
    private boolean resolved;
    /**
     * TextPosition glyphs in text order, one per character, and used by split, truncate and
     * indexAfterX when ocr is null.
     */
    ArrayList positions;
    boolean underlined;
    /**
     * Non-null only for words built from OCR; its character list then drives splitting, truncation
     * and insertion instead of positions.
     */
    WordOCR ocr;
    Config owner;
    float indent;
    float hasLayoutInfo;
    
    public Word(Config owner, final String text, final List textPositions, final boolean boldTP, final int pageNo) {
        bottom = Float.MAX_VALUE;
        // The minimum trackers start at Float.MAX_VALUE and the maximum trackers at its negative,
        // so the first glyph's values always replace them.
        top = -3.4028235E38f;
        minBaseline = Float.MAX_VALUE;
        maxBaseline = -3.4028235E38f;
        left = Float.MAX_VALUE;
        right = -3.4028235E38f;
        spaceWidth = 0.0f;
        fontSize = 0.0f;
        this.owner = owner;
        this.text = "";
        lowerText = "";
        plainText = "";
        positions = new ArrayList();
        this.text = text;
        // Vertical values are shifted by pageNo times the page spacing, which places every page in
        // one continuous coordinate space.
        final float pageOffset = Config.pageSpacing * pageNo;
        this.positions = new ArrayList(textPositions);
        int j = 0;
        final Iterator<TextPosition> i = this.positions.iterator();
        while (i.hasNext()) {
            final TextPosition tp;
            final PDFont pdf = (tp = i.next()).getFont();
            final String letter = tp.getUnicode();
            String fontName = "";
            final PDFontDescriptor pdfd;
            if ((pdfd = tp.getFont().getFontDescriptor()) != null) {
                fontName = pdfd.getFontName();
            }
            float thisHeight = tp.getHeight();
            float thisSpaceWidth = tp.getWidthOfSpace();
            float thisFontSize = 0.0f;
            final float scaling = tp.getYScale();
            if (thisHeight > 0.0f) {
                final float ratio;
                // The glyph's y-scale is taken as the font size only when it is 0.9 to 4 times the
                // glyph height; for example, scale 12 and height 8 give a ratio of 1.5, so the
                // size is 12.
                if ((ratio = scaling / thisHeight) >= 0.9f && ratio <= 4.0f) {
                    thisFontSize = scaling;
                }
                // A height under a third of the font size is replaced by two thirds of it; for
                // example, height 3 with size 12 becomes 8.
                if (thisHeight * 3.0f < thisFontSize) {
                    thisHeight = thisFontSize * 0.6667f;
                }
            }
            if (thisFontSize == 0.0f) {
                // No usable scaling: reuse or estimate the font size for this font
                Delay fontData = null;
                // Searches the owner's shared font cache; if several entries match this font, the
                // last one wins.
                for (final Delay f : (ArrayList<Delay>) owner.fontDataList) {
                    if (pdf.equals(f.font)) {
                        fontData = f;
                    }
                }
                if (fontData != null) {
                    // Scales the cached computed size by this glyph's font size; for example, a
                    // cache entry of size 10 computed as 12 turns a glyph size of 5 into 6.
                    thisFontSize = tp.getFontSize() / fontData.fontSize * fontData.computedSize;
                }
                else {
                    if (thisHeight == 0.0f) {
                        final float avgWidth;
                        // With no height, the size is estimated from width: the ratio of the
                        // font's average width to this glyph's width, times the real width, times
                        // fontSizeFactor.
                        if ((avgWidth = owner.glyphWidth(pdf, letter.getBytes()[0] - 1)) > 0.01) {
                            final float newWidth = tp.getWidth();
                            final float s = pdf.getAverageFontWidth() / avgWidth;
                            thisFontSize = newWidth * s * Config.fontSizeFactor;
                            if (j == 0) {
                                owner.log.debug("Getting fontsize of " + Config.decimalFormat.format(thisFontSize) + " from width of " + Config.decimalFormat.format(tp.getWidth()) + " in " + text);
                            }
                        }
                        else {
                            thisFontSize = tp.getFontSizeInPt();
                        }
                    }
                    else {
                        thisFontSize = thisHeight * Config.fontSizeFactor;
                        final float newWidth = Config.spaceWidthFactor;
                        if (j == 0) {
                            owner.log.debug("Getting fontsize of " + Config.decimalFormat.format(thisFontSize) + " from height of " + Config.decimalFormat.format(thisHeight) + " in " + text);
                        }
                    }
                    // Caches the estimate for this font, so later glyphs and words take the
                    // cheaper proportional path above.
                    owner.fontDataList.add(fontData = new Delay(owner, pdf, tp.getFontSize(), thisFontSize));
                    owner.log.debug("Added fontdata " + pdf.getSubType() + ",  " + fontData.name);
                }
                // Derives a height from the estimated size so the box calculations below still get
                // a nonzero height.
                if (thisHeight == 0.0f) {
                    thisHeight = thisFontSize / Config.fontSizeFactor;
                }
                thisSpaceWidth = thisFontSize * Config.spaceWidthFactor;
            }
            else if (thisSpaceWidth < thisFontSize * 0.15f || thisSpaceWidth > thisFontSize * 0.4) {
                thisSpaceWidth = thisFontSize * Config.spaceWidthFactor;
            }
            // A lone hyphen's height is cut, but not below 30% of the size; for example, height 8
            // at size 10 becomes max(4, 3) = 4.
            if (this.text.equals("-") && thisHeight > thisFontSize * 0.3f) {
                thisHeight = Math.max(thisHeight / 2.0f, thisFontSize * 0.3f);
            }
            left = Math.min(left, tp.getX());
            right = Math.max(right, tp.getX() + tp.getWidth());
            final float thisBaseline = tp.getY() + pageOffset;
            // Both bottom and top come from baseline minus height; bottom keeps the smallest such
            // value and top the largest.
            bottom = Math.min(bottom, thisBaseline - thisHeight);
            top = Math.max(top, thisBaseline - thisHeight);
            minBaseline = Math.min(minBaseline, thisBaseline);
            maxBaseline = Math.max(maxBaseline, thisBaseline);
            // maxY on the owner is kept in page-relative terms, so the page offset is removed
            // again.
            owner.maxY = Math.max(owner.maxY, thisBaseline - pageOffset);
            fontSize = Math.max(fontSize, thisFontSize);
            // Space width is capped by the glyph height, and the word keeps the largest capped
            // value over its glyphs.
            spaceWidth = Math.max(spaceWidth, Math.min(thisSpaceWidth, thisHeight));
            int thisWeight = 0;
            if (pdfd != null) {
                thisWeight = (int)pdfd.getFontWeight();
            }
            // A descriptor weight of 0, or no descriptor, falls back to the normal weight.
            if (thisWeight == 0.0f) {
                thisWeight = Config.normalWeight;
            }
            // The bold flag, or a font name ending in "bold" or "oblique", forces the bold weight.
            if (boldTP || fontName.toLowerCase().endsWith("bold") || fontName.toLowerCase().endsWith("oblique")) {
                thisWeight = Config.boldWeight;
            }
            weight = Math.max(weight, thisWeight);
            ++j;
        }
        // A hyphen's box is widened by half a unit at the bottom and at the baseline.
        if (this.text.equals("-")) {
            maxBaseline = (float) (maxBaseline + 0.5);
            bottom = (float) (bottom - 0.5);
        }
        this.initialize(pageNo);
    }
    
    public Word(final Config owner, final WordOCR w) {
        bottom = Float.MAX_VALUE;
        top = -3.4028235E38f;
        minBaseline = Float.MAX_VALUE;
        maxBaseline = -3.4028235E38f;
        left = Float.MAX_VALUE;
        right = -3.4028235E38f;
        spaceWidth = 0.0f;
        fontSize = 0.0f;
        this.owner = owner;
        this.text = "";
        lowerText = "";
        plainText = "";
        this.positions = new ArrayList();
        this.text = w.str;
        left = w.xmin;
        right = w.xmax;
        // The OCR box gives a single top line, so top and bottom are both ymin plus the page
        // offset, and both baselines are the OCR line y.
        final float pageOffset = Config.pageSpacing * w.pageno;
        final float n = w.ymin + pageOffset;
        top = n;
        bottom = n;
        final float n2 = w.liney + pageOffset;
        maxBaseline = n2;
        minBaseline = n2;
        fontSize = w.fontsize;
        // OCR space width is the font size times the shared space factor times the owner's
        // separate OCR space factor.
        spaceWidth = w.fontsize * Config.spaceWidthFactor * owner.ocrSpaceFactor;
        owner.maxY = Math.max(owner.maxY, w.ymin);
        weight = (w.bold ? Config.boldWeight : Config.normalWeight);
        if (w.underlined) {
            underlined = true;
        }
        ocr = w;
        this.initialize(w.pageno);
        // Set after initialize, so the owner learns OCR words exist only once this word has been
        // classified.
        owner.hasOcrWords = true;
    }
    
    private void initialize(final int page) {
        text = text.replaceAll("[\u0096\u0097\u00ad]", "-");
        // Rounds to one decimal place; for example, 11.96 becomes 12.0.
        fontSize = Math.round(fontSize * 10.0f) / 10.0f;
        owner.maxRight = Math.max(owner.maxRight, right);
        pageNo = page;
        // Sign symbols are C, D, Cr, CR, DB, DR, '-' or '+', alone or in parentheses, such as
        // "(DR)".
        signSymbol = text.matches("((C|D|Cr|CR|DB|DR|\\-|\\+)|\\((C|D|Cr|CR|DB|DR|\\-|\\+)\\))");
        resolved = false;
        numeric = false;
        garbled = false;
        matchesPattern = false;
        // Because of short-circuiting, sign symbols skip the dictionary lookup, and inDictionary
        // is assigned only for other words.
        if (!signSymbol && !(inDictionary = (owner.lookupWord(text) != null))) {
            if ((matchesPattern = (owner.matchPattern(text) != null))) {
                // A pattern match ending in '*' is trimmed through truncate, so the glyph or OCR
                // data shrinks with the text.
                if (text.endsWith("*")) {
                    this.truncate(text.length() - 1);
                }
            }
            else {
                if (Config.numericPattern.matcher(text).find()) {
                    numeric = true;
                }
                // Only words that are in neither the dictionary nor a pattern are registered with
                // the owner.
                owner.registerWord(text);
            }
        }
        lowerText = text.toLowerCase();
        plainText = StringUtils.stripAccents(text);
        final String sansLetters = plainText.replaceAll("[a-zA-Z]", "");
        // Counts the ASCII letters after accent stripping and flags the word as garbled at five or
        // more, or when it contains "ck#".
        if (plainText.length() - sansLetters.length() >= 5 || lowerText.contains("ck#")) {
            garbled = true;
        }
        // Unless long words are trusted, an unknown word over five characters is garbled, unless
        // it contains a keyword longer than one character.
        if (!owner.options.trustLongWords && text.length() > 5 && !matchesPattern && !inDictionary && (owner.keyword.length() <= 1 || !text.contains(owner.keyword))) {
            garbled = true;
        }
        final Config owner2 = owner;
        // Each initialize call counts the word again, including calls made by split and
        // insertChar.
        ++owner2.stats.wordCount;
        final Config owner3 = owner;
        ++owner3.wordTotal;
    }
    
    public final Word splitAtX(final float xPosition) {
        return this.split(this.indexAfterX(xPosition), true);
    }
    
    /**
     * Returns null unless position lies strictly inside the text. With gap false, the character at
     * position is dropped: "ab-cd" at 2 gives "ab" and "cd".
     */
    public final Word split(final int position, final boolean gap) {
        if (position > 0 && position < text.length()) {
            owner.log.debug("Splitting word " + this.toString() + " at position " + position);
            // The copy is shallow, so w2 shares ocr and positions until the branches below replace
            // them.
            final Word w2 = this.copy();
            final int secondStart = position + (gap ? 0 : 1);
            w2.text = text.substring(secondStart);
            text = text.substring(0, position);
            if (ocr != null && ocr.chars.size() > secondStart) {
                w2.ocr = ocr.split(position);
                w2.left = w2.ocr.xmin;
                right = ocr.xmax;
            }
            else if (positions != null && positions.size() > 0) {
                // The new word's glyphs start at secondStart, and its left edge moves to its first
                // glyph.
                w2.positions = new ArrayList(positions.subList(secondStart, positions.size()));
                w2.left = ((TextPosition) w2.positions.get(0)).getX();
            }
            // Trimming this word last sets its right edge from the first removed glyph.
            this.truncate(position);
            // The page number is recomputed from bottom divided by 1000, not taken from pageNo.
            w2.initialize((int)(bottom / 1000.0f));
            this.initialize((int)(bottom / 1000.0f));
            return w2;
        }
        return null;
    }
    
    /**
     * Returns the index of the first character whose x exceeds the given x; for glyphs at 10, 20
     * and 30, x = 25 gives 2. Returns 0 when no character qualifies or the first one already does,
     * which split treats as no split.
     */
    private int indexAfterX(final float x) {
        if (ocr == null) {
            int i = 0 - 1;
            for (final TextPosition tp : (List<TextPosition>) positions) {
                ++i;
                if (tp.getX() > x) {
                    return i;
                }
            }
            return 0;
        }
        int i = 0 - 1;
        for (final WordOCR.CharOCR c : (List<WordOCR.CharOCR>) ocr.chars) {
            ++i;
            if (c.x > x) {
                return i;
            }
        }
        return 0;
    }
    
    private void truncate(final int length) {
        if (ocr != null && ocr.chars.size() > length) {
            right = ocr.truncate(length);
        }
        else if (positions != null && positions.size() > length) {
            // The new right edge is the x of the first removed glyph, and the list is cut to
            // length.
            right = ((TextPosition) positions.get(length)).getX();
            positions = new ArrayList(positions.subList(0, length));
        }
        text = text.substring(0, length);
    }
    
    /**
     * Words that are not OCR, OCR words already matched to the dictionary, and words with fewer
     * than three ASCII letters return the accent-stripped text unchanged.
     */
    public final String getCorrectedText() {
        if (resolved) {
            return plainText;
        }
        if (owner.dictionary == null || ocr == null || ocr.dict) {}
        else {
            final String test = text;
            if (test.length() - test.replaceAll("[a-zA-Z]", "").length() >= 3) {
                if (!owner.dictionary.contains(plainText.toLowerCase())) {
                    String bestWord = "";
                    int bestDistance = 100;
                    final int textLength = lowerText.length();
                    for (String word : (TreeSet<String>) owner.dictionary) {
                        int dist = 1;
                        int threshold = 1;
                        final int wordLength = word.length();
                        final int length = Math.min(textLength, wordLength);
                        // The edit threshold depends on the shorter length: 40% from 10 up (12
                        // gives 4), 3 for 7 to 9, 2 for 4 to 6, else 1.
                        if (length >= 10) {
                            dist = (threshold = (int)(length * 0.4));
                        }
                        else if (length >= 7) {
                            dist = (threshold = 3);
                        }
                        else if (length >= 4) {
                            dist = (threshold = 2);
                        }
                        // Candidates whose length differs by more than the threshold are skipped
                        // before the costlier distance call.
                        if (Math.abs(wordLength - textLength) > threshold) {
                            continue;
                        }
                        // With a threshold, commons-lang3 returns -1 when the distance exceeds it,
                        // so dist > 0 excludes both those candidates and exact matches.
                        dist = StringUtils.getLevenshteinDistance(lowerText, word, dist);
                        // The plural of the text is never chosen. On equal distance, a later
                        // candidate replaces the best only while the best is shorter than the
                        // text.
                        if (dist > 0 && (!word.endsWith("s") || !new String(lowerText + "s").equals(word)) && (dist < bestDistance || (dist == bestDistance && word.length() - lowerText.length() < word.length() - bestWord.length()))) {
                            bestWord = word;
                            bestDistance = dist;
                        }
                    }
                    if (bestWord.length() > 0) {
                        final String oldText = text;
                        // Capitalization is carried over: an all-caps source gives an all-caps
                        // result, and an initial capital gives a capitalized result.
                        if (StringUtils.isAllUpperCase(text)) {
                            plainText = bestWord.toUpperCase();
                        }
                        else {
                            if (StringUtils.isAllUpperCase(text.substring(0, 1))) {
                                plainText = StringUtils.capitalize(bestWord);
                            }
                            else {
                                plainText = bestWord;
                            }
                        }
                        owner.log.debug("SpellChecked " + oldText + " to " + plainText);
                        ocr.corrected = true;
                    }
                    else {
                        owner.log.debug("No spelling match found for " + text);
                    }
                }
                else {
                    // A dictionary hit marks the OCR word so later calls skip the search.
                    ocr.dict = true;
                    owner.log.debug("  ** Add to NSOCR user dictionary: " + lowerText);
                }
            }
        }
        // Resolved is set even when nothing was corrected, so the result is cached.
        resolved = true;
        return plainText;
    }
    
    /**
     * Object.clone makes a shallow copy, so the list and OCR references are shared.
     */
    private Word copy() {
        try {
            return (Word)super.clone();
        }
        catch (CloneNotSupportedException e) {
            return null;
        }
    }
    
    public final boolean overlaps(final Column c) {
        // The word fits when its left edge is at or past the column's left minus its margin, and
        // its right edge is before the wider of right or extendedRight plus the margin.
        return this.left >= c.left - c.margin && this.right < Math.max(c.right, c.extendedRight) + c.margin;
    }
    
    @Override
    public final int compareTo(final Object other) {
        return Float.compare(left, ((Word)other).left);
    }
    
    @Override
    public final int compare(final Object f, final Object s) {
        return Float.compare(((Word)f).left, ((Word)s).left);
    }
    
    @Override
    public final String toString() {
        // Height is reported as minBaseline minus top.
        return "Word: \"" + text + "\"  @  " + Config.decimalFormat.format(left) + "," + Config.decimalFormat.format(bottom) + "  Width:" + Config.decimalFormat.format(right - left) + "  Height:" + Config.decimalFormat.format(minBaseline - top) + "  Size:" + Config.decimalFormat.format(fontSize) + " Weight: " + weight;
    }
    
    @Override
    public final Object clone() {
        return this.copy();
    }
    
    // Inserts a character before the first character lying right of x, then re-initializes the word
    void insertChar(final String character, final float x) {
        charIndex = this.indexAfterX(x);
        if (charIndex > 0) {
            if (ocr != null) {
                // The OCR insertion index counts from the end of the OCR string.
                ocr.insertchar(ocr.str.length() - charIndex, character);
                text = text.substring(0, charIndex) + character + text.substring(charIndex);
            }
            else {
                final TextPosition tp = (TextPosition) positions.get(charIndex);
                // The new glyph copies the metrics and font of the glyph at that index, shifted by
                // 0.1 in x and y.
                final TextPosition inserted = new TextPosition(0, owner.maxRight,
                        tp.getY() + tp.getTextMatrix().getTranslateY(), tp.getTextMatrix(),
                        tp.getX() + 0.1f, tp.getY() + 0.1f, tp.getHeight(), tp.getWidth(),
                        tp.getWidthOfSpace(), character, new int[] { character.charAt(0) }, tp.getFont(),
                        tp.getFontSize(), (int) tp.getFontSizeInPt());
                positions.add(charIndex, inserted);
                text = text.substring(0, charIndex) + character + text.substring(charIndex);
            }
        }
        // Re-initialization runs even when nothing was inserted.
        this.initialize(pageNo);
    }
    
}
