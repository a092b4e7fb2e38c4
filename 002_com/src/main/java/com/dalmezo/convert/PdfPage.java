/*
 * Collects the rows of one page of a PDF statement and derives the page's horizontal extent and
 * its printed page label. includeItem or addRow track the leftmost- and rightmost-reaching rows,
 * while addItem stores rows in an ordered set. setBounds records the limits, builds line
 * statistics and runs resolvePageLabel. computeRowRange or assign later turns the first and last
 * rows into indexes in a line list.
 */
package com.dalmezo.convert;

import com.dalmezo.util.ImportUtils;
import com.dalmezo.util.Statistics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

final class PdfPage {
	float 		maxX,			// max right edge of any item
			minX,
			minY;

	/**
	 * Raw TreeSet ordered by Row's natural ordering, so rows must be Comparable; this order drives
	 * the page label scan.
	 */
	TreeSet items;
	Row firstItem,
			lastItem;
	private Row headerItem;

	int pageNumber,
			startPage,
			blockCount;
	private int firstRowIndex,
			lastRowIndex;
	int	    left,
		    right,
		    columnCount,
			pageLabel;				// -1 for unknown

	Statistics lineStats;
	private int page;

	private PageTextAnalyzer owner;
	int wordCount;				// words classified on this page

	public PdfPage( PageTextAnalyzer owner, int pageNum) {
		this.owner = owner;
		minX = Float.MAX_VALUE;
		minY = Float.MAX_VALUE;
		items = new TreeSet();
		startPage = pageNum;
		pageNumber = pageNum;
	}

	public final void includeItem( Row row) {
		if (firstItem == null  ||  row.minX < firstItem.minX)
			firstItem = row;
		if (lastItem == null  ||  row.maxX > lastItem.maxX)
			lastItem = row;

		minY = Math.min( minY, row.minLeft);
	}
	public final void computeRowRange( ArrayList lines) {
		if (firstItem == null  ||  lastItem==null) {
			return;
		}
		firstRowIndex = lines.indexOf(firstItem);
		lastRowIndex = lines.indexOf(lastItem);
	}

	public final void setBounds( int left, int right, ArrayList lines) {
		this.right = right;
		this.left = left;

		if (lines.size() >= 3) {
			lineStats = new Statistics(lines);
		}
		resolvePageLabel();
	}

	public final void addItem( Row row) {
		items.add( row);
	}

	public final void resolvePageLabel( ) {
		int maxCount = 0;
		Row previousRow = null;

		for (Iterator iter = items.iterator(); iter. hasNext(); ) {
			Row row = (Row) iter.next();

			if (pageLabel == 0) {			// check if this is page number
				String match = null;

				// maxX modulo PAGE_OFFSET gives the row's x position within its own page.
				if (!row.hasCurrency
						&& row.maxX % PageTextAnalyzer.PAGE_OFFSET > 12.0
						&& !owner.bankPatterns.continuedPattern.matcher( row.dataText).find()) {
								// page number must be slightly right aligned (so not a sequence number on left)
					if (( owner.currentMatcher = owner.bankPatterns.pageNumberPattern.matcher( row.dataText)).find()) {
						match = owner.currentMatcher.group( "page");
					}
				}
				if (match != null) {
					headerItem = row;
					page = ImportUtils.parseAmount(match);
					// further down the page only a page 1 label is taken
					if (maxCount <= 6  ||  page == 1 && maxCount < 15) {
						pageLabel = page;
					}
					row.isMerged = true;
				}
				maxCount++;
			}
			maxX = Math.max(maxX, row.maxRight);
			minX = Math.min(minX, row.minLeft);
			row.maxCellSize = previousRow != null ? row.maxX - previousRow.maxX : (float) 50.0; // ad hoc 2d row margin
			previousRow = row;
		}
		// Fallback: the last match is accepted when its row lies past x 500 within the page and
		// within four row gaps of the last row, e.g. a gap of 20 allows up to 80.
		if (pageLabel == 0  &&  headerItem != null
				&& headerItem.maxX % PageTextAnalyzer.PAGE_OFFSET > 500 && ((Row)items.last()).maxX - headerItem.maxX < headerItem.maxCellSize*4) {
			pageLabel = page;
		}
		if (pageLabel == 0) {
			// Zero means unresolved during the scan; -1 marks that no label was found.
			pageLabel = -1;
		}
        owner.textSink.translate("Ended " + toString());
	}

	public final float getMidX() {
		return (maxX - minX)/2 + minX;
	}

	public final float getWidth() {
		return maxX - minX;
	}

	public final void setPageNumber(int newNumber) {
		for (Iterator iter = items.iterator(); iter. hasNext(); ) {
			Row row = (Row) iter.next();

			// Each row is moved by whole page offsets, e.g. renumbering page 2 as 5 adds three
			// times PAGE_OFFSET.
			row.moveBy(PageTextAnalyzer.PAGE_OFFSET*(newNumber - pageNumber));
		}
		pageNumber = newNumber;
	}

    @Override
    public final String toString() {
		return "Page " + pageNumber + "(p" + pageLabel  + ")" +
				", width: " + (PageTextAnalyzer.oneDecimalFormat.format (maxX)) +
				",  row indexes: " + firstRowIndex + ", " + lastRowIndex;
	}

	// other names used by the statement column finder
	public final void addRow( Row row) {
		includeItem(row);
	}

	public final void assign( ArrayList lines) {
		computeRowRange(lines);
	}
}
