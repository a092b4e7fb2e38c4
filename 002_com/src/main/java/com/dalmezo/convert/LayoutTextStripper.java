/*
 * Extends the PDFBox text stripper to filter glyphs and clean each line it writes, passing the
 * resulting tokens as TextWord objects to a PageTextAnalyzer. startPage sets a right-hand bound
 * for the page. processTextPosition then drops glyphs that are too tall, out of bounds or white
 * before the superclass groups them into lines. writeString receives each line and removes dotted
 * leaders, separator runs and zero-width spaces before splitting the rest into words, and
 * writePageEnd resets per-page state and advances the page index stamped on every word. Along the
 * way it counts digit-bearing and plain lines and reports scaled progress to an optional callback.
 */
package com.dalmezo.convert;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import com.dalmezo.convert.util.ProgressCallback;
import com.dalmezo.convert.util.StatementSource;
import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingColor;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingColorN;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingDeviceCMYKColor;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingDeviceGrayColor;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingDeviceRGBColor;
import org.apache.pdfbox.contentstream.operator.color.SetStrokingColor;
import org.apache.pdfbox.contentstream.operator.color.SetStrokingColorN;
import org.apache.pdfbox.contentstream.operator.color.SetStrokingDeviceCMYKColor;
import org.apache.pdfbox.contentstream.operator.color.SetStrokingDeviceGrayColor;
import org.apache.pdfbox.contentstream.operator.color.SetStrokingDeviceRGBColor;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDColorSpace;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

public final class LayoutTextStripper extends PDFTextStripper {

    /**
     * Zero-based index of the current page, incremented in writePageEnd and passed into every
     * TextWord built in writeString.
     */
    private int pageCount = 0;

    /**
     * Updated once per writeString call, before any cleanup: a line containing any digit adds to
     * the numeric pair and any other line to the text pair, with the char counts taking the raw
     * text length.
     */
    int numericLineCount = 0;
    int numericCharCount = 0;
    int textLineCount = 0;
    int textCharCount = 0;

    private int progressStart;
    private int progressEnd;
    /**
     * Counts writeString calls rather than characters; a progress report fires on the first call
     * after it exceeds 50, then it resets to zero.
     */
    private int charsSinceProgress;
    /**
     * Grows both in the throttled progress report and by each token's length in the split loop of
     * writeString.
     */
    private long progressCharsDone;
    private long progressCharsTotal;
    /**
     * Text direction of the first token on the page; NaN until that token is seen, and reset to
     * NaN in writePageEnd.
     */
    private float lastTextDirection = Float.NaN;
    /**
     * Right-hand limit for glyph X positions, set in startPage; NaN disables the limit.
     */
    private float maxPageX = Float.NaN;
    private PageTextAnalyzer runCollector;
    private StatementSource conversionLog;
    private ProgressCallback progressListener;

    /**
     * Matches five or more single letters separated by single spaces, such as "T O T A L"; the
     * short form below needs only two, such as "A B".
     */
    private static String wordGroupPattern = "([a-zA-Z]( [a-zA-Z]){4,})";
    private static String shortWordGroupPattern = "([a-zA-Z]( [a-zA-Z]){1,})";
    /**
     * Accepts a whole line of letter-spaced groups separated by two to four spaces, where one long
     * group comes first or follows up to six short groups, so "T O T A L   A B" matches.
     */
    private static Pattern multiWordTitlePattern = Pattern.compile("^(" + wordGroupPattern + " {2,4}"
            + shortWordGroupPattern + "{0,6}" + "|" + shortWordGroupPattern + "{0,6} {2,4}" + wordGroupPattern + ")"
            + "( {2,4}" + shortWordGroupPattern + ")*$");

    /**
     * Matches a line that is exactly one long letter-spaced group.
     */
    static Pattern singleWordTitlePattern = Pattern.compile("^" + wordGroupPattern + "$");
    /**
     * A line passes only if it has at least one word character or one of & $ # / -, so a line of
     * bare periods fails.
     */
    private static String anyTextPattern = ".*[\\w&$#/\\-]+.*";
    /**
     * Hyphen, asterisk or whitespace; a separator run is five or more of them in any mix.
     */
    private static String separatorCharClass = "[\\-*\\s]";
    private static String separatorRun = separatorCharClass + "{5,}";
    /**
     * An uppercase letter, four or more letters, spaces, slashes, ampersands or commas, then a
     * final letter, so the shortest match is six characters, such as "Assets".
     */
    private static String capitalizedPhrasePattern = "[A-Z][A-Za-z\\s\\/\\&\\,]{4,}[A-Za-z]";

