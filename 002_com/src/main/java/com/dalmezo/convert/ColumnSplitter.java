package com.dalmezo.convert;

import com.dalmezo.util.Statistics;
import com.dalmezo.util.StatusListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Pattern;

// Compute the horizontal ranges ("column splits") in the rows container.
// Two-up pages have a date, description and currency on the left side, and a second date, description, currency on the right side


public final class ColumnSplitter{
	private float pageEdge;					// if a word spans this edge it's a single column page, not two up
	private float minColumnGap;				// if space between rows is less than this, may be the same table.
	private TreeSet sortedRows;
	private boolean changed = false;		// was anything split?
	
	private BaseParser logger;
	private PdfStatementParser template;

	private ArrayList leftSplits;
	private ArrayList rightSplits;
	
	/**
	 * Only page 0 fills the pending range, when its right side has definitions but its left side
	 * has two or fewer. It is split with page 1's offsets once page 1 splits.
	 */
	private Row pendingStart;				// range on the first page, split once the second page is split
	private Row pendingEnd;
	private ArrayList pageRegions;
	private int pageCount;
	private StatusListener document;
	
	public ColumnSplitter(StatusListener listener, BaseParser 	log, PdfStatementParser tmpl, ArrayList pageList, 
			float maxLeftDelta, float maxRightDelta) {
		
		logger = log;	
		template = tmpl; 		// used for max Column Delta and other info
		minColumnGap = maxLeftDelta;			// if gap is less than this, may be the same table
		pageRegions = pageList;	
		document = listener;
				
		// Rows closer than this gap may belong to one table. When the right delta is wider it is
		// widened by half, e.g. left 10 and right 12 give a gap of 18.
		if (maxLeftDelta < maxRightDelta){		// right delta is wider, use it with some margin
			minColumnGap = maxRightDelta * 1.5f ;
		}

	}

