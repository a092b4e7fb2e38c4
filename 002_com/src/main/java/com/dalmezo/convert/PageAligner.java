/*
 * Detects pages of a multi-page table whose columns sit shifted sideways from the rest, and moves
 * their text back into line. PageAligner first picks a trusted page, the earliest one with a date
 * column backed by enough balance rows, and collects the columns spanning that stretch. It then
 * visits every other page, pairs its date, currency, description and reference columns with the
 * trusted ones, and measures the horizontal offset of each pair. When the offsets agree, it shifts
 * the whole page, or only the paired columns' cells. The shared Column.cachedScore field carries
 * per-pass pairing state and per-column offsets between these steps.
 */
package com.dalmezo.convert;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

public final class PageAligner
{
   /**
    * Distance limit in character widths for treating two columns as the same one displaced. It is
    * compared both to edge distances already divided by charWidth and, multiplied by charWidth, to
    * raw deltas.
    */
   private static float snapTolerance;

   /**
    * Minimum date items a page needs to serve as the trusted reference. One less is the minimum
    * count of balance rows in that date column's span.
    */
   private static int minColumnItems;

   /**
    * Receives the progress messages, including the per-page deltas and each shift applied.
    */
   private BaseParser reportLog;

   static
   {
      snapTolerance = 10;
      minColumnItems = 7;
   }