    public LayoutTextStripper(StatementSource conversionLog, PageTextAnalyzer runCollector,
                              float tolFactor, long progressCharsTotal, ProgressCallback progressListener,
                              int progressStart, int progressEnd) throws IOException {
        // Register the colour operators so the graphics state tracks the current colours.
        addOperator(new SetStrokingDeviceCMYKColor());
        addOperator(new SetNonStrokingDeviceCMYKColor());
        addOperator(new SetNonStrokingDeviceRGBColor());
        addOperator(new SetStrokingDeviceRGBColor());
        addOperator(new SetStrokingColor());
        addOperator(new SetStrokingColorN());
        addOperator(new SetNonStrokingColor());
        addOperator(new SetNonStrokingColorN());
        addOperator(new SetNonStrokingDeviceGrayColor());
        addOperator(new SetStrokingDeviceGrayColor());
        addOperator(new SetStrokingColor());
        // Scales the superclass spacing and average-character tolerances by the same factor, so a
        // factor above 1 needs wider gaps between glyphs before the superclass treats them as
        // separated.
        super.setSpacingTolerance(super.getSpacingTolerance() * tolFactor);
        super.setAverageCharTolerance(super.getAverageCharTolerance() * tolFactor);
        // With a null collector processTextPosition discards every glyph, so no words are
        // produced.
        this.runCollector = runCollector;
        this.conversionLog = conversionLog;
        this.progressListener = progressListener;
        this.progressCharsTotal = progressCharsTotal;
        this.progressEnd = progressEnd;
        this.progressStart = progressStart;
    }

    @Override
    protected final void processTextPosition(TextPosition textPosition) {
        if (runCollector == null) {
            return;
        }
        // Glyphs taller than 100 units are dropped outright.
        if (textPosition.getHeight() > 100) {
            return;
        }
        // Glyphs left of zero, or right of maxPageX once a bound is set, are dropped.
        if ((!Float.isNaN(maxPageX) && textPosition.getX() > maxPageX) || textPosition.getX() < 0) {
            return;
        }
        // The white check below matches only three-component colours with every component exactly
        // 1.0 in both stroking and non-stroking colours; gray or CMYK white has one or four
        // components and passes through.
        float[] strokingColors = getGraphicsState().getStrokingColor().getComponents();
        float[] nonStrokingColors = getGraphicsState().getNonStrokingColor().getComponents();
        PDColor strokingColor = getGraphicsState().getStrokingColor();
        PDColor nonStrokingColor = getGraphicsState().getNonStrokingColor();
        PDColorSpace strokingColorSpace = getGraphicsState().getStrokingColorSpace();
        PDColorSpace nonStrokingColorSpace = getGraphicsState().getNonStrokingColorSpace();

        if (strokingColor != null && nonStrokingColor != null && strokingColorSpace != null
                && nonStrokingColorSpace != null) {
        }
        // skip white text
        if (strokingColors.length == 3 && strokingColors[0] == 1.0f && strokingColors[1] == 1.0f
                && strokingColors[2] == 1.0f && nonStrokingColors.length == 3 && nonStrokingColors[0] == 1.0f
                && nonStrokingColors[1] == 1.0f && nonStrokingColors[2] == 1.0f) {
            return;
        }

        super.processTextPosition(textPosition);
    }

    private Pattern capitalizedPhraseMatcher = Pattern.compile("(" + capitalizedPhrasePattern + ")");

