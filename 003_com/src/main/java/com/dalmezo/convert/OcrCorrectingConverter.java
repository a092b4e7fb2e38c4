package com.dalmezo.convert;

import com.dalmezo.app.Account;
import com.dalmezo.convert.layout.ConversionState;
import com.dalmezo.convert.util.ConversionOptions;
import com.dalmezo.convert.util.ProgressListener;
import com.dalmezo.convert.util.StatementResult;
import com.dalmezo.ocr.AbstractOCR;
import com.dalmezo.ocr.PageOCR;
import com.dalmezo.ocr.WordOCR;

import java.awt.geom.Rectangle2D;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Column-based converter that corrects OCR'd values with pin-point recognition
 */
public final class OcrCorrectingConverter extends CoreConverter {


  /**
   * Supplies the letter-class strings that are swapped into the first text column's pattern.
   */
  private ConversionState config;


  /**
   * Builds the converter.
   * @param logger        logger to write to (or null if none)
   * @param settings        progress listener
   * @param reporter          reporter object to update progress to the user
   * @param output            stream to write the output to
   * @param options            options influencing conversion
   * @param tests              statement patterns
   * @param config           internal state
   * @param ignore            patterns passed on to the core converter
   * @param stopWords         words passed on to the core converter
   */
  public OcrCorrectingConverter(ConversionEngine logger, ProgressListener settings, Account reporter, OutputStream output,
                                ConversionOptions options, StatementPatterns tests, ConversionState config, Pattern[] ignore, String[] stopWords) {
    super(logger, settings, reporter, output, options, tests, ignore, stopWords);

    this.config = config;
  }


  /**
   * Records the scale of each OCR page, then runs the converter on the table.
   *
   * @param items        items to convert
   * @param first        ignored; zero is passed on
   * @param second       ignored; zero is passed on
   * @param third        ignored; zero is passed on
   * @param fourth       ignored; zero is passed on
   * @param parsedText   parsed text of the document
   * @param pages        OCR pages whose resolutions give the scales
   * @return result of the conversion
   */
  public final StatementResult setScalesAndConvert(ArrayList items, int first, int second, int third, int fourth,
                                                   ParsedText parsedText, List<PageOCR> pages) {
    for (PageOCR pageOCR : pages) {
      // Scale is 72 / dpi, e.g. 300 dpi gives 0.24. Entries are appended in page order, so index i
      // holds page i's scale.
      scales.add(new Float(72.0 / pageOCR.resolution));
    }
    return super.convert(items, 0,0,0,0, parsedText);
  }

  /**
   * Obtains a list of words that would help in OCR recovery.
   * Scans for all common words in the detector pattern text and in the word list.
   *
   * @return Set of Strings of words which might be on the statement
   */
  @Override
  public final TreeSet buildWordSet() { // So far just compile from a list of possibilities
    TreeSet wordSet = new TreeSet();
    // The static pattern and stop-word lists must be filled before this runs.
    for (Pattern pattern : (List<Pattern>) StatementPatterns.allPatterns) {
      collectWords(wordSet, pattern.pattern());
    }

    for (String words : (List<String>) StatementPatterns.stopWordLists) {
      collectWords(wordSet, words);
    }

    return wordSet;
  }

