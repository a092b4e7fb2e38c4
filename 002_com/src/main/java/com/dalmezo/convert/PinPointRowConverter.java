/*
 * Form parser whose accepts check re-reads the region covered by a row's cells in a column. It
 * runs OCR there with an amount whitelist and pattern, and returns true only after rewriting the
 * first such cell from a single matching word. recognize stores the OCR engine and then delegates
 * to parseForm. getWords builds a vocabulary from StatementConverter's static lists, which stay
 * null until a StatementConverter has been constructed.
 */
package com.dalmezo.convert;

import com.dalmezo.convert.dates.ConvertOptions;
import com.dalmezo.convert.dates.ParserSettings;
import com.dalmezo.convert.util.ProgressCallback;
import com.dalmezo.convert.util.Statement;
import com.dalmezo.util.StatusListener;
import com.dalmezo.ocr.AbstractOCR;
import com.dalmezo.ocr.WordOCR;

import java.awt.geom.Rectangle2D;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Pattern;

public final class PinPointRowConverter extends TaxFormParser
{
  /**
   * Set by recognize before parsing starts, for use by accepts.
   */
  private AbstractOCR ocr;

  public PinPointRowConverter(BaseParser paramBaseParser, ProgressCallback paramProgressCallback, StatusListener paramStatusListener, ParserSettings paramParserSettings, OutputStream paramOutputStream)
  {
    super(paramBaseParser, paramProgressCallback, paramStatusListener, paramParserSettings, paramOutputStream);
  }

  public final Statement recognize(BaseExporter paramBaseExporter, PageNumberRule paramPageNumberRule, ConvertOptions paramConvertOptions, AbstractOCR paramAbstractOCR)
  {
    this.ocr = paramAbstractOCR;
    return super.parseForm(paramBaseExporter, paramPageNumberRule);
  }

  public final TreeSet getWords()
  {
    TreeSet localTreeSet = new TreeSet();
    for (Pattern localPattern : (List<Pattern>)StatementConverter.patterns)
    {
      Pattern localPattern1;
      addWords(localTreeSet, (localPattern1 = localPattern).pattern());
    }
    for (String str : (List<String>)StatementConverter.words)
      addWords(localTreeSet, str);
    return localTreeSet;
  }

  @Override
  protected final boolean accepts(Row paramRow, Column paramColumn)
  {
    new ArrayList();
    float f1 = paramColumn.left;
    float f2 = paramColumn.right;
    // Half the row's widest space pads the region on both sides beyond the cells that lie in the
    // column.
    float f3 = paramRow.maxWidthSpace / 2.0F;
    String str = "";
    ArrayList localArrayList = new ArrayList();
    for (Iterator localIterator = paramRow.cells.iterator(); localIterator.hasNext();)
    {
      TextCell localTextCell;
      if ((localTextCell = (TextCell)localIterator.next()).isInColumn(paramColumn))
      {
        str = str + localTextCell.text;
        localArrayList.add(localTextCell);
        f1 = Math.min(localTextCell.left - f3, f1);
        f2 = Math.max(localTextCell.right + f3, f2);
      }
    }
    // Fewer than three characters in the column are not re-read.
    if (str.length() >= 3)
    {
      // The region's other axis starts at the row's snapMinX and spans maxX - minX; snapIndex
      // selects the page.
      Rectangle2D.Float localFloat = new Rectangle2D.Float(f1, paramRow.snapMinX, f2 - f1, paramRow.maxX - paramRow.minX);
      this.settings.localize("Trying for PP on " + str + " in " + paramRow.toString());
      ArrayList localArrayList1;
      // Only a result of exactly one word that matches the plain amount pattern is used; otherwise
      // the row is left as it is and false is returned.
      if (((localArrayList1 = this.ocr.doOCR(paramRow.snapIndex, localFloat, "-01234567890.,", PageTextAnalyzer.plainAmountPattern.pattern())) != null) && (localArrayList1.size() == 1))
      {
        WordOCR localWordOCR = (WordOCR)localArrayList1.get(0);
        this.settings.translate("Got back " + localWordOCR.str);
        if (PageTextAnalyzer.plainAmountPattern.matcher(localWordOCR.str).find())
        {
          PageNumberRule localPageNumberRule = this.pageLayout;
          localPageNumberRule.getClass();
          TextWord localTextWord = new TextWord(localPageNumberRule, localWordOCR);
          TextCell localTextCell1;
          (localTextCell1 = (TextCell)localArrayList.get(0)).words = new TreeSet();
          localTextCell1.words.add(localTextWord);
          localTextCell1.text = localTextWord.text;
          localTextCell1.reclassify();
          Iterator localIterator2 = localArrayList.subList(1, localArrayList.size()).iterator();
          while (localIterator2.hasNext())
            ((TextCell)localIterator2.next()).isAmount = true;
          paramRow.refreshBounds();
          return true;
        }
      }
    }
    return false;
  }
}