	// Scan the current rows and split two-up tables into single column rows.
	// Returns the re-sorted rows if anything was split, else null
	public final ArrayList splitColumns(ArrayList rows, TreeSet tabs){
		Column[] dateTab = new Column[2], recDateTab2 = new Column[2], descTab = new Column[2], curTab = new Column[2], curTab2 = new Column[2];
		float prevMaxX = 0.0f;				// maxX for the previous row

		ArrayList tableSets = null;
		
		// Rows that compare equal collapse into one entry here. applySplit walks this set, not
		// rows.
		sortedRows = new TreeSet(rows);		// sort by Y-pos, then X
		pageCount = pageRegions.size();
		// With no pages there is no center to measure against, so nothing is split.
		if (pageCount <= 0){
			return null;
		}
		
		pageEdge = ((PdfPage)pageRegions.get(0)).getMidX();			// get center of page

		Pattern preferredPattern = template.preferredDatePattern();	// pattern used most often on this sheet

		// find the first date column near or right of the center
		TreeSet sortedTabs = tabs;
		Column nextTab;
		Iterator it;
		
		for (it = sortedTabs.iterator(); it.hasNext(); ) {		// use tailSet?
			nextTab = (Column) it.next();
			// The right-hand table starts at the first date column whose left edge is at most four
			// character widths left of center. For example, center 306 and width 5 accept a left
			// edge above 286.
			if (nextTab.isDate && nextTab.left > pageEdge - 4.0f * nextTab.charWidth){
				tableSets = new ArrayList();
				// Both sets are views of tabs. The exclusive head and inclusive tail put this date
				// column in the right set.
				tableSets.add(sortedTabs.headSet(nextTab, false));		// not inclusive
				tableSets.add(sortedTabs.tailSet(nextTab, true));		// inclusive
				break;
			}
		}

		// checking step2, do we have two set of columns
		boolean gotFullSets = (tableSets != null && tableSets.size() == 2);
		if (gotFullSets){
			SortedSet ss0, ss1;
			ss0 = (SortedSet)tableSets.get(0);
			ss1 = (SortedSet)tableSets.get(1);
			// Fewer than three columns on a side cannot hold date, description and amount, so the
			// page is treated as single column.
			gotFullSets = (ss0.size() >= 3 && ss1.size() >= 3);			// must have date, amount, desc in each set
		}

		if (!gotFullSets){
			return null;		// not a two-up layout
		}

		// have 2 tab sets.  Now get the rows for each
		for (int tabSets = 0; tabSets < 2; tabSets++){
			Column col;
			SortedSet ss = (SortedSet)tableSets.get(tabSets);
			for (it = ss.iterator(); it.hasNext(); ) {
				col = (Column) it.next();
				if (col.isDate){
					// A date column replaces the chosen one when none is chosen yet, when it
					// overlaps it and has more items, or when it has more than 8 items against 5
					// or fewer.
					if (dateTab[tabSets] == null || 
						( col.overlapsColumn(dateTab[tabSets]) && col.items.size() > dateTab[tabSets].items.size()) || 
						( dateTab[tabSets].items.size() <= 5 && col.items.size() > 8)){
						dateTab[tabSets] = col;
					}
					else if (recDateTab2[tabSets] == null){
						// A date 2 to 10 character widths right of the main date counts as a
						// second date column. Later non-date columns must then lie right of it
						// too.
						if (col.left > dateTab[tabSets].right + 2.0f * dateTab[tabSets].charWidth &&
							col.left < dateTab[tabSets].right + 10.0f * dateTab[tabSets].charWidth){
							recDateTab2[tabSets] = col;		// maybe a second record date
						}
					}
				}
				else {
					// other columns must be to the right of at least one date
					if (dateTab[tabSets] != null && 
						col.left > dateTab[tabSets].right - col.charWidth &&
						(recDateTab2[tabSets] == null || col.left > recDateTab2[tabSets].right - col.charWidth)){
						
						if (col.isDescription && (descTab[tabSets] == null || col.items.size() > descTab[tabSets].items.size())){
							descTab[tabSets] = col;
						}
						else if (col.isCurrency){
							// is Left or Right the current or available columns?
							if (curTab[tabSets] == null || col.items.size() > curTab[tabSets].items.size()){
								// The displaced best currency column becomes the runner-up, so the
								// two most populated are kept.
								curTab2[tabSets] =  curTab[tabSets];	// preserve in case needed
								curTab[tabSets] = col;		
							}
							else if (curTab2[tabSets] == null || col.items.size() > curTab2[tabSets].items.size()){
								curTab2[tabSets] = col;
							}
						}
					}	
				}
			}
			// check that the currencies are in line
			if (curTab[tabSets] != null && curTab2[tabSets] != null && 
				descTab[tabSets] != null && curTab2[tabSets].items.size() > 5 && 
				( curTab2[tabSets].left < curTab[tabSets].left && 
				  curTab[tabSets].left > descTab[tabSets].left + 15.0f * descTab[tabSets].charWidth &&
				  curTab[tabSets].left > descTab[tabSets].left + 15.0f * descTab[tabSets].charWidth)){
				// The runner-up replaces the main currency column when it has more than 5 items,
				// lies left of it, and the main one starts more than 15 description character
				// widths right of the description start.
				curTab[tabSets] = curTab2[tabSets];
			 }
		}	// loop thru tab sets

		boolean sameTabs = false;
		// do we have left and right date?  If so, is there a precise offset
		if (dateTab[0] != null && dateTab[1] != null && descTab[0] != null && descTab[1] != null && curTab[0] != null && curTab[1] != null ){
			ArrayList tabDeltas = new ArrayList();
			// These are the left-to-right offsets of the date, description and currency columns.
			// Offsets of 280, 282 and 279 give a deviation near 1, under the limit of 20 that sets
			// sameTabs.
			tabDeltas.add(new Double(dateTab[1].left - dateTab[0].left));
			tabDeltas.add(new Double(descTab[1].left - descTab[0].left));
			tabDeltas.add(new Double(curTab[1].left - curTab[0].left));
			Statistics deltaStats = new Statistics(tabDeltas);
			logger.translate("Split column test StdDev's is: " + deltaStats.standardDeviation());	// 0 means always same distance apart
			sameTabs = (deltaStats.standardDeviation() < 20.0);
		}
		
		// look for all rows with all fields
		for (int pageNum = 0; pageNum < pageCount; pageNum++){
			if (pageNum < pageCount){			// make sure there's a list entry for this item.
				// Each page is measured against its own center.
				pageEdge = ((PdfPage)pageRegions.get(pageNum)).getMidX();			// get center of page
			}

			// Definitions are collected per page. splitPageRange also clears them after each
			// region.
			leftSplits = new ArrayList();
			rightSplits = new ArrayList();

			boolean nextRow = false;		// found end of table
			Row row = null;
			Row start = null, end = null;

			// scan for tables
			for (it = sortedRows.iterator(); it.hasNext() && !nextRow; ) {		// use tailSet?
				row = (Row) it.next();
				float maxDelta = row.avgCharWidth * 8;
			
				if (row.pageIndex > pageNum && end == null){
					end = row;			// start measuring next set of rows on next page
					nextRow = true;
				}

				if (row.pageIndex == pageNum){
					// if sufficient white space, begin/end a table.
					if (start != null && ( end == null && row.minX - prevMaxX >= minColumnGap ||
							(row.cells.size() == 1 && 
									( (row.minLeft + 2f * row.avgCharWidth < pageEdge && row.maxRight - 2f * row.avgCharWidth > pageEdge ) ||
									row.maxRight < 100.0)))){
						// A region closes when there is a gap of at least minColumnGap from the
						// previous row's maxX while no end is set. It also closes on a single-cell
						// row that crosses the center by more than two character widths on each
						// side, or that ends left of x 100. Adding the split count keeps pageNum
						// in step with pageRegions, which gains one entry per split.
						pageNum += splitPageRange(rows, pageNum, start, row);
						end = start = null;
					}
					
					// Updated after the gap test, so the next row is measured against this one.
					prevMaxX = row.maxX;
					
					if (start != null){
						// determine end of vertically split table region
						// check both sides of the page center for centered fields
						Iterator es = row.cells.iterator();
						TextCell ww;
						while (es.hasNext()){
							ww = (TextCell)es.next();
							// A cell crossing the center by more than maxDelta on both sides spans
							// the page and ends the region. With an average width of 5, maxDelta
							// is 40.
							if (ww.left < pageEdge - maxDelta && ww.right > pageEdge + maxDelta){
								end = row;
							}
						}
					}
					
					// is it a transaction row?
					if (end == null && row.hasDate && row.hasDescription &&
							(row.hasCurrency || sameTabs)){		// consistent columns dates
						Float dateMinLeft = null, dateMinRight = null, prevDateLeft = null, prevDateRight = null;
						Float descMinLeft = null, descMinRight = null, descMaxLeft = null, descMaxRight = null; 
						Float ccMaxLeft = null, ccMaxRight = null;
						TextCell ww, last = null, word1 = null, word2 = null;
						Iterator es = row.cells.iterator();

						while (es.hasNext()){
							ww = (TextCell)es.next();
							// Dates in any other format are ignored for the layout.
							if (ww.isDate && ww.pattern.equals(preferredPattern)){		// MUST match most common date
									
								// check for date immediately following a date on the left side
								// text items on the right side don't matter
								if (dateMinLeft != null && ccMaxLeft != null && !last.isDate && ww.left < pageEdge - maxDelta &&			// have at least 2 dates in each section
									Math.abs(ww.left - dateMinLeft.floatValue()) > 2f * row.avgCharWidth){
									// A new left-side date after a left amount and a non-date
									// cell, more than two character widths from the first left
									// date, starts another record, so the region ends at this row.
									end = row;
									break;
								}

								if ((word1 == null || word1.equals(last)) && ww.right < pageEdge - maxDelta){			// consecutive dates
									// Only a run of adjacent dates updates word1, and the earlier
									// of two moves to prevDateLeft. word2 does the same on the
									// right.
									word1 = ww;
									if (dateMinLeft != null){
										prevDateLeft = dateMinLeft;			// bump down
									}
									dateMinLeft = ww.left;
								}
								if ((word2 == null || word2.equals(last)) && ww.left > pageEdge - maxDelta){			// consecutive dates
									word2 = ww;
									if (dateMinRight != null){
										prevDateRight = dateMinRight;			// bump down
									}
									dateMinRight = ww.left;
								}
							}
							if (ww.isDescription && (!ww.isHeader || ( row.nextCell(ww) != null && row.nextCell(ww).isDescription)) && 
								!ww.isRefNo){			// don't allow ref number column to look like a description
								// The left and right bands overlap by twice maxDelta near the
								// center, so one cell can be the first description of both sides.
								if (descMinLeft == null && ww.left < pageEdge + maxDelta && ww.right < pageEdge + maxDelta){
									descMinLeft = ww.left;
									descMaxLeft = ww.right;
								}
								if (descMinRight == null && ww.left > pageEdge - maxDelta && ww.right > pageEdge - maxDelta){
									descMinRight = ww.left;
									descMaxRight = ww.right;									
								}
							}

							if (ww.isCurrency){
								if (ww.left < pageEdge + maxDelta && ww.right < pageEdge + maxDelta){
									// Later cells overwrite earlier ones, so this ends as the
									// right edge of the last amount on each side.
									ccMaxLeft = ww.right;
								} // look for two currencies on right side
								else if (ww.left > pageEdge - maxDelta && ww.right > pageEdge - maxDelta){
									ccMaxRight = ww.right;
								}
							}
							last = ww;
						}	// looking for table definition in each row
						
						// if we're split but the current row has no amount, we may have missed it.
						int ss0;
						// With consistent tabs an amount may sit one row lower, so the next row in
						// list order lends its currency edges.
						if (sameTabs && 
							!row.hasCurrency &&
							(ss0 = rows.indexOf(row) + 1) < rows.size() ){		// look at next row to see if prev amount moved down
							Row nextRow2 = (Row)rows.get(ss0);
							Iterator it2 = nextRow2.cells.iterator();
							while (it2.hasNext()){
								TextCell cell = (TextCell)it2.next();
								if (cell.isCurrency){
									if (cell.left < pageEdge + maxDelta && cell.right < pageEdge + maxDelta){
										ccMaxLeft = cell.right;
									}
									else if (cell.left > pageEdge - maxDelta && cell.right > pageEdge - maxDelta){
										ccMaxRight = cell.right;
									}
								}
							}
						}
						
						// build definition lists for left and right tables
						if (dateMinLeft != null  && descMinLeft != null && ccMaxLeft != null) {
							// A side gets a definition only with date, description and amount. A
							// missing earlier date is passed as 0.
							leftSplits.add(new RowDef(template, dateMinLeft.floatValue(), (prevDateLeft != null ? prevDateLeft.floatValue(): 0f), descMinLeft.floatValue(), descMaxLeft.floatValue(), ccMaxLeft.floatValue()));
						}
						if (dateMinRight != null && descMinRight != null && ccMaxRight != null) {
							rightSplits.add(new RowDef(template, dateMinRight.floatValue(), (prevDateRight != null ? prevDateRight.floatValue(): 0f), descMinRight.floatValue(), descMaxRight.floatValue(), ccMaxRight.floatValue()));
						}

						
						// The region starts at the row giving the first definition since the lists
						// were last cleared.
						if (start == null && ( leftSplits.size() == 1 || rightSplits.size() == 1)){
							start = row;
							end = null;
						}
					} // transaction row 
					
					// end of table, either for row with no dates or when we find another table in the region
					if (start != null && end != null){
						pageNum += splitPageRange(rows, pageNum, start, end);
						end = start = null;
					}
				}		// row is for this page
			}	// processing tables
			
			// A region still open at page end is split with the end found so far. That end may be
			// null, in which case the range runs to the last row.
			if (start != null){
				pageNum += splitPageRange(rows, pageNum, start, end);
			}
		}
		
		if (changed){
			// Split halves were appended to rows, so they are re-sorted for the caller.
			sortedRows = new TreeSet(rows);
			return new ArrayList(sortedRows);
		}
		return null;	// no change
	}