  /**
   * Recovers any values from the OCR and adds them to the document.
   *
   * @param editable       editable copy of the output document to put the recovered text into
   * @param ocr            object used for OCR
   * @return line numbers of the rows pin-point recognition was run on, or null if there are no columns
   */
  public final ArrayList recoverValues(List editable, AbstractOCR ocr) {
    // Holds each row line number at most once. Null is returned instead when there is no text
    // column, no amount column or no matched row.
    ArrayList corrections = new ArrayList();

    // Try to get the regions that have numbers and letters mixed up and run pin-point OCR
    // on the correct isolated column.  And any regions where a whole long word was reduced
    // to a short garbage sequence.
    if (textColumns == null || textColumns.size() <= 0 || amountColumns == null || amountColumns.size() <= 0 || matchedRows == null || matchedRows.size() == 0)
      return null;

    // Need to figure out what characters we should accept in there
    // Compile a set, then sort it into a string
    HashSet charSet = new HashSet(Arrays.asList('0', '1', '2', '3', '4', '5', '6', '7', '8', '9'));

    // The allowed alphabet comes only from matched cells of accepted rows; digits are always
    // allowed.
    for (Row row : (ArrayList<Row>) matchedRows) {
      if (!row.accepted)
        continue;
      for (Cell cell : (TreeSet<Cell>) row.cells) {
        if (cell.matched) {
          for (char ch : cell.text.toCharArray()) {
            if (ch == ' ') // skip whitespace
              continue;

            // For these lowercase letters the uppercase form is also allowed.
            if (ch == 'c')
              charSet.add('C');
            if (ch == 'o')
              charSet.add('O');
            if (ch == 'l')
              charSet.add('L');
            if (ch == 'p')
              charSet.add('P');
            if (ch == 's')
              charSet.add('S');
            if (ch == 'u')
              charSet.add('U');
            if (ch == 'v')
              charSet.add('V');
            if (ch == 'w')
              charSet.add('W');
            if (ch == 'y')
              charSet.add('Y');
            charSet.add(ch);
          }
        }
      }
    }
    StringBuilder sb = new StringBuilder(charSet.size());
    // HashSet order is unspecified, so the characters in allowed come in no set order.
    for (Character c : (HashSet<Character>) charSet) sb.append(c);
    String allowed = sb.toString();

    // Drops the first and last character of the pattern text, e.g. "^[a-z]+$" becomes "[a-z]+".
    // The pattern must be at least two characters long.
    String firstAlphaPattern = ((Column) textColumns.get(0)).pattern.pattern().substring(1, ((Column) textColumns.get(0)).pattern.pattern().length() - 1);

    // uc and lc record which letter cases occur in the allowed alphabet.
    boolean uc = allowed.matches(".*[A-Z].*"),
        lc = allowed.matches(".*[a-z].*");

    // There might be some letters in there that are uppercase or lowercase but never both
    if (uc && lc)
      firstAlphaPattern = firstAlphaPattern.replace(config.letterClass, config.mixedCaseLetterClass);
    else if (uc)
      firstAlphaPattern = firstAlphaPattern.replace(config.letterClass, config.upperCaseLetterClass);

    // The amount columns accept digits, decimal point, comma and dash, plus any extra amount characters.
    String pinPointPattern = "-01234567890.," + patternSet.extraAmountChars;
    // Same trimming for the first amount column. recoverValues later compares a region's suffix to
    // this string to tell amount regions apart.
    String secondAlphaPattern = ((Column) amountColumns.get(0)).pattern.pattern().substring(1, ((Column) amountColumns.get(0)).pattern.pattern().length() - 1);

    // If the line falls entirely within the range of columns, consider OCR
    float left = ((Column) columns.get(0)).left, right = ((Column) columns.get(columns.size() - 1)).right;
    ArrayList<PinPointRegion> wantPinPoints = new ArrayList<PinPointRegion>();
    for (Row r : (ArrayList<Row>) rows) {
      // Skips header, footer, total and ignored rows, and rows with no digit at all.
      if (r.isHeader || r.isFooter || r.isTotal || r.isIgnored || r.text.replaceAll("\\D", "").length() == 0)
        continue;
      // Rows ending more than two line spacings above the first header anchor are above the table.
      if (r.textBottom + (2 * r.spacing) < ((HeaderEntry) headers.entries.first()).anchor.top)
        continue;

      String hs = headers.getHeaderType("trans", r);
      if (hs.equals("trans") || hs.equals("debits") || hs.equals("credits") || hs.equals("fees")) {
        boolean within = true;
        // Each cell inside the column range must touch a column, going from left to right
        NavigableSet<Column> remainingCols = new TreeSet<Column>(columns);
        // Each cell within the column span must fit, or have a word overlapping, a column at or to
        // the right of the previous match. tailSet is inclusive, so two cells may share one
        // column. One cell that fails clears within.
        within: for (Cell c : (TreeSet<Cell>) r.cells) {
          if (c.right < left || c.left > right) continue;  // ignore the cell unless it is inside the columns

          for (Column col : remainingCols) {
            if (c.fitsIn(col)) {
              remainingCols = remainingCols.tailSet(col, true);
              continue within;
            } else {
              for (Word w : (TreeSet<Word>) c.words) {
                if (w.overlaps(col)) {
                  remainingCols = remainingCols.tailSet(col, true);
                  continue within;
                }
              }
            }
          }
          within = false;
          break;
        }
        // Only rows that pass the column check get their text and amount columns pin-pointed.
        if (within) {
          for (Column col : (ArrayList<Column>) textColumns)
            addPatternMatches(wantPinPoints, r, col, allowed, firstAlphaPattern);
          for (Column col : (ArrayList<Column>) amountColumns)
            addPatternMatches(wantPinPoints, r, col, pinPointPattern, secondAlphaPattern);
        }

      } else if (hs.equals("checks")) {
        for (Cell c : (TreeSet<Cell>) r.cells) {
          if (c.matched || c.skipped || c.text.length() < 4)
            continue;

          int num = 0;
          // Sections are checked in order. A covering skip range stops the search, and text ranges
          // win over amount ranges. The search gives up at the tenth section that covers neither
          // range.
          for (Section s : (Iterable<Section>) sections) {
            if (s.skipRange == null || !s.skipRange.covers(c, true)) {
              if (s.textRange != null && s.textRange.covers(c, true)) {
                addWordPinPoint(wantPinPoints, r, c, ((Column) textColumns.get(0)).pattern, s.textRange.left, s.textRange.right, allowed, firstAlphaPattern);
                break;
              } else if (s.amountRange != null && s.amountRange.covers(c, true)) {
                addWordPinPoint(wantPinPoints, r, c, ((Column) amountColumns.get(0)).pattern, s.amountRange.left, s.amountRange.right, pinPointPattern, secondAlphaPattern);
                break;
              } else if (num++ > 8)
                break; // give up
            } else
              break;
          }
        }
      }
    }

    if (wantPinPoints.size() > 0) {
      reporter.addInfo("Running pin-point recognition on " + wantPinPoints.size() + " value" + (wantPinPoints.size() > 1 ? "s" : "") + ".");
      int ocred = 0;
      for (PinPointRegion ppr : wantPinPoints) {
        // The line number is recorded before OCR runs, so a row is listed even when OCR returns
        // nothing.
        if (!corrections.contains(ppr.row.lineNumber))
          corrections.add(ppr.row.lineNumber);
        logger.trace("Trying for " + ppr.toString());
        ArrayList<WordOCR> oneresult = ocr.doOCR(ppr.pageNumber, ppr.bounds, ppr.prefix, ppr.suffix);

        if (oneresult != null) {
          // Concatenate them
          String result = "";
          for (WordOCR o2 : oneresult) {
            result += o2.str + " ";
          }
          // Result words are joined with single spaces.
          result = result.trim();
          logger.debug("Got back " + result);

          // If the result is from the wrong word, remove all the words that it overlaps and then
          // assign this text to the line number.
          boolean gotPP = ppr.pattern.matcher(result.trim().toLowerCase()).find();
          // The repair is tried only for amount regions whose original text is not all letters.
          if (!gotPP && ppr.suffix.equals(secondAlphaPattern) && !StringUtils.isAlpha(ppr.text)) {
            if (oneresult.size() == 1) {
              // Maybe the decimal point is missing from the result
              String res = oneresult.get(0).str;
              // Tests the result with a point two characters from the end, e.g. "12345" as
              // "123.45". Only 3 to 8 characters are tried.
              if (res.length() >= 3 && res.length() <= 8 && ppr.pattern.matcher(res.substring(0, res.length() - 2) + "."
                  + res.substring(res.length() - 2)).find()) {
                result = oneresult.get(0).insertchar(2, ".");
                gotPP = true;
              }
            } else if (oneresult.size() == 2) {
              // Maybe the number was split in two, with or without its decimal point
              String combine = null;
              // Two pieces are tried joined directly, then with a point, e.g. "123" and "45". The
              // second word is dropped after the join, so only the merged word is added.
              if (ppr.pattern.matcher(oneresult.get(0).str + oneresult.get(1).str).find())
                combine = "";
              else if (ppr.pattern.matcher(oneresult.get(0).str + "." + oneresult.get(1).str).find())
                combine = ".";
              if (combine != null) {
                result = oneresult.get(0).join(oneresult.get(1), combine);
                oneresult.remove(1);
                gotPP = true;
              }
            }
          }
          // An unchanged result leaves the document alone and does not count as a correction.
          if (result.equals(ppr.text))
            continue;
          // Only pattern matches are counted. A non-matching result still replaces the text,
          // unless the first fragment was a dictionary word with quality above 60.
          if (gotPP) {
            ocred++;
          } else if (((Word) ppr.fragments.first()).ocr.dict && ((Word) ppr.fragments.first()).ocr.quality > 60)
            continue;
          logger.debug("Changed " + ppr.text + " to " + result);

          // Old OCR words go before the new ones are added; fragments without OCR have nothing to
          // remove.
          for (Word word : (TreeSet<Word>) ppr.fragments)
            if (word.ocr != null)
              editable.remove(word.ocr);
          for (WordOCR ocred2 : oneresult) {
            // New words take the row's line number, and their font size is capped at the row's.
            ocred2.linenum = ppr.row.lineNumber;
            if (ocred2.fontsize > ppr.row.fontSize)
              ocred2.fontsize = ppr.row.fontSize;
            editable.add(ocred2);
          }
        }
      }
      if (ocred > 0)
        reporter.addNote("Corrected " + ocred + " value" + (ocred > 1 ? "s" : "") + " with pin-point recognition.");
    }

    return corrections;
  }

