/*
 * Finds entries whose date and amount cells sit on rows below their payee text and moves those
 * cells up onto the payee row. alignRows first samples the maxX step between neighbouring rows
 * near dates and amounts, buckets the steps into GapGroups and picks two dominant spacings,
 * intraday and interday. If their sizes and counts fit a layout with split entries, it derives a
 * boundary step between them and, for each qualifying anchor row, pulls date and currency cells
 * from up to four rows below into it. Rows are changed in place and the same list is returned on
 * every path.
 */
package com.dalmezo.convert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

public final class RowAligner {
  /**
   * Rows a currency row may follow a date row, and a sampled row may follow both, and still count
   * as one entry.
   */
  private static int tolerance = 4;
  /** An anchor row (a payee line whose date and amount sit on the rows below) is shorter than this; longer rows are prose. */
  private static final int MAX_ANCHOR_WORDS = 15;

  /**
   * gapSamples holds every rounded step and distinctGaps each value once; both persist on the
   * instance, so a second call also counts the first call's samples.
   */
  private ArrayList gapSamples = new ArrayList();
  private TreeSet distinctGaps = new TreeSet();

  final ArrayList alignRows(BaseParser parser, ColumnFinder columnFinder, ArrayList rows, float fontSize, TreeSet columns, ArrayList dateColumns, ArrayList currencyColumns)
  {
    int lastDateRow = -tolerance; int lastCurrencyRow = -tolerance;
    int rowIndex = 0; int currencyRowCount = 0; int lastPage = -1;
    int pageCount = 0;
    Column descriptionColumn = null;
    // The description column is the one with the most items, ties going to the wider one.
    for (Column column : (TreeSet<Column>) columns) {
      if ((column.isDescription) &&
        ((descriptionColumn == null) || (column.items
        .size() > descriptionColumn.items
        .size()) || ((column.items
        .size() == descriptionColumn.items
        .size()) && (column.right -
        column.left > descriptionColumn.right -
        descriptionColumn.left)))) {
        descriptionColumn = column;
      }
    }
    Row previousRow = null;
    for (Row row : (ArrayList<Row>) rows) {
      // Only rows within 10% of the body font size are sampled, e.g. above 9 and below 11 for
      // fontSize 10; rowIndex still advances for other rows.
      if ((row.maxFontSize > fontSize * 0.9) &&
        (row.maxFontSize < fontSize * 1.1)) {
        // The first row or a jump of more than four font sizes resets both trackers, so rows
        // across the jump are not paired.
        if ((previousRow == null) || (row.maxX - previousRow.maxX > 4.0F * fontSize))
        {
          lastDateRow = lastCurrencyRow = -tolerance;
        }
        if (row.hasDate) {
          dateSearch:
          for (Column column : (ArrayList<Column>) dateColumns) {
            for (TextCell cell : (TreeSet<TextCell>) row.cells) {
              if ((cell.hasDate) && (column.fitsWithin(cell, 1))) {
                lastDateRow = rowIndex;
                break dateSearch;
              }
            }
          }
        }
        // Currency counts only within tolerance rows after a date; currencyRowCount later scales
        // the frequency thresholds.
        if ((row.hasCurrency) &&
          (rowIndex - lastDateRow <= tolerance)) {
          currencySearch:
          for (Column column : (ArrayList<Column>) currencyColumns) {
            for (TextCell cell : (TreeSet<TextCell>) row.cells) {
              if ((cell.hasCurrency) && (column.fitsWithin(cell, 1))) {
                lastCurrencyRow = rowIndex;
                currencyRowCount++;
                break currencySearch;
              }
            }
          }
        }
        // A step is sampled only while a date and a currency were both seen within tolerance rows
        // and some cell mostly overlaps a cell of the previous row.
        if ((previousRow != null) &&
          (rowIndex - lastDateRow <= tolerance) &&
          (rowIndex - lastCurrencyRow <= tolerance)) {
          overlapSearch:
          for (TextCell cell : (TreeSet<TextCell>) row.cells) {
            for (TextCell previousCell : (TreeSet<TextCell>) previousRow.cells) {
              if (cell.mostlyOverlaps(previousCell, false)) {
                // pageCount counts the pages that supplied samples and is added to
                // interday.frequency in the layout test below.
                if (lastPage != row.pageIndex) {
                  pageCount++;
                }
                lastPage = row.pageIndex;
                float gap = row.maxX - previousRow.maxX;
                // Steps of 0.85 font sizes or less leave previousRow unchanged, so the next step
                // is measured from the same row; steps of 10 font sizes or more move it without a
                // sample. Step 12.34 is stored as 123.
                if (gap > fontSize * 0.85) {
                  if (gap < 10.0F * fontSize) {
                    int rounded = Math.round(gap * 10.0F);
                    gapSamples.add(Integer.valueOf(rounded));
                    distinctGaps.add(rounded);
                  }
                  previousRow = row;
                }
                break overlapSearch;
              }
            }
          }
        } else {
          previousRow = row;
        }
      }
      rowIndex++;
    }
    ArrayList groups = new ArrayList();
    for (Integer gap : (TreeSet<Integer>) distinctGaps) {
      int frequency = Collections.frequency(gapSamples, gap);
      groups.add(new GapGroup(this, gap.intValue(), frequency));
    }
    // Descending frequency, so each merge below starts from the most common remaining spacing.
    Collections.sort(groups);
    ArrayList remaining = (ArrayList) groups.clone();
    ArrayList merged = new ArrayList();
    while (remaining.size() > 0) {
      GapGroup first = (GapGroup) remaining.get(0);
      GapGroup group = new GapGroup(this, first.spacing, first.frequency);
      merged.add(group);
      remaining.remove(0);
      int weightedSum = group.spacing * group.frequency;
      // A bucket absorbs spacings strictly between low and high: spacing 120 gives low 96 and high
      // 144, taking 97 to 143.
      int low = (int) (group.spacing * 0.8);
      int high = (int) (group.spacing * 1.2 + 0.5);
      for (Iterator iterator = remaining.iterator(); iterator.hasNext(); ) {
        GapGroup other = (GapGroup) iterator.next();
        if ((other.spacing > low) && (other.spacing < high)) {
          group.frequency += other.frequency;
          weightedSum += other.spacing * other.frequency;
          iterator.remove();
        }
      }
      // Rounded weighted mean: 120 seen 10 times and 130 seen 5 times give (1200 + 650) / 15 =
      // 123.3, stored as 123.
      group.spacing = ((int) (1.0 * weightedSum / group.frequency + 0.5));
    }
    TreeSet candidates = new TreeSet(gapOrder);
    for (GapGroup group : (ArrayList<GapGroup>) merged) {
      // With up to ten currency rows a bucket needs two samples; with more it needs over a tenth
      // of them, e.g. more than 5 for 50 rows.
      if (((currencyRowCount <= 10) && (group.frequency > 1)) || ((currencyRowCount > 10) && (group.frequency > currencyRowCount / 10))) {
        candidates.add(group);
      }
    }
    // If one bucket qualified and the most frequent bucket is wider than the second, the second is
    // added so that two spacings exist.
    if ((candidates.size() == 1) && (merged.size() >= 2) && (((GapGroup) merged.get(0)).spacing > ((GapGroup) merged.get(1)).spacing)) {
      candidates.add((GapGroup) merged.get(1));
    }
    GapGroup intraday = null;
    GapGroup interday = null;
    GapGroup largeGaps = new GapGroup(this, 0, 0);
    if (candidates.size() >= 2) {
      intraday = (GapGroup) candidates.first();
      interday = (GapGroup) candidates.higher(candidates.first());
      for (GapGroup group : (ArrayList<GapGroup>) merged) {
        // largeGaps totals the buckets at least 10% wider than interday, e.g. 264 or more for
        // interday 240.
        if ((float) group.spacing / interday.spacing >= 1.1F) {
          largeGaps.frequency += group.frequency;
        }
      }
    }
    if ((interday != null) && (intraday != null)) {
      parser.translate(new StringBuilder().append("Intrady ").append(intraday.describe(fontSize)).append(",  Interdy ").append(interday.describe(fontSize)).append(",  gaps ").append(largeGaps.frequency).append(" on ").append(currencyRowCount).append(" currency rows").toString());

      // Layout test: interday above 1.5 font sizes, intraday below, interday samples under 1.5 per
      // currency row, large gaps under half the currency rows, and interday samples plus pages, or
      // plus up to six large gaps, covering all or 90% of the currency rows.
      if ((interday.toRatio(fontSize) > 1.5D) && (intraday.toRatio(fontSize) < 1.5D) &&
        (interday.frequency < 1.5D * currencyRowCount) && (largeGaps.frequency < currencyRowCount * 0.5D) && (
        (interday.frequency + pageCount >= currencyRowCount) || (interday.frequency + Math.min(largeGaps.frequency, 6) + pageCount >= currencyRowCount * 0.9)))
      {
        // Row gaps below this boundary are treated as lines of the same entry
        double boundary = (intraday.spacing + interday.spacing) / 20.0D;
        // Spacing is in tenths, so this asks for a difference over 0.9 font sizes; the boundary
        // then sits 40% of the way from intraday. With fontSize 10, 120 and 200 give 16.0, while
        // 120 and 240 give (360 + 480) / 50 = 16.8.
        if (interday.spacing - intraday.spacing > 9.0F * fontSize)
          boundary = (intraday.spacing * 3 + interday.spacing * 2) / 50.0D;
        parser.translate(new StringBuilder().append("Have cells that may need to be aligned.  Intra/Inter boundary is ").append(PageTextAnalyzer.oneDecimalFormat.format(boundary)).append(", Descr xmin ").append(descriptionColumn == null ? " none" : PageTextAnalyzer.oneDecimalFormat.format(descriptionColumn.left)).toString());
        Row priorRow = null;
        int priorPage = 0; int index = 0;
        for (Row row : (ArrayList<Row>) rows) {
          // An anchor is on the same page as the row before it, has fewer than MAX_ANCHOR_WORDS
          // words and starts more than boundary below it.
          boolean candidate = (priorPage == row.pageIndex) && (priorRow != null) && (row.wordCount < MAX_ANCHOR_WORDS) && (row.maxX - priorRow.maxX > boundary);
          if (candidate) {
            for (TextCell cell : (TreeSet<TextCell>) row.cells) {
              // In a description row, any cell lying in a date or currency column disqualifies the
              // row.
              if (row.hasDescription) {
                for (Column column : (ArrayList<Column>) dateColumns) {
                  if (column.fitsWithin(cell, -1)) {
                    candidate = false;
                  }
                }
                if (candidate) {
                  for (Column column : (ArrayList<Column>) currencyColumns) {
                    if (column.fitsWithin(cell, -1)) {
                      candidate = false;
                    }
                  }
                }
              }
            }
            if (candidate) {
              // The pivot must be no more than one character width right of the description column
              // and not left of the first date column; dateColumns must be non-empty for any row
              // that gets this far.
              float pivotLeft = row.getPivotLeft();
              if (((descriptionColumn != null) && (pivotLeft - descriptionColumn.left > row.avgCharWidth)) ||
                (pivotLeft < ((Column) dateColumns.get(0)).left)) {
                candidate = false;
              }
            }
          }
          if (candidate) {
            Row referenceRow = row;
            boolean aligned = false;
            boolean hasCurrency = row.hasCurrency;
            boolean hasDate = row.hasDate;
            // Each step is measured from the row examined just before, not from the anchor.
            for (int offset = 1; (offset < 5) && (index + offset < rows.size()); offset++)
            {
              Row nextRow = (Row) rows.get(index + offset);
              float minDelta = nextRow.minX - referenceRow.minX;
              float maxDelta = nextRow.maxX - referenceRow.maxX;
              float delta = Math.min(nextRow.minX - referenceRow.minX, nextRow.maxX - referenceRow.maxX);
              if (Math.abs(minDelta - maxDelta) > 2.0D)
                parser.translate(new StringBuilder().append("Deltas are different by ").append(Math.abs(minDelta - maxDelta)).append(" at ").append(nextRow.toString()).toString());
              // Stop at a step of boundary or more, or when the column finder classifies either
              // row and the next row is 0.75 font sizes or more below the anchor.
              if ((delta >= boundary) ||
                ((columnFinder.classifyRow(row) || columnFinder.classifyRow(nextRow)) &&
                (nextRow.maxX - row.maxX >= fontSize * 0.75F)))
                break;
              boolean movedInRow = false; boolean movedCurrency = false; boolean movedDate = false;
              for (Iterator iterator = nextRow.cells.iterator(); iterator.hasNext(); ) {
                TextCell cell = (TextCell) iterator.next();
                // A cell stays when no date or currency is involved at all, when the anchor
                // already has its kind and nothing moved from this row yet, or when a plain cell
                // lies more than boundary below the anchor.
                if ((!row.hasCurrency && !row.hasDate && !nextRow.hasCurrency && !nextRow.hasDate) ||
                  (!movedInRow && ((hasCurrency && cell.isCurrency) || (hasDate && cell.isDate))) ||
                  (!cell.hasCurrency && !cell.hasDate && nextRow.maxX - row.maxX > boundary)) {
                  continue;
                }
                boolean overlaps = false;
                for (TextCell rowCell : (TreeSet<TextCell>) row.cells) {
                  if (cell.overlapsWith(rowCell)) {
                    overlaps = true;
                    break;
                  }
                }
                // Only cells overlapping no anchor cell move, shifted by the anchor's maxX minus
                // their maxEnd so the two line up.
                if (!overlaps) {
                  parser.localize(new StringBuilder().append("Aligning ").append(cell.text).append(" to row ").append(row.toString()).toString());
                  row.hasFooter = false;
                  iterator.remove();
                  cell.shiftBounds(row.maxX - cell.maxEnd);
                  row.addCell(cell);
                  aligned = true;
                  movedInRow = true;
                  if (cell.isCurrency) movedCurrency = true;
                  if (cell.isDate) movedDate = true;
                }
              }
              // The donor row's bounds are recomputed only when it lost cells.
              if (movedInRow) {
                nextRow.refreshBounds();
              }
              referenceRow = nextRow;
              // Kinds moved in join the anchor's flags, so later rows add no second date or amount
              // unless a cell from that same row already moved.
              hasCurrency |= movedCurrency;
              hasDate |= movedDate;
            }

            if (aligned)
              row.refresh();
          }
          priorRow = row;
          index++;
          priorPage = row.pageIndex;
        }
        return rows;
      }
      // When the layout test fails, buckets seen more than once are logged and the rows come back
      // unchanged.
      for (GapGroup group : (ArrayList<GapGroup>) merged) {
        if (group.frequency > 1)
          parser.translate(new StringBuilder().append("DY group ").append(group.describe(fontSize)).toString());
      }
      return rows;
    }
    return rows;
  }

   private static final Comparator gapOrder = new ByGapComparator();
   static final Comparator rowOrder = new ByFrequencyComparator();

}
