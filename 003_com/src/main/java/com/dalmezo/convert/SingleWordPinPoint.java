/*
 * Converts tax forms by storing an OCR engine and then running the inherited tax-form conversion
 * on the document. When that conversion asks whether a row belongs to a column, the row's amount
 * in the column is re-read with pin-point OCR. The OCR field is set only in convertWithOcr, so
 * includeRow depends on being reached through that call. The word set comes from the static lists
 * of StatementPatterns2, which its constructor fills.
 */
package com.dalmezo.convert;

import com.dalmezo.app.Account;
import com.dalmezo.convert.layout.LineGroups;
import com.dalmezo.convert.util.ConversionOptions;
import com.dalmezo.convert.util.ProgressListener;
import com.dalmezo.convert.util.StatementResult;
import com.dalmezo.ocr.AbstractOCR;
import com.dalmezo.ocr.WordOCR;

import java.awt.geom.Rectangle2D;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tax form converter that re-reads amounts with pin-point OCR
 */
public final class SingleWordPinPoint extends TaxFormParser {

  private AbstractOCR ocr;

  public SingleWordPinPoint(ConversionEngine logger, ProgressListener settings,
                            Account reporter, ConversionOptions options, OutputStream output) {
    super(logger, settings, reporter, options, output);
  }

  public final StatementResult convertWithOcr(ResultSink sink, Document doc, LineGroups lr, AbstractOCR ocrEngine) {
    this.ocr = ocrEngine;
    return super.convertDocument(sink, doc);
  }

  /**
   * Adds each word of three or more letters from every tax-form pattern and word list, plus the
   * form without a final s for longer plurals. For example, "statements" gives both "statements"
   * and "statement".
   */
  public final TreeSet buildWordSet() { // So far just compile from a list of possibilities

    TreeSet wordSet = new TreeSet();
    for (Pattern pattern : (List<Pattern>) StatementPatterns2.patterns) {
      collectWords(wordSet, pattern.pattern());
    }

    for (String words : (List<String>) StatementPatterns2.words) {
      collectWords(wordSet, words);
    }

    return wordSet;
  }

  @Override
  protected final boolean includeRow(Row r, Column col) {
    ArrayList retRow = new ArrayList();

    float left = col.left, right = col.right;
    // Half a character width of slack on each side keeps the OCR region from cutting into glyphs
    // at the edges of the outer cells.
    float hbuf = r.charWidth / 2;

    String text = "";
    ArrayList RT = new ArrayList();
    for (Cell c : (TreeSet<Cell>) r.cells) {
      if (c.fitsIn(col)) {
        text += c.text;
        RT.add(c);
        left = Math.min(c.left - hbuf, left);
        right = Math.max(c.right + hbuf, right);
      }
    }

    // If the fitting cells hold fewer than three characters, or none fit, no OCR is run and the
    // row is not included.
    if (text.length() >= 3) {
      Rectangle2D.Float rect = new Rectangle2D.Float(left, r.textTop, right - left, r.textBottom - r.textTop);
      logger.trace("Trying for PP on " + text + " in " + r.toString());
      ArrayList<WordOCR> result = ocr.doOCR(r.page, rect, "-01234567890.,", formPatterns.amountPattern.pattern());
      // Only one OCR word that contains a match of the amount pattern is accepted; none or several
      // words leave the row untouched.
      if (result != null && result.size() == 1) {
        WordOCR o = result.get(0);
        logger.debug("Got back " + o.str);
        Matcher m = formPatterns.amountPattern.matcher(o.str);
        if (m.find()) {
          // Replace one of the word items with this OCR'd word
          Word w = new Word(document, o);
          // The first fitting cell takes the new word, and the other fitting cells are marked
          // removed before the row is updated.
          Cell replace = (Cell) RT.get(0);
          replace.words = new TreeSet();
          replace.words.add(w);
          replace.text = w.text;
          replace.update();

          for (Cell c2 : (List<Cell>) RT.subList(1, RT.size()))
            c2.removed = true;
          r.update();
          return true;
        }
      }
    }
    return false;
  }
}