    @Override
    protected final void writeString(String text, List<TextPosition> textPositions) {

        int phraseTextStart;
        charsSinceProgress++;
        // Worked example: start 10, end 50, total 1000 and 40 chars done give min(400, 1000) /
        // 1000 = 0.4, times 40 is 16, plus 10 reports 26; the min keeps the value at or below
        // progressEnd.
        if (progressListener != null && charsSinceProgress > 50) {
            progressCharsDone += text.length();
            progressListener
                    .reportProgress((int) ((progressEnd - progressStart) * (Math.min((progressCharsDone * 10.0), progressCharsTotal) / progressCharsTotal)) + progressStart);
            charsSinceProgress = 0;
        }
        if (text.matches(".*[0-9].*")) {
            numericLineCount++;
            numericCharCount += text.length();
        } else {
            textLineCount++;
            textCharCount += text.length();
        }
        boolean allCaps = false;

        // pad the positions when the text is longer than its positions
        while (text.length() > textPositions.size()) {
            for (int i = textPositions.size(); i < text.length(); i++) {
                textPositions.add(textPositions.get(textPositions.size() - 1));
            }
        }

        // Only the first glyph's Y is tested: a line past 1008 flags the page and is then dropped
        // by the next check, while one between 990 and 1008 is dropped without the flag.
        if (textPositions.get(0).getY() > 1008) {
            runCollector.markPageTooLong();
        }

        if (textPositions.get(0).getY() > 990) {
            return;
        }
        // Remove trailing carriage return
        if (text.endsWith("\r")) {
            text = text.substring(0, text.length() - 1);
        }

        if (!text.matches(anyTextPattern)) {
            return;
        }
        // Short rules such as "---" or "* * *" are dropped here; only anyTextPattern-passing lines
        // reach this test.
        if (text.matches("^" + separatorCharClass + "{3,}$")) {
            return;
        }
        if (text.contains(".....")) {
            /* remove dotted line leaders: periods lying in a band below the top of the
             * letters and digits are dropped
             */
            float maxY = Float.MAX_VALUE;
            for (TextPosition pos : textPositions) {
                if (pos.getUnicode().matches("[\\d\\w]")) {
                    maxY = Math.min(pos.getY(), maxY);
                }
            }
            String tmp = "";
            // Holds the kept positions, not the removed ones, so it replaces textPositions below.
            ArrayList<TextPosition> leaders = new ArrayList<>();
            for (TextPosition pos : textPositions) {
                if (!pos.getUnicode().equals(".") || pos.getY() < maxY + 2 * pos.getWidthOfSpace()
                        || pos.getY() > maxY + 4 * pos.getWidthOfSpace()) {
                    tmp += pos.getUnicode();
                    leaders.add(pos);
                }
            }
            conversionLog.println("**Removed periods from '" + text + "' to get '" + tmp + "'");
            text = tmp;
            textPositions = leaders;
        }
        // Phrase check   find phrase somewhere from this stream
        if (text.matches("^" + separatorRun + capitalizedPhrasePattern + separatorRun + "$")) {
            // Set when a phrase is framed on both sides by separator runs, such as "----- Balance
            // Sheet -----"; it is then passed into every TextWord from this line.
            allCaps = true;
        }
        if (text.matches("^" + separatorRun + capitalizedPhrasePattern + ".*")
                || text.matches(".*" + capitalizedPhrasePattern + separatorRun + "$")) {
            // Separator runs are stripped from both ends and the positions re-sliced from where
            // the remainder starts. If the remainder is two phrases joined by a run, such as
            // "Assets ----- Liabilities", hyphens and asterisks become spaces, which keeps the
            // length and positions in step.
            String tmp = text.replaceAll("^" + separatorRun, "").replaceAll(separatorRun + "$", "").trim();
            phraseTextStart = text.indexOf(tmp);
            textPositions = textPositions.subList(phraseTextStart, phraseTextStart + tmp.length());
            text = tmp;
            if (tmp.matches(capitalizedPhrasePattern + "\\s*" + separatorRun + capitalizedPhrasePattern)) {
                text = text.replaceAll("[\\-\\*]", " ");
            }
        }
        // remove long dotted line leaders from TOC
        if (text.matches("(\\.){6,}(\\w+[\\.,]?\\w+)")) {
            // For example "........12" becomes "12", with positions sliced from the index of the
            // remainder.
            String tmp = text.replaceFirst("(\\.){6,}", "");
            phraseTextStart = text.indexOf(tmp);
            textPositions = textPositions.subList(phraseTextStart, phraseTextStart + tmp.length());
            conversionLog.println("**Removed periods from '" + text + "' to get '" + tmp + "'");
            text = tmp;
        }

        if (text.contains(" ") || text.contains("_")) { // space or underline
            TextPosition prevChar = null;
            TextPosition prevSpace = null;
            TextPosition thisChar;
            // One flag per position; a flagged position is dropped when the line is rebuilt.
            // prevSpace always holds the last non-space position seen, and prevChar the last
            // position of any kind.
            boolean[] zeroSpaces = new boolean[textPositions.size() + 1];
            boolean foundZeroSpace = false;
            boolean needToRemoveSpaces;
            int textPos = 0;
            // Captured before the rebuild so positions beyond the original text length are dropped
            // too.
            int zeroSpaceCheckLen = text.length();
            float widthOfSpace = textPositions.get(0).getWidthOfSpace();
            // All widths come from the first glyph's space width; with a width of 4 they are 0.5,
            // 10 and 1.
            float zeroSpaceWidth = widthOfSpace / 8; // allow some skew and drift
            float noSpaceGapWidth = 2.5F * widthOfSpace; // allow larger kerning gaps
            float leftSpaceWidth = widthOfSpace / 4;

            for (TextPosition text1 : textPositions) {
                thisChar = text1;
                needToRemoveSpaces = thisChar.getUnicode().equals(" ");
                zeroSpaces[textPos] = false;
                // A space before any non-space character is always flagged.
                if (needToRemoveSpaces) {
                    if (prevSpace == null) {
                        // leading space
                        zeroSpaces[textPos] = true;
                    }
                }
                if (prevChar != null) {
                    if (needToRemoveSpaces && prevSpace == prevChar) {
                        // space right after a non-space character at nearly the same x
                        if (Math.abs(prevChar.getX() - thisChar.getX()) < leftSpaceWidth) {
                            zeroSpaces[textPos] = true;
                        }
                    }
                    if (prevChar.getUnicode().equals(" ")) {
                        // Flags the previous space when the current glyph starts within an eighth
                        // of a space width of it.
                        if (Math.abs(prevChar.getX() - thisChar.getX()) < zeroSpaceWidth) {
                            zeroSpaces[textPos - 1] = true;
                        }
                    }
                    // Any space within 0.6 units of the glyph before it is flagged, whatever that
                    // glyph is.
                    if (needToRemoveSpaces && (Math.abs(prevChar.getX() - thisChar.getX()) < 0.6)) {
                        // space too close to the previous char
                        zeroSpaces[textPos] = true;
                    }
                    if (!needToRemoveSpaces) {
                        if (prevSpace != null) {

                            // Unflags only the position just before this one: with the last
                            // non-space glyph at x=100, this glyph at x=111 and a width of 4, the
                            // 11-unit gap exceeds 10 and the space is kept.
                            if (Math.abs(prevSpace.getX() - thisChar.getX()) > noSpaceGapWidth) {
                                // not a zero length space because we skipped a space
                                zeroSpaces[textPos - 1] = false;
                            }
                        }
                    }
                }
                prevChar = thisChar;
                if (!needToRemoveSpaces) {
                    prevSpace = thisChar;
                }
                textPos++;
            }
            for (boolean zeroSpace : zeroSpaces) {
                foundZeroSpace |= zeroSpace;
            }
            int posIndex = 0;
            if (foundZeroSpace) {
                conversionLog.print("Removed zero length spaces from '" + text + "'");
                text = "";
                // Text is rebuilt from the kept positions' unicode, so it matches the trimmed
                // position list.
                for (Iterator<TextPosition> i = textPositions.iterator(); i.hasNext(); ) {
                    TextPosition textPrintPosition = i.next();
                    if (zeroSpaces[posIndex++] || posIndex > zeroSpaceCheckLen) {
                        i.remove();
                    } else {
                        String token = textPrintPosition.getUnicode();
                        text += token;
                    }
                }
                conversionLog.println("' to get '" + text + "'");
            }
        }
        while (text.length() > textPositions.size()) {
            for (int j = textPositions.size(); j < text.length(); j++) {
                textPositions.add(textPositions.get(textPositions.size() - 1));
            }
        }

        text = text.replaceAll("[\u00AF\u2212]", "-");  // use simpler hyphen rather than overline or special hyphen
        // trim leading and trailing spaces
        while (text.startsWith(" ")) {
            text = text.substring(1);
            // Positions are sliced along with each stripped space so index i still maps character
            // i.
            textPositions = textPositions.subList(1, textPositions.size());
        }
        while (text.endsWith(" ")) {
            text = text.substring(0, text.length() - 1);
            textPositions = textPositions.subList(0, textPositions.size() - 1);
        }

        // multiple word values
        if (multiWordTitlePattern.matcher(text).find()) {
            // Only the first glyph's case is ORed in, so "T o t a l" counts as all caps.
            allCaps |= StringUtils.isAllUpperCase(textPositions.get(0).getUnicode());
            List<TextPosition> wordPositions = new ArrayList<>();
            boolean prevCharWasSpace = false; // treat consecutive spaces as a space
            String word = "";

            // A single space is treated as part of a letter-spaced word, and the second space in a
            // run ends the word, so "T O T A L   D U E" yields "TOTAL" and "DUE". This branch
            // returns, skipping the general split below.
            for (TextPosition textPosition : textPositions) {
                TextPosition thisChar = textPosition;
                if (thisChar.getUnicode().equals(" ")) {
                    if (prevCharWasSpace && word.length() > 0) {
                        // end current word
                        runCollector.splitWord(new TextWord(runCollector, word, wordPositions, allCaps, pageCount));
                        wordPositions = new ArrayList<>();
                        word = "";
                    }
                    prevCharWasSpace = true;
                    continue;
                }
                word += thisChar.getUnicode();
                wordPositions.add(thisChar);
                prevCharWasSpace = false;
            }
            if (word.length() > 0) {
                runCollector.splitWord(new TextWord(runCollector, word, wordPositions, allCaps, pageCount));
            }

            return;
        }

        // prevTextPosEnd is the index in textPositions where the current part starts; each
        // delimiter is one character, so advancing by part length plus one stays aligned, and
        // empty parts just skip their delimiter.
        int prevTextPosEnd = 0;
        float lastX = 0;
        float lastEndX = 0;

        // split up on spaces, separators and free-standing dots
        for (String subPart : text.split("(?<!\\w)\\.(?!\\w)|[ \u00b7\u2022\\t\\|\u00a0]")) {
            int breakPoint = 0;

            if (subPart.length() > 0) {
                progressCharsDone += subPart.length();
                List<TextPosition> tokenPositions = new ArrayList<>(
                        textPositions.subList(prevTextPosEnd, prevTextPosEnd + subPart.length()));
                // split the token where a character starts left of the previous one
                for (int i = 0; i < subPart.length(); i++) {
                    TextPosition tokenPosition = tokenPositions.get(i);
                    // The first token on a page fixes the direction; a later token in another
                    // direction ends the whole line, and its remaining parts are discarded.
                    if (i == 0) { // init
                        lastX = tokenPosition.getX();
                        lastEndX = tokenPosition.getEndX();
                        if (Float.isNaN(lastTextDirection)) {
                            lastTextDirection = tokenPosition.getDir();
                        } else if (tokenPosition.getDir() != lastTextDirection) {
                            // stop on a change of text direction
                            return;
                        }
                    } else if (tokenPosition.getX() < lastX || tokenPosition.getEndX() < lastEndX) {
                        // superscripted
                        String firstPart = subPart.substring(0, i);
                        List<TextPosition> tokens = new ArrayList<>(tokenPositions.subList(0, i));
                        runCollector.splitWord(new TextWord(runCollector, firstPart, tokens, allCaps, pageCount));
                        // A period at the break is skipped, so it belongs to neither word.
                        if (tokenPosition.getUnicode().equals(".")) {
                            // "." used as super or subscript separator
                            i++;
                        }
                        subPart = subPart.substring(i);
                        tokenPositions = new ArrayList<>(tokenPositions.subList(i, tokenPositions.size()));
                        // breakPoint plus the shortened part length equals the original length, so
                        // prevTextPosEnd still advances past the whole original part.
                        breakPoint = i;
                        break;
                    }
                }
                // At most one break is made per part; the remainder, or the whole part when none
                // was found, becomes one word.
                runCollector.splitWord(new TextWord(runCollector, subPart, tokenPositions, allCaps, pageCount));
            }
            prevTextPosEnd += breakPoint + subPart.length() + 1;
        }
    }

    @Override
    public final void writePageEnd() throws IOException { // reset variables for next page
        super.writePageEnd();
        // Clearing the direction lets each page set its own from its first token.
        lastTextDirection = Float.NaN;
        pageCount++;
    }

    @Override
    public final void startPage(PDPage page) throws IOException {
        // The bound uses the media box height only when rotation is exactly 90; every other
        // rotation uses the width, and a missing media box clears the bound.
        PDRectangle mediaBox = page.getMediaBox();
        if (mediaBox != null) {
            Integer rotation = page.getRotation();
            if (rotation != null && rotation == 90) {
                maxPageX = mediaBox.getHeight();
            } else {
                maxPageX = mediaBox.getWidth();
            }
        } else {
            maxPageX = Float.NaN;
        }
        super.startPage(page);
    }
}