	// Compare the left and right row definitions found on this page and split the rows if both sides line up.
	// Returns the number of splits applied
	private int splitPageRange(ArrayList rows, int pageNo, Row start, Row end){
		int leftSize = leftSplits.size();
		int changes = 0;
	
		// Accepts when the counts differ by at most one, when the left has at least 60% of the
		// right, or when both have 12 or more. For example, 6 left and 10 right pass.
		if (leftSize > 0 && rightSplits.size() > 0 &&		// dates expected on both sides
			(Math.abs(leftSplits.size() - rightSplits.size()) <= 1  ||		// close enough
			leftSplits.size() >= 0.6 * rightSplits.size() ||				// 60% is OK
			(leftSplits.size() >= 12 && rightSplits.size() >= 12)) ){		// OK if both have many rows
			ArrayList leftDates = new ArrayList(), leftPrices = new ArrayList(), leftDescs = new ArrayList();
			ArrayList rightDates = new ArrayList(), rightDesc = new ArrayList(), rightAmounts = new ArrayList();
			Iterator it;
			RowDef split;
			
			for (it = leftSplits.iterator(); it.hasNext();){
				split = (RowDef)it.next();
				leftDates.add(new Float(split.dateMin));
				leftPrices.add(new Float(split.currencyMax));
				leftDescs.add(new Float(split.descMax));
			}
			for (it = rightSplits.iterator(); it.hasNext();){
				split = (RowDef)it.next();
				rightDates.add(new Float(split.dateMin));
				// Only positive top values are averaged. With fewer than three, the right date
				// mean is used instead.
				if (split.top > 0){
					rightDesc.add(new Float(split.top));
				}
				rightAmounts.add(new Float(split.currencyMax));
			}

			Statistics leftDateStats = new Statistics(leftDates);
			Statistics rightDateStats = new Statistics(rightDates);
			Statistics leftCurrencyStats = new Statistics(leftPrices);
			Statistics rightCurrencyStats = new Statistics(rightAmounts);
			Statistics leftDescStats = new Statistics(leftDescs); 

			logger.translate("Split test on page " + pageNo + " StdDev's is L dates: " + leftDateStats.standardDeviation() + ", curr:  " + leftCurrencyStats.standardDeviation() + 
					",  R dates: " + rightDateStats.standardDeviation() + ", curr: " + rightCurrencyStats.standardDeviation());
			logger.translate("Medians L dates: " + leftDateStats.mean() + ", curr: " + leftCurrencyStats.mean() + ", R: dates " + rightDateStats.mean() + ", curr: " + rightCurrencyStats.mean());

			// see if there is a precise horizontal and vertical transform which will compress these columns into 1
			if (leftDateStats.standardDeviation() < 0.5 && rightDateStats.standardDeviation() < 0.5 &&
				leftCurrencyStats.standardDeviation() < 1.5 && rightCurrencyStats.standardDeviation() < 2.0 &&
				rightDateStats.mean() > leftCurrencyStats.mean() &&		// right side, left to right
				Math.abs( (leftCurrencyStats.mean() - leftDateStats.mean()) - (rightCurrencyStats.mean() - rightDateStats.mean())) < 35){		// allow thin fields
				// horizontal delta to right edge of currency
				float dateDelta = (float)(rightDateStats.mean() - leftDateStats.mean());
				// Reached only under these conditions: both date columns are nearly fixed
				// (deviation under 0.5), the amounts are nearly fixed, the right dates lie past
				// the left amounts, and the date-to-amount widths of the two sides differ by less
				// than 35. For example, dates at 50 and 330 give dateDelta 280, and amount edges
				// at 250 and 540 differ by 290, so currencyDelta is -10.
				float currencyDelta = dateDelta - (float)(rightCurrencyStats.mean() - leftCurrencyStats.mean());
				float yDelta = PageTextAnalyzer.LEVEL_OFFSET;
					
				double avgDateRight;
				if (rightDesc.size() > 2) {
					avgDateRight = (new Statistics(rightDesc)).mean();
				}

				else {
					avgDateRight = rightDateStats.mean();
				}
				
				// split point halfway between the right edge of the left side and the start of the right side
				float x1Split = (float)((avgDateRight + Math.max(leftCurrencyStats.mean(), leftDescStats.mean())) / 2.0);		// where table splitting done
				applySplit(rows, pageNo, dateDelta, yDelta, currencyDelta, x1Split, start, end);
				// A range left pending on page 0 is split with page 1's offsets and counts as a
				// second change.
				if (pageNo == 1 && pendingStart != null){
					applySplit(rows, 0, dateDelta, yDelta, currencyDelta, x1Split, pendingStart, pendingEnd);
					pendingStart = null;		// used it
					changes++;
				}
				changes++;		// counts splits
			}
		}
		else {
			// single-sided page leads to thinner splits.  Can't compare left side with right
			if (pageNo == 0 && leftSplits.size() <= 2 && rightSplits.size() >= 2){
				// The first pending start is kept, while the end follows the latest region.
				if (pendingStart == null){
					pendingStart = start;
				}
				pendingEnd = end;
			}
		}
		
		// Cleared so one region's definitions never count toward the next.
		leftSplits = new ArrayList();		// reset for next pages that follow
		rightSplits = new ArrayList();
		return changes;
	}