  /**
   * Adds regions to the pin-point OCR list for the cells of a row in a column
   * whose words are not all reliable: the whole cell if it fits in the column,
   * otherwise each run of unreliable words overlapping the column.
   *
   * @param wants        list to add the areas to
   * @param row        row to add regions for
   * @param col        column to check
   * @param allowed      characters the OCR may return
   * @param pattern      pattern text for the OCR
   */
  private void addPatternMatches(ArrayList wants, Row row, Column col, String allowed, String pattern) {
    // Reset for each cell at the assignment below.
    boolean good = false;

    for (Cell c : (TreeSet<Cell>) row.cells) {
      // Skips cells already matched to this column's pattern through a reliable word.
      if (c.matched && isReliableWord(c.matchWord, false) && c.matchPattern.equals(col.pattern))
        continue;
      if (c.skipped || c.text.length() < 3)
        continue;
      good = true;

      // If all the words are reliable, the cell is good.
      for (Word w : (TreeSet<Word>) c.words)
        if (!isReliableWord(w, col.strict))
          good = false;
      if (good)
        continue;

      // A non-fitting cell is split into runs of unreliable words that overlap the column.
      // Reliable words do not break a run; an unreliable word outside the column does.
      if (c.fitsIn(col))
        addWordPinPoint(wants, row, c, col.pattern, col.left, col.right, allowed, pattern);
      else {
        PinPointRegion ppr = null;
        for (Word w : (TreeSet<Word>) c.words) {
          if (!isReliableWord(w, col.strict)) {
            if (w.overlaps(col)) {
              if (ppr != null && w.overlaps(col)) {
                ppr.fragments.add(w);
                ppr.text += " " + w.text;
                float half = w.height / 2;
                ppr.bounds.add(new Rectangle2D.Float(w.left - half - w.xOffset, w.top - w.yOffset - half,
                    w.right - w.left + 2 * half, w.bottom + half - w.top));
              } else if (w.ocr != null) {
                ppr = addWordPinPoint(wants, row, w, col.pattern, col.left, col.right, allowed, pattern);
              }
            } else
              ppr = null;
          }
        }
      }
    }
  }