   public PageAligner(BaseParser reportLog)
   {
      this.reportLog = reportLog;
   }
   /**
    * Returns true if at least one page, or some cells on a page, were moved. It mutates Row and
    * TextCell positions and overwrites cachedScore on the columns it touches. rows supplies the
    * index order used for row ranges, columns is scanned in the TreeSet's order, and pages are
    * numbered 0 to totalPages-1.
    */
   @SuppressWarnings("unchecked")
   public final boolean shiftAlignedColumns(ArrayList rows, TreeSet columns, int totalPages)
   {
      Column upperDateColumn;
      int trustedTopPage;
      int lastRow;
      int firstRow;
      TreeSet trustedColumns;
      boolean result = false;
      int page = 0;
      trustedColumns = new TreeSet();
      trustedTopPage = -1;
      // Find the first page with a date column that has enough rows carrying balances
      pageSearch:
      for (page = 0; page < totalPages; page++)
      {
         int dateRows;
         for (Iterator it = columns.iterator(); it.hasNext();)
         {
            upperDateColumn = (Column) it.next();
            if (!upperDateColumn.isDate || !upperDateColumn.pages.contains(page))
               continue;
            dateRows = 0;
            int targetRows = 0;
            // 99999 acts as "no row yet" so that the first Math.min replaces it.
            firstRow = 99999;
            lastRow = -1;
            for (Iterator it2 = upperDateColumn.items.iterator(); it2.hasNext();)
            {
               Row r = (Row) it2.next();
               if (r.pageIndex == page)
               {
                  firstRow = Math.min(firstRow, rows.indexOf(r));
                  lastRow = Math.max(lastRow, rows.indexOf(r));
                  dateRows++;
               }
            }

            // A page with fewer than 7 date items on this column cannot anchor the alignment.
            if (dateRows < minColumnItems)
               continue;
            // Counts balance-bearing rows anywhere in the date column's span, not only rows in the
            // column. For example, 7 dates between rows 10 and 20 with 6 balance rows passes, and
            // 5 balance rows fails.
            for (int r = firstRow; r <= lastRow; r++)
               if (((Row) rows.get(r)).hasBalance)
                  targetRows++;

            if (targetRows < minColumnItems - 1)
               continue;
            trustedTopPage = page;
            Column baseColumn = null;
            for (Iterator it2 = columns.iterator(); it2.hasNext();)
            {
               Column col = (Column) it2.next();
               // The && groups bind first. A description column is dropped only once a base exists
               // and it holds under 75% of the date count, a currency column is dropped under 10%,
               // and any column that does not span the row range is dropped.
               if (col.isDescription && baseColumn != null && col.items.size() < dateRows * 0.75 || col.isCurrency && col.items.size() < dateRows * 0.1 || !col.spansRange(rows, firstRow, lastRow))
                  continue;
               trustedColumns.add(col);
               if (col.isDescription)
               {
                  if (baseColumn != null)
                  {
                     // A second description column displaces the base only when the base has at
                     // most 2 items and the new one has at least 10 times as many. For example, a
                     // base of 2 items and a new column of 25 gives 25 >= 20, so the base is
                     // removed. Otherwise both stay trusted and the base is kept.
                     if (baseColumn.items.size() > 2 || col.items.size() < baseColumn.items.size() * 10)
                        continue;
                     trustedColumns.remove(baseColumn);
                  }
                  baseColumn = col;
               }
            }

            // Only the first qualifying date column on the first qualifying page is used, so later
            // pages are never searched for a reference.
            break pageSearch;
         }
      }

      if (trustedTopPage >= 0)
      {
         ArrayList trustedList = new ArrayList(trustedColumns);
         int checkPage = 0;
         int shiftedTopPage = -1;
         do
         {
            if (checkPage >= totalPages)
               break;
            // Skips the reference page, and also the old reference page after page 0 has taken
            // over that role.
            if (checkPage == trustedTopPage || checkPage == shiftedTopPage)
            {
               checkPage++;
            } else
            {
               firstRow = 99999;
               lastRow = -1;
               int checkedColumns = 0;
               ArrayList matchingColumns = new ArrayList();
               for (Iterator it2 = trustedList.iterator(); it2.hasNext();)
               {
                  Column tc = (Column) it2.next();
                  // NaN marks this trusted column as not yet paired on this page. Setting it
                  // before the type check below resets every trusted column, including description
                  // ones.
                  tc.cachedScore = (0.0F / 0.0F);
                  if (!tc.isCurrency && !tc.isDate)
                     continue;
                  for (Iterator it3 = columns.iterator(); it3.hasNext();)
                  {
                     Column c = (Column) it3.next();
                     // Columns of different date or currency kind, or dates with a different
                     // pattern, can never match. Currency columns compare right edges and dates
                     // compare left edges, measured in character widths. For example, right edges
                     // 412 and 405 with charWidth 5 give 1.4, which is below 10.
                     float w = c.isDate ^ tc.isDate || c.isCurrency ^ tc.isCurrency ? Float.MAX_VALUE : tc.isDate && !c.pattern.equals(tc.pattern) ? Float.MAX_VALUE : tc.isCurrency ? Math.abs(tc.right - c.right) / tc.charWidth : Math.abs(tc.left - c.left) / tc.charWidth;
                     if (w < snapTolerance)
                        matchingColumns.add(c);
                  }

               }

               // At least two nearby columns are needed to fix the row range on this page. With
               // fewer, lastRow stays -1 and the page is skipped.
               if (matchingColumns.size() >= 2)
               {
                  for (Iterator it2 = matchingColumns.iterator(); it2.hasNext();)
                  {
                     Column col = (Column) it2.next();
                     Iterator it3 = col.items.iterator();
                     do
                     {
                        if (!it3.hasNext())
                           break;
                        Row r = (Row) it3.next();
                        if (r.pageIndex == checkPage)
                        {
                           firstRow = Math.min(firstRow, rows.indexOf(r));
                           lastRow = Math.max(lastRow, rows.indexOf(r));
                           // Counts item hits across all matching columns rather than distinct
                           // columns, and a column listed twice counts twice. This total sets the
                           // density threshold below.
                           checkedColumns++;
                        }
                     } while (true);
                  }

               }
               if (lastRow < 0)
               {
                  checkPage++;
               } else
               {
                  ArrayList deltaList = new ArrayList();
                  Column swapColumns[] = new Column[trustedList.size()];
                  boolean hasPageOverlap = false;
                  boolean hasCurrency = false;
                  boolean hasDate = false;
                  float avgWidths = 0.0F;
                  float totalDelta = 0.0F;
                  ArrayList matches = new ArrayList();
                  Column trustedColumn;
                  for (Iterator it2 = columns.iterator(); it2.hasNext();)
                  {
                     trustedColumn = (Column) it2.next();
                     // Candidates must appear on this page, span the row range, and have
                     // transCount of at least a tenth of checkedColumns. For example, a
                     // checkedColumns of 40 needs a transCount of 4 or more.
                     if (trustedColumn.pages.contains(checkPage) && trustedColumn.spansRange(rows, firstRow, lastRow) && trustedColumn.transCount * 10 >= checkedColumns)
                     {
                        for (Iterator it3 = trustedList.iterator(); it3.hasNext();)
                        {
                           Column tc = (Column) it3.next();
                           // A trusted column already given cachedScore 0 has been paired, so each
                           // trusted column takes at most one partner per page.
                           if (!Float.isNaN(tc.cachedScore) || matches.contains(tc))
                              continue;
                           if (tc.equals(trustedColumn))
                           {
                              if (trustedColumn.isDescription)
                                 hasPageOverlap = true;
                              int pageOverlapCount = 0;
                              int trustedPageOverlapCount = 0;
                              for (Iterator it4 = trustedColumn.items.iterator(); it4.hasNext();)
                              {
                                 Row r = (Row) it4.next();
                                 if (r.pageIndex == checkPage)
                                    pageOverlapCount++;
                                 if (r.pageIndex == trustedTopPage)
                                    trustedPageOverlapCount++;
                              }

                              // The same column carrying rows on both pages is already aligned.
                              // Recording it in matches keeps it from being paired again on this
                              // page.
                              if (pageOverlapCount > 1 && trustedPageOverlapCount > 1)
                                 matches.add(trustedColumn);
                              break;
                           }
                           // A date column lying inside a trusted description column is not paired
                           // with anything further.
                           if (trustedColumn.isDate && tc.isDescription && tc.contains(trustedColumn))
                              break;
                           int matchOverlapCount = 0;
                           for (Iterator it4 = tc.items.iterator(); it4.hasNext();)
                           {
                              Row r = (Row) it4.next();
                              if (trustedColumn.items.contains(r))
                                 matchOverlapCount++;
                           }

                           // Sharing more than one row means both columns cover the same text, so
                           // it is not a displaced copy.
                           if (matchOverlapCount > 1)
                              continue;
                           if (tc.getType() != trustedColumn.getType())
                              continue;
                           // Description and reference columns are paired only while no
                           // description overlap or pairing has occurred on this page, which
                           // allows at most one such pair.
                           if (!(trustedColumn.isDate || trustedColumn.isCurrency || (trustedColumn.isDescription || trustedColumn.isRefno) && !hasPageOverlap))
                              continue;
                           // Uses the widest space width among the considered partners as the
                           // tolerance unit for comparing deltas.
                           avgWidths = Math.max(avgWidths, tc.spaceWidth);
                           if (trustedColumn.isDescription || trustedColumn.isDate || trustedColumn.isRefno)
                           {
                              // Once a description overlap exists, only one date pair is allowed
                              // on the page.
                              if (trustedColumn.isDate && (!trustedColumn.pattern.equals(tc.pattern) || hasPageOverlap && hasDate))
                                 continue;
                              if (trustedColumn.isDescription || trustedColumn.isRefno)
                                 hasPageOverlap = true;
                              float delta = tc.left - trustedColumn.left;
                              // The offset must be real but smaller than 10 character widths. With
                              // charWidth 6, only |delta| between 0.1 and 60 is recorded.
                              if (Math.abs(delta) >= snapTolerance * trustedColumn.charWidth || Math.abs(delta) <= 0.10000000000000001D)
                                 continue;
                              // The candidate keeps its own offset for a later per-column shift,
                              // and swapColumns records it at the trusted column's position.
                              trustedColumn.cachedScore = delta;
                              deltaList.add(delta);
                              swapColumns[trustedList.indexOf(tc)] = trustedColumn;
                              if (trustedColumn.isDate)
                                 hasDate = true;
                              tc.cachedScore = 0.0F;
                              break;
                           }
                           // Currency columns are paired on decimal-point position instead of
                           // their left edge.
                           float delta = tc.decimalX - trustedColumn.decimalX;
                           if (Math.abs(delta) >= snapTolerance * trustedColumn.charWidth || Math.abs(delta) <= 0.10000000000000001D)
                              continue;
                           trustedColumn.cachedScore = delta;
                           deltaList.add(delta);
                           swapColumns[trustedList.indexOf(tc)] = trustedColumn;
                           if (trustedColumn.isCurrency)
                              hasCurrency = true;
                           tc.cachedScore = 0.0F;
                           break;
                        }

                     }
                  }
                  
                  if (deltaList.size() > 0)
                  {
                     reportLog.localize((new StringBuilder("Deltas on page ")).append(checkPage).append(": ").toString());
                     for (Iterator it2 = deltaList.iterator(); it2.hasNext(); reportLog.localize((new StringBuilder(String.valueOf(PageTextAnalyzer.oneDecimalFormat.format(((Float)it2.next()).floatValue())))).append("  ").toString()));
                     reportLog.translate(" ");
                     boolean sameDirection = true;
                  
                     // The three checks below each compare against the first delta. With avgWidths
                     // 1 and deltas 4.0, 4.5 and 3.8, all are the same sign and within 1.6 of 4.0,
                     // so all three flags stay true.
                     float comparisonDelta = ((Float)deltaList.get(0)).floatValue();
                     Iterator it2 = deltaList.iterator();
                     boolean pushedEverything;
                     do
                     {
                        if (!it2.hasNext())
                           break;
                        Float d = (Float)it2.next();
                        // A negative product means opposite signs. A zero delta cannot occur
                        // because deltas at or below 0.1 were filtered out.
                        if (comparisonDelta * d.floatValue() < 0.0F)
                        {
                           sameDirection = false;
                           break;
                        }
                     } while (true);
                     
                     pushedEverything = true;
                     Iterator it3 = deltaList.iterator();
                     do
                     {
                        if (!it3.hasNext())
                           break;
                        Float d = (Float)it3.next();
                        if (Math.abs(d.floatValue() - comparisonDelta) <= avgWidths * 3.5D)
                           continue;
                        pushedEverything = false;
                        break;
                     } while (true);
                     
                     boolean verySimilarDeltas = true;
                     Iterator it4 = deltaList.iterator();
                     do
                     {
                        if (!it4.hasNext())
                           break;
                        Float d = (Float)it4.next();
                        if (Math.abs(d.floatValue() - comparisonDelta) <= avgWidths * 1.6000000000000001D)
                           continue;
                        verySimilarDeltas = false;
                        break;
                     } while (true);
                     
                     float averageDelta = 0.0F;
                     
                     for (Iterator it5 = deltaList.iterator(); it5.hasNext(); totalDelta += ((Float)it5.next()).floatValue());
                     averageDelta = totalDelta / (float)deltaList.size();
             
                     // Only shift when all deltas point the same way and stay close together
                     if (sameDirection && pushedEverything)
                     {
                        // A whole-page shift needs three or more near-equal deltas, or both a date
                        // and a currency pair. In the example above, the page moves by the mean,
                        // 4.1.
                        if (verySimilarDeltas && deltaList.size() >= 3 || hasDate && hasCurrency)
                        {
                           // The first page is shifted against the trusted page instead, which then becomes the reference
                           if (checkPage == 0)
                           {
                              trustedList = new ArrayList();
                              for (int i = 0; i < swapColumns.length; i++)
                                 if (swapColumns[i] != null)
                                    trustedList.add(swapColumns[i]);
                              // For page 0 the trusted page is moved onto page 0 instead, so the
                              // delta is negated. With a trusted left of 100 and a page-0 left of
                              // 96 the delta is 4, and the trusted page moves by -4. Page 0
                              // becomes the reference, and scanning resumes at page 1, skipping
                              // the old trusted page.
                              shiftedTopPage = trustedTopPage;
                              trustedTopPage = 0;
                              averageDelta = -averageDelta;
                           }
                           // After the swap for page 0, shiftedTopPage holds the former reference
                           // page, so that page is the one moved.
                           int shiftPage = checkPage == 0 ? shiftedTopPage : checkPage;
                           reportLog.translate((new StringBuilder("Shifting page ")).append(shiftPage).append(" by ").append(averageDelta).toString());
                           result = true;
                           // Every row on the chosen page moves by the same amount, whichever
                           // columns produced the deltas.
                           for (Iterator it5 = rows.iterator(); it5.hasNext();)
                           {
                              Row r = (Row)it5.next();
                              if (r.pageIndex == shiftPage)
                                 r.shiftBy(averageDelta);
                           }

                        } else
                        if (hasDate || hasCurrency)
                        {
                           // Starts at -1 so that when every trusted column found a partner, the
                           // partial shift below is skipped.
                           int largestSingles = -1;
                           ArrayList combinedCounts = new ArrayList();
                           for (int i = 0; i < trustedList.size(); i++)
                               if (swapColumns[i] != null)
                                   combinedCounts.add(Integer.valueOf(swapColumns[i].items.size() + ((Column)trustedList.get(i)).items.size()));
                               else
                                   largestSingles = Math.max(largestSingles, ((Column)trustedList.get(i)).items.size());

                           if (largestSingles > 0)
                           {
                              // Every matched pair must hold at least as many items as the largest unmatched column
                              boolean weirdness = true;
                              for (Iterator it5 = combinedCounts.iterator(); it5.hasNext();)
                              {
                                 Integer is = (Integer)it5.next();
                                 if (is.intValue() < largestSingles)
                                 {
                                    weirdness = false;
                                    break;
                                 }
                              }

                              // If any pair is smaller than the largest unmatched trusted column,
                              // nothing on the page moves.
                              if (weirdness)
                              {
                                 reportLog.translate((new StringBuilder("Shifting some columns on page ")).append(checkPage).append(" by ").append(verySimilarDeltas ? String.valueOf(averageDelta) :"unequal amounts").toString());
                                 result = true;
                                 for (Iterator it5 = rows.iterator(); it5.hasNext();)
                                 {
                                    Row r = (Row)it5.next();
                                    if (r.pageIndex == checkPage)
                                    {
                                       Iterator it6 = r.cells.iterator();
                                       do
                                       {
                                          if (!it6.hasNext())
                                             break;
                                          TextCell c = (TextCell)it6.next();
                                          Column aswapColumns[] = swapColumns;
                                          int i1 = aswapColumns.length;
                                          for (int j1 = 0; j1 < i1; j1++)
                                          {
                                             Column swapColumn = aswapColumns[j1];
                                             // A cell moves when a paired column accepts it. It
                                             // moves by the shared average when the deltas were
                                             // near-equal, otherwise by that column's own offset
                                             // stored in cachedScore.
                                             if (swapColumn != null && swapColumn.accepts(c, false))
                                                c.shiftX(verySimilarDeltas ? averageDelta : swapColumn.cachedScore);
                                          }

                                       } while (true);
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
                  // Advances after every analysed page, whether or not anything was shifted.
                  checkPage++;
               }
            }
         } while (true);
      }
      // Remains false when no reference page was found or no page met the shift conditions.
      return result;
   }


}
