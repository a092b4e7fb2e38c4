/*
 * Finds table values whose recognized text looks doubtful, builds a page region around each one
 * and runs OCR again on just that region. Each rerun is limited to an allowed character set and an
 * expected pattern, and the new words are swapped into the caller's word list. recoverValues
 * drives the process: addMatches and addPinPoint turn cells into PinPointValue candidates,
 * mergeIntervals combines column spans for check sections, and isUsableWord decides which words
 * are left alone. It reads the inherited column, row and section lists and returns null while
 * dateColumns is still null. setPageScales records each page's scale before delegating to
 * buildResult.
 */
package com.dalmezo.convert;

import com.dalmezo.convert.dates.BoundingBox;
import com.dalmezo.convert.dates.DateParser;
import com.dalmezo.convert.dates.ParserSettings;
import com.dalmezo.convert.util.ProgressCallback;
import com.dalmezo.convert.util.Statement;
import com.dalmezo.util.StatusListener;
import com.dalmezo.ocr.AbstractOCR;
import com.dalmezo.ocr.PageOCR;
import com.dalmezo.ocr.WordOCR;

import java.awt.geom.Rectangle2D;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public final class PinPointConverter extends StatementParser
{
  /**
   * Supplies the month regex variants that are swapped into the date pattern.
   */
  private DateParser numberFormat;

  public PinPointConverter(BaseParser paramBaseParser, ProgressCallback paramProgressCallback, StatusListener paramStatusListener, OutputStream paramOutputStream, ParserSettings paramParserSettings, BankStatementPatterns paramParserPatterns, DateParser paramDateParser, Pattern[] paramArrayOfPattern, String[] paramArrayOfString)
  {
    super(paramBaseParser, paramProgressCallback, paramStatusListener, paramOutputStream, paramParserSettings, paramParserPatterns, paramArrayOfPattern, paramArrayOfString);
    this.numberFormat = paramDateParser;
  }

  /**
   * Appends 72 / resolution for each OCR page, for example 0.24 at 300 dpi, so writeRow can
   * convert back to image pixels. Pages must come in page order because writeRow looks scales up
   * by page index, and each call appends again.
   */
  public final Statement setPageScales(ArrayList paramArrayList, int paramInt1, int paramInt2, int paramInt3, int paramInt4, AccountMatch paramAccountMatch, List paramList)
  {
    List localList = paramList;
    ConverterBase localConverterBase = this;
    for (PageOCR localPageOCR : (List<PageOCR>)localList)
      localConverterBase.pageScales.add(new Float(72.0D / localPageOCR.resolution));
    return super.buildResult(paramArrayList, paramInt1, paramInt2, paramInt3, paramInt4, paramAccountMatch);
  }

  /**
   * Builds the word set from the source text of every statement pattern and every keyword, using
   * addWords for the splitting and the singular forms.
   */
  @Override
  public final TreeSet getColumns()
  {
    TreeSet localTreeSet = new TreeSet();
    for (Pattern localPattern : (List<Pattern>)this.patterns.allPatternsList)
    {
      Pattern localPattern1;
      addWords(localTreeSet, (localPattern1 = localPattern).pattern());
    }
    for (String str : (List<String>)this.patterns.keywordList)
      addWords(localTreeSet, str);
    return localTreeSet;
  }

  /**
   * Returns null when the date or currency columns or the final rows are missing or empty.
   * Otherwise it returns the first line numbers of rows that got candidates, each listed once and
   * possibly none, and replaces OCR words in paramList in place.
   */
  public final ArrayList recoverValues(List paramList, AbstractOCR paramAbstractOCR)
  {
    ArrayList localArrayList = new ArrayList();
    ArrayList localArrayList2 = new ArrayList();
    if (this.dateColumns == null)
      return null;
    if ((this.dateColumns.size() > 0) && (this.currencyColumns != null) && (this.currencyColumns.size() > 0) && (this.finalColumns != null) && (this.finalColumns.size() != 0))
    {
      // Digits are always allowed. The characters of date text are added to this set, which
      // becomes the OCR character whitelist for date candidates.
      HashSet localHashSet = new HashSet(Arrays.asList(new Character[] { Character.valueOf('0'), Character.valueOf('1'), Character.valueOf('2'), Character.valueOf('3'), Character.valueOf('4'), Character.valueOf('5'), Character.valueOf('6'), Character.valueOf('7'), Character.valueOf('8'), Character.valueOf('9') }));
      // collect the characters of recognized dates; letters whose capitals look alike are allowed in both cases
      for (Row localRow1 : (ArrayList<Row>)this.finalColumns)
      {
        if (!localRow1.hasDate)
          continue;
        for (TextCell localTextCell1 : (TreeSet<TextCell>)localRow1.cells)
        {
          if (!localTextCell1.isDate)
            continue;
          char[] arrayOfChar = localTextCell1.text.toCharArray();
          int i = arrayOfChar.length;
          for (int j = 0; j < i; j++)
          {
            char c;
            if ((c = arrayOfChar[j]) != ' ')
            {
              if (c == 'c')
                localHashSet.add(Character.valueOf('C'));
              if (c == 'o')
                localHashSet.add(Character.valueOf('O'));
              if (c == 'l')
                localHashSet.add(Character.valueOf('L'));
              if (c == 'p')
                localHashSet.add(Character.valueOf('P'));
              if (c == 's')
                localHashSet.add(Character.valueOf('S'));
              if (c == 'u')
                localHashSet.add(Character.valueOf('U'));
              if (c == 'v')
                localHashSet.add(Character.valueOf('V'));
              if (c == 'w')
                localHashSet.add(Character.valueOf('W'));
              if (c == 'y')
                localHashSet.add(Character.valueOf('Y'));
              if (c == 'k')
                localHashSet.add(Character.valueOf('K'));
              if (c == 'z')
                localHashSet.add(Character.valueOf('Z'));
              localHashSet.add(Character.valueOf(c));
            }
          }
        }
      }
      StringBuilder localStringBuilder = new StringBuilder(localHashSet.size());
      for (Character localCharacter : (HashSet<Character>)localHashSet)
        localStringBuilder.append(localCharacter);
      String str1 = localStringBuilder.toString();
      // The first date column's pattern source, minus its first and last character, is passed to
      // OCR as the expected pattern text.
      String str2 = ((Column)this.dateColumns.get(0)).pattern.pattern().substring(1, ((Column)this.dateColumns.get(0)).pattern.pattern().length() - 1);
      boolean bool1 = str1.matches(".*[A-Z].*");
      boolean bool2 = str1.matches(".*[a-z].*");
      // Month names are matched in the case the whitelist can produce: mixed case if it holds both
      // cases, upper case if it holds only capitals, otherwise the lower-case regex stays.
      if ((bool1) && (bool2))
        str2 = str2.replace(this.numberFormat.lowerMonthRegex, this.numberFormat.monthRegex);
      else if (bool1)
        str2 = str2.replace(this.numberFormat.lowerMonthRegex, this.numberFormat.upperMonthRegex);
      // Currency candidates allow signs, digits, separators and every currency symbol, with the
      // first currency column's pattern trimmed the same way.
      String str3 = "-01234567890.," + BaseParser.getCurrencySymbols();
      String str4 = ((Column)this.currencyColumns.get(0)).pattern.pattern().substring(1, ((Column)this.currencyColumns.get(0)).pattern.pattern().length() - 1);
      // Horizontal extent of the table, from the left of the first column to the right of the
      // last; the order test ignores cells outside it.
      float f1 = ((Column)this.wordRows.get(0)).left;
      float f2 = ((Column)this.wordRows.get(this.wordRows.size() - 1)).right;
      ArrayList localArrayList1 = new ArrayList();
      ArrayList localArrayList3 = new ArrayList();
      // Merged spans are needed only for check sections. Without amount layouts both lists stay
      // empty, so check rows yield no candidates.
      if (this.amountLayouts.size() > 0)
      {
        localArrayList1 = mergeIntervals(this.dateItems);
        localArrayList3 = mergeIntervals(this.amountItems);
      }
      for (Row localRow : (ArrayList<Row>)this.parsedRows)
      {
        // These rows are not candidates: rows already carrying an amount sign, merged or footer
        // rows, rows with no digits, account-number lines, and rows ending more than two cell
        // sizes before the first row of the first section.
        if ((localRow.hasNegative) || (localRow.hasPositive) || (localRow.isMerged) || (localRow.hasFooter) || (localRow.text.replaceAll("\\D", "").length() == 0) || (localRow.matchesDescription(this.patterns.statementAccountPattern)) || (localRow.maxX + 2.0F * localRow.maxCellSize < ((Section)this.sectionTracker.sections.first()).firstRow.minX))
          continue;
        // Transaction, debit, credit and fee sections get the column order test below. Check
        // sections test each cell against the merged spans, and any other class is skipped.
        String str5 = this.sectionTracker.classify("trans", localRow);
        if ((!str5.equals("trans")) && (!str5.equals("debits")) && (!str5.equals("credits")) && (!str5.equals("fees")))
        {
          if (str5.equals("checks"))
          {
            for (TextCell localTextCell3 : (TreeSet<TextCell>)localRow.cells)
            {
              // Only cells without spaces, of three or more characters, and not already read as a
              // date or amount are tried. One cell can yield both a date candidate and an amount
              // candidate if it lies in both kinds of span.
              if ((localTextCell3.hasSpace) || (localTextCell3.isDate) || (localTextCell3.isCurrency) || (localTextCell3.text.length() < 3))
                continue;
              for (ColumnRange localColumnSpan1 : (ArrayList<ColumnRange>)localArrayList1)
                if (localColumnSpan1.contains(localTextCell3))
                {
                  addPinPoint(localArrayList, localRow, localTextCell3, ((Column)this.dateColumns.get(0)).pattern, localColumnSpan1.minX, localColumnSpan1.maxX, str1, str2);
                  break;
                }
              for (ColumnRange localColumnSpan2 : (ArrayList<ColumnRange>)localArrayList3)
                if (localColumnSpan2.contains(localTextCell3))
                {
                  addPinPoint(localArrayList, localRow, localTextCell3, ((Column)this.currencyColumns.get(0)).pattern, localColumnSpan2.minX, localColumnSpan2.maxX, str3, str4);
                  break;
                }
            }
          }
          continue;
        }
        // the row's cells must fall into the columns from left to right
        NavigableSet localNavigableSet = new TreeSet(this.wordRows);
        boolean bool3 = true;
        label1: for (TextCell localTextCell2 : (TreeSet<TextCell>)localRow.cells)
        {
          // Cells outside the table extent are ignored by the order test.
          if ((localTextCell2.right < f1) || (localTextCell2.left > f2))
            continue;
          Iterator localIterator = localNavigableSet.iterator();
          label2: while (true)
          {
            // A cell that fits none of the remaining columns breaks the order, and the whole row
            // yields no candidates.
            if (!localIterator.hasNext())
            {
              bool3 = false;
              break label1;
            }
            Column localColumn = (Column)localIterator.next();
            if (localTextCell2.isInColumn(localColumn))
            {
              // tailSet keeps the matched column, so the next cell may share it but cannot fall
              // into a column further left.
              localNavigableSet = localNavigableSet.tailSet(localColumn, true);
              break;
            }
            // When the cell as a whole isn't in the column, it is enough for one of its words to
            // lie inside it.
            for (TextWord localTextWord1 : (TreeSet<TextWord>)localTextCell2.words)
              if (localTextWord1.isWithinColumn(localColumn))
              {
                localNavigableSet = localNavigableSet.tailSet(localColumn, true);
                break label2;
              }
          }
        }
        // Every date column and every currency column is tried for each row that passed the order
        // test.
        if (bool3)
        {
          for (Column localColumn1 : (ArrayList<Column>)this.dateColumns)
            addMatches(localArrayList, localRow, localColumn1, str1, str2);
          for (Column localColumn2 : (ArrayList<Column>)this.currencyColumns)
            addMatches(localArrayList, localRow, localColumn2, str3, str4);
        }
      }
      if (localArrayList.size() > 0)
      {
        this.log.onInfo("Running pin-point recognition on " + localArrayList.size() + " value" + (localArrayList.size() > 1 ? "s" : "") + ".");
        int k = 0;
        for (PinPointValue localPinPointValue : (ArrayList<PinPointValue>)localArrayList)
        {
          // The row's first line is recorded once, even if OCR later returns nothing for it.
          if (!localArrayList2.contains(localPinPointValue.row.firstLine))
            localArrayList2.add(Integer.valueOf(localPinPointValue.row.firstLine));
          this.settings.localize("Trying for " + localPinPointValue.toString());
          ArrayList localArrayList4;
          // A null OCR result leaves the original words untouched.
          if ((localArrayList4 = paramAbstractOCR.doOCR(localPinPointValue.pageNumber, localPinPointValue.bounds, localPinPointValue.label, localPinPointValue.expected)) == null)
            continue;
          String str6 = "";
          for (WordOCR localWordOCR : (ArrayList<WordOCR>)localArrayList4)
            str6 = str6 + localWordOCR.str + " ";
          String str7 = str6.trim();
          this.settings.translate("Got back " + str7);
          boolean bool4;
          // When a currency result misses the pattern and the original text isn't purely letters,
          // a missing decimal point is repaired below.
          if (!(bool4 = localPinPointValue.pattern.matcher(str7.trim().toLowerCase()).find()) && (localPinPointValue.expected.equals(str4)) && (!StringUtils.isAlpha(localPinPointValue.text)))
          {
            if (localArrayList4.size() == 1)
            {
              String str8;
              // Example: the single word '12345' fails, so '123.45' is tried; if that matches,
              // insertchar puts the point two characters from the end.
              if (((str8 = ((WordOCR)localArrayList4.get(0)).str).length() >= 3) && (str8.length() <= 8) && (localPinPointValue.pattern.matcher(str8.substring(0, str8.length() - 2) + "." + str8.substring(str8.length() - 2)).find()))
              {
                str7 = ((WordOCR)localArrayList4.get(0)).insertchar(2, ".");
                bool4 = true;
              }
            }
            else if (localArrayList4.size() == 2)
            {
              String str9 = null;
              // Example: the words '12' and '50' are tried as '1250' and then as '12.50'. The
              // first form that matches is joined into the first word, and the second word is
              // dropped.
              if (localPinPointValue.pattern.matcher(((WordOCR)localArrayList4.get(0)).str + ((WordOCR)localArrayList4.get(1)).str).find())
                str9 = "";
              else if (localPinPointValue.pattern.matcher(((WordOCR)localArrayList4.get(0)).str + "." + ((WordOCR)localArrayList4.get(1)).str).find())
                str9 = ".";
              if (str9 != null)
              {
                str7 = ((WordOCR)localArrayList4.get(0)).join((WordOCR)localArrayList4.get(1), str9);
                localArrayList4.remove(1);
                bool4 = true;
              }
            }
          }
          // A result equal to the original text changes nothing and isn't counted.
          if (str7.equals(localPinPointValue.text))
            continue;
          // A pattern match counts as a correction. A mismatch still replaces the original, unless
          // the original's first word was a dictionary word with quality above 60.
          if (bool4)
            k++;
          else if ((((TextWord)localPinPointValue.cells.first()).ocrWord.dict) && (((TextWord)localPinPointValue.cells.first()).ocrWord.quality > 60))
            continue;
          this.settings.translate("Changed " + localPinPointValue.text + " to " + str7);
          // The original OCR words are removed from paramList, and the new ones are added with the
          // row's first line and the suspect flag cleared.
          for (TextWord localTextWord2 : (TreeSet<TextWord>)localPinPointValue.cells)
            if (localTextWord2.ocrWord != null)
              paramList.remove(localTextWord2.ocrWord);
          Iterator localIterator2 = localArrayList4.iterator();
          while (localIterator2.hasNext())
          {
            WordOCR localWordOCR1;
            (localWordOCR1 = (WordOCR)localIterator2.next()).suspsect = false;
            localWordOCR1.linenum = localPinPointValue.row.firstLine;
            // New words may not exceed the row's largest font size.
            if (localWordOCR1.fontsize > localPinPointValue.row.maxFontSize)
              localWordOCR1.fontsize = localPinPointValue.row.maxFontSize;
            paramList.add(localWordOCR1);
          }
        }
        if (k > 0)
          this.log.onSuccess("Corrected " + k + " value" + (k > 1 ? "s" : "") + " with pin-point recognition.");
        return localArrayList2;
      }
      return localArrayList2;
    }
    return null;
  }

  /**
   * Adds candidates from one row for one column. A cell with any unusable word becomes a
   * candidate: as one value when the whole cell lies in the column, otherwise as groups of its
   * unusable words that lie inside the column.
   */
  private void addMatches(ArrayList paramArrayList, Row paramRow, Column paramColumn, String paramString1, String paramString2)
  {
    for (TextCell localTextCell : (TreeSet<TextCell>)paramRow.cells)
    {
      // Skipped: amounts, text under three characters, and date cells whose first word is usable
      // and whose pattern is this column's.
      if (((localTextCell.isDate) && (isUsableWord(localTextCell.firstWord(), false)) && (localTextCell.pattern.equals(paramColumn.pattern))) || (localTextCell.isCurrency) || (localTextCell.text.length() < 3))
        continue;
      int i = 1;
      Iterator localIterator1;
      for (localIterator1 = localTextCell.words.iterator(); localIterator1.hasNext();)
      {
        TextWord localTextWord1;
        if (!isUsableWord(localTextWord1 = (TextWord)localIterator1.next(), paramColumn.isDate))
          i = 0;
      }
      if (i == 0)
        if (localTextCell.isInColumn(paramColumn))
        {
          addPinPoint(paramArrayList, paramRow, localTextCell, paramColumn.pattern, paramColumn.left, paramColumn.right, paramString1, paramString2);
        }
        else
        {
          // Unusable words inside the column join the current group, and an unusable word outside
          // it ends the group. Usable words are passed over and don't end it, and a word without
          // an OCR word can't start a group.
          PinPointValue localPinPointValue = null;
          for (localIterator1 = localTextCell.words.iterator(); localIterator1.hasNext();)
          {
            TextWord localTextWord2;
            if (!isUsableWord(localTextWord2 = (TextWord)localIterator1.next(), paramColumn.isDate))
              if (localTextWord2.isWithinColumn(paramColumn))
              {
                if ((localPinPointValue != null) && (localTextWord2.isWithinColumn(paramColumn)))
                {
                  localPinPointValue.cells.add(localTextWord2);
                  String str = localPinPointValue.text;
                  localPinPointValue.text = (str + " " + localTextWord2.text);
                }
                else if (localTextWord2.ocrWord != null)
                {
                  Pattern localPattern = paramColumn.pattern;
                  float f1 = paramColumn.left;
                  float f2 = paramColumn.right;
                  String str1 = paramString2;
                  String str2 = paramString1;
                  float f3 = f2;
                  float f4 = f1;
                  TextWord localTextWord3 = localTextWord2;
                  Row localRow = paramRow;
                  ArrayList localArrayList = paramArrayList;
                  PinPointConverter localPinPointConverter = this;
                  // The region comes from the group's first word, padded by half its space width
                  // left and right with the top raised by a quarter of it. It is stretched to
                  // cover the column, with the column's left edge moved by xShift; words added to
                  // the group later don't change it.
                  float f5 = localTextWord3.spaceWidth / 2.0F;
                  BoundingBox localBoundingBox = localTextWord3.getBounds();
                  float f6;
                  Rectangle2D.Float localFloat = new Rectangle2D.Float(f6 = Math.min(localBoundingBox.minX - f5, f4 - localTextWord3.xShift), localBoundingBox.minY - f5 / 2.0F, Math.max(localBoundingBox.maxX + f5, f3) - f6, localBoundingBox.maxY + f5 / 2.0F - localBoundingBox.minY);
                  TreeSet localTreeSet = new TreeSet();
                  localTreeSet.add(localTextWord3);
                  localPinPointValue = new PinPointValue(localPinPointConverter, localRow, localTreeSet, localTextWord3.text, localPattern, localTextWord3.ocrWord.pageno, localFloat, str2, str1);
                  localArrayList.add(localPinPointValue);
                }
              }
              else
              {
                localPinPointValue = null;
              }
          }
        }
    }
  }

  /**
   * Combines spans greedily in one pass: each input span merges into the first kept span it
   * overlaps by more than twice that span's tolerance, or else is kept itself. Kept spans are the
   * input objects and are widened in place. Example: [100,200] with tolerance 5 and [180,260]
   * overlap by 20 > 10, giving [100,260]; with [195,260] the overlap of 5 is too small.
   */
  private static ArrayList mergeIntervals(ArrayList paramArrayList)
  {
    ArrayList localArrayList = new ArrayList();
    for (ColumnRange localColumnSpan1 : (ArrayList<ColumnRange>)paramArrayList)
    {
      boolean bool = false;
      for (ColumnRange localColumnSpan2 : (ArrayList<ColumnRange>)localArrayList)
      {
        // merge only spans that overlap by more than twice the tolerance
        if ((localColumnSpan2.maxX < localColumnSpan1.minX) || (localColumnSpan1.maxX < localColumnSpan2.minX) || (!(Math.min(localColumnSpan2.maxX - localColumnSpan1.minX, localColumnSpan1.maxX - localColumnSpan2.minX) > localColumnSpan2.tolerance * 2.0D)))
          continue;
        localColumnSpan2.minX = Math.min(localColumnSpan2.minX, localColumnSpan1.minX);
        localColumnSpan2.maxX = Math.max(localColumnSpan2.maxX, localColumnSpan1.maxX);
        localColumnSpan2.tolerance = Math.max(localColumnSpan2.tolerance, localColumnSpan1.tolerance);
        bool = true;
        break;
      }
      if (!bool)
        localArrayList.add(localColumnSpan1);
    }
    return localArrayList;
  }

  /**
   * A word counts as reliably read when all of these hold: it is longer than the limit (4 for date
   * columns, 1 otherwise), it is all letters, at least two letters remain after removing o and l,
   * and its OCR word is in the dictionary or was corrected. Example: 'Jan' in a date column is too
   * short, so it is sent for re-recognition.
   */
  private static boolean isUsableWord(TextWord paramTextWord, boolean paramBoolean)
  {
    int i = paramBoolean ? 4 : 1;
    if ((paramTextWord.text.length() > i) && (StringUtils.isAlpha(paramTextWord.text)) && (paramTextWord.lowerText.replaceAll("[ol]", "").length() >= 2) && (paramTextWord.ocrWord != null) && ((paramTextWord.ocrWord.dict) || (paramTextWord.ocrWord.corrected)))
      return true;
    return false;
  }

  /**
   * Adds one candidate for a whole cell. Its page comes from the first word's OCR word, which must
   * be non-null, and the method always returns true.
   */
  private boolean addPinPoint(ArrayList paramArrayList, Row paramRow, TextCell paramTextCell, Pattern paramPattern, float paramFloat1, float paramFloat2, String paramString1, String paramString2)
  {
    float f1 = paramTextCell.maxWidth / 2.0F;
    BoundingBox localBoundingBox = paramTextCell.toBoundingBox();
    float f2;
    // Padding is half the cell's largest width. The left edge reaches at least the column's left
    // minus the cell's shift and the right edge at least the column's right, so the region covers
    // the column.
    Rectangle2D.Float localFloat = new Rectangle2D.Float(f2 = Math.min(localBoundingBox.minX - f1, paramFloat1 - paramTextCell.shift), localBoundingBox.minY - f1 / 2.0F, Math.max(localBoundingBox.maxX + f1, paramFloat2) - f2, localBoundingBox.maxY + f1 / 2.0F - localBoundingBox.minY);
    paramArrayList.add(new PinPointValue(this, paramRow, paramTextCell.words, paramTextCell.text, paramPattern, ((TextWord)paramTextCell.words.first()).ocrWord.pageno, localFloat, paramString1, paramString2));
    return true;
  }
}