	// This is the core routine for reconstructing the 2-up statement into a normal single column one.
	// Rows between start and end are split at xSplit; the right parts are moved by dateDelta and yDelta.
	// start and end define the rows in the table
	private boolean applySplit(ArrayList rows, int pageNo, float dateDelta, float yDelta, float moveRight, float xSplit, Row start, Row end){
		TextCell cell;

		// vertically move all rows following the range.  Rows after page break	
		Iterator it = rows.iterator();
		// Every row on a later page moves down one level per split, so several splits add up.
		while (it.hasNext()){
			Row row = (Row)it.next();
			if (row.pageIndex > pageNo){
				row.moveBy(PageTextAnalyzer.LEVEL_OFFSET);
			}
		}	
		
		// extend the start to earlier rows whose two cells straddle the split
		int startIx = rows.indexOf(start);
		Row eachRow;
		// Checks the start row and the row above it. A two-cell row whose cells fall on both sides
		// of the split joins the range. If start is not in rows, the index is -1 and nothing is
		// checked.
		for (int ii = 0; ii < 2 && (startIx - ii) >= 0; ii++){
			eachRow = (Row)rows.get(startIx - ii);
			if (eachRow.cells.size() == 2 && 
					( ((TextCell)eachRow.cells.first()).right < xSplit &&			// must straddle split
					(((TextCell)eachRow.cells.last()).left > xSplit) ) ){ 
				start = eachRow;				// move marker up 1 more row
			}
		}
		
		// move the rows of this page from the end row onward
		if (end != null){
			float posX;
			posX = end.minX;
			Iterator rowIt;
			for (rowIt = rows.iterator(); rowIt.hasNext(); ) {
				Row r = (Row) rowIt.next();
				if (r.pageIndex == pageNo){
					// Rows of this page from end's minX onward move by yDelta.
					if (r.minX >= posX){
						r.moveBy(yDelta);
					}
				}
			}
		}

		SortedSet tmpSS;
		// walk thru from start to end. move currency cells right.  Text cells right.
		if (end == null){
			// Without an end, the range runs through all later rows, including later pages. With
			// an end, the end row itself is excluded.
			tmpSS = sortedRows.tailSet(start);		// copy?
		}
		else
			tmpSS = sortedRows.subSet(start, end);
		
		logger.translate("Page " + pageNo + " has two columns, delta's are " + dateDelta + ", " + yDelta + ", splitting " + tmpSS.size() + " rows");

		// walk thru and split rows
		ArrayList split = new ArrayList();
		
		for (Iterator jt = tmpSS.iterator(); jt.hasNext(); ){
			Row row = (Row)jt.next();
			Row split2 = row.splitAt(xSplit, dateDelta, yDelta);
			if (split2 != null){
				// shift split part's currency amounts right if needed
				if (Math.abs(moveRight) > 2 * row.avgCharWidth){
					for (Iterator kt = split2.cells.iterator(); kt.hasNext(); ){
						cell = (TextCell)kt.next();
						if (cell.isCurrency){
							cell.shiftX( moveRight);
						}
					}
				}
			
				if (split2 != null){
					
					// A row emptied by the split is dropped from rows, which leaves the sortedRows
					// view unchanged.
					if (row.cells.size() == 0){
						rows.remove(row);
					}
					split.add(split2);
				}
			}
		}

		// add split rows at end since any changes to the sorted set will effect the iteration
		for (Iterator kt = split.iterator(); kt.hasNext(); ){
			rows.add( (Row)kt.next());
		}

		// duplicate the page entry for the split page
		pageRegions.add(pageNo, (PdfPage)pageRegions.get(pageNo));
		pageCount++;
		changed = true;
		return true;			

	}
	
}