  /**
   * Returns whether a word is quite reliable or should be checked by OCR
   *
   * @param w        word to check
   * @param strict    required in strict mode
   * @return if the word is reliable
   */
  private static boolean isReliableWord(Word w, boolean strict) {
    // A word is reliable if it is alphabetic, long enough (longer in strict mode)
    // and from the dictionary or corrected by the OCR.
    return ((w.text.length() > (strict ? 4 : 1) && StringUtils.isAlpha(w.text) && w.lowerText.replaceAll("[ol]", "").length() >= 2
        && w.ocr != null && (w.ocr.dict || w.ocr.corrected)));
  }

  /**
   * Adds a pin-point OCR instance in cases where the letters and numbers are mixed up.
   * Adds a region to rectify.
   */
  private boolean addWordPinPoint(ArrayList wants, Row row, Cell c, Pattern colPattern, float colLeft, float colRight, String allowed, String pattern) {
    // The region starts half the cell height above the cell and ends at its bottom, and is widened
    // to cover the column. For example, cell 100–140, height 10, column 90–160 gives x 90 and
    // width 70. Offsets shift it into page coordinates.
    float half = c.height / 2;
    float left = Math.min(c.left - half, colLeft), top = c.top - c.yOffset - half;
    Rectangle2D.Float rect = new Rectangle2D.Float(left - c.xOffset, top, Math.max(c.right + half, colRight) - left,
        c.bottom + half - c.top);

    // The page comes from the first word's OCR entry, so that word must have one. Always returns
    // true.
    wants.add(new PinPointRegion(this, row, c.words, c.text, colPattern, ((Word) c.words.first()).ocr.pageno, rect, allowed, pattern));
    return true;
  }

  /**
   * Adds a pin-point OCR region around a single word, widened to the column.
   *
   * @return the region added
   */
  private PinPointRegion addWordPinPoint(ArrayList wants, Row row, Word w, Pattern colPattern, float colLeft, float colRight, String allowed, String pattern) {
    // Same geometry as the cell version, for a single word.
    float half = w.height / 2;
    float left = Math.min(w.left - half, colLeft);
    Rectangle2D.Float rect = new Rectangle2D.Float(left - w.xOffset, w.top - w.yOffset - half,
        Math.max(w.right + half, colRight) - left, w.bottom + half - w.top);

    TreeSet fragments = new TreeSet();
    fragments.add(w);
    PinPointRegion ppr = new PinPointRegion(this, row, fragments, w.text, colPattern, w.ocr.pageno, rect, allowed, pattern);
    wants.add(ppr);
    return ppr;
  }

}
