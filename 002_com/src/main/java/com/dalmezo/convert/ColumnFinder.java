package com.dalmezo.convert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NavigableSet;
import java.util.TreeSet;

import com.dalmezo.convert.dates.ParserSettings;
import com.dalmezo.util.StatusListener;
import org.apache.commons.lang3.StringUtils;

/**
 * Scans the rows of an imported statement and assembles the date, description
 * and amount columns from them. It uses a collection of layout heuristics to
 * determine what role (date, description, debits) each text item is playing.
 */
public class ColumnFinder
{
	/**
	 * Shifts every character but the space by 0x2F, wrapping past 0x7E, so the 94 characters from
	 * '!' to '~' are rotated among themselves and applying it twice gives back the input. For
	 * example, 'A' (0x41) becomes 'p' (0x70). The round trip holds only inside that range. A null
	 * input throws.
	 */
	public static String shiftCharacters(String input)
	{
		int i, inputLength;
		StringBuilder output;
		
		inputLength = input.length ();
		output = new StringBuilder ();
		
		for (i = 0; i < inputLength; i ++)
		{
			char c = input.charAt (i);
			if (c != ' ')
			{
				c += 0x2F;
				if (c > 0x7E) { c -= 0x5E; }
			}
			output.append (c);
		}
		return (output.toString ());
	}
	
	/**
	 * Number of transaction rows collected by the last call to extractColumns
	 */
	int rowCount;
	
	// **************************************** PRIVATE VARIABLES
	
	private BaseParser log;
	
	private boolean debitsOnly;
	
	private int capitalizedCount = -1;
	
	/**
	 * Reference to the first row taken as a transaction or totals row
	 */
	
	private Row firstRow;
	
	private StatusListener context;
	
	private BankStatementPatterns patterns;
	
	private ParserSettings options;
	
	// **************************************** PUBLIC INTERFACE
	
	/**
	 * Initializes the ColumnFinder by storing references to the current settings
	 * and logger
	 */
	
	ColumnFinder(StatusListener context, BaseParser log, ParserSettings options, BankStatementPatterns patterns, boolean debitsOnly)
	{
		this.log = log;
		this.options = options;
		this.debitsOnly = debitsOnly;
		this.context = context;
		this.patterns = patterns;
	}
	
	/**
	 * Goes through the rows of the pages being analyzed and builds the columns
	 * formed by the cells of the transaction rows
	 * 
	 * @param analyzer the analyzer that owns the created columns
	 * @param sections the statement sections, used to classify each row
	 * @param rows the ordered list (by position on the page) of rows being
	 *          analyzed
	 * @param startWithSection whether a row with a description but no amount
	 *          marks the next dated row with an amount as its leading payee
	 * @param scaleFactor font size the rows are compared against in the log
	 * @param firstColPos position used to detect rows continuing a transaction
	 * @param maxCols position beyond which rows in very small print are skipped
	 * @param phase 0 on the first pass; later passes also mark rows and log them
	 * @return the columns found, sorted
	 */
	
	public final TreeSet extractColumns (PageTextAnalyzer analyzer, SectionSet sections, ArrayList rows, boolean startWithSection, float scaleFactor, float firstColPos, float maxCols, int phase)
	{
		int minX, onPage, firstItem;
		boolean startFound, checksOnly, creditsOnly, dateFound, allHeaders, extraLine, multiLine;
		String prevType, sectionType;
		TextCell lastDateCell, pivotCell, impliedDate, currColumn;
		TextCell[] lastColumns;
		TreeSet itemSet, colSet;
		Iterator colIter, cellIter;
		Column currCol;
		Row currLine, prevLine, prevLazy;
		
		itemSet = new TreeSet ();
		rowCount = 0;
		minX = 9999;
		firstRow = null;
		startFound = checksOnly = creditsOnly = false;
		firstItem = 0; // rows seen since the last date cell
		onPage = 0;
		prevType = "";
		
		extraLine = false;
		lastDateCell = pivotCell = null;
		prevLine = prevLazy = null;
		
		// clear the rows collected by each section on a previous run
		colIter = sections.iterator ();
		while (colIter.hasNext ())
		{
			((Section) colIter.next ()).rows = new ArrayList ();
		}
		
		Iterator e = rows.iterator ();
		while (e.hasNext ())
		{
			currLine = (Row) e.next ();
			
			if (currLine.hasFooter || currLine.isHidden) { continue; }
			
			// Rows in print below 4.5 are skipped when their right edge passes 95% of maxCols,
			// e.g. 570 for 600.
			if (currLine.maxFontSize < 4.5 && (currLine.maxX % PageTextAnalyzer.LEVEL_OFFSET) > maxCols * 0.95) { continue; }
			impliedDate = null;
			
			sectionType = sections.guessSectionType ("trans", currLine);
			
			// don't go past the date-of-closing and the various savings-plan rows
			if (startFound && ("sav".equals (sectionType) || "brok".equals (sectionType))) { break; }
			
			// on a new page, keep the carried date alive for a few more rows
			if (currLine.pageIndex != onPage)
			{
				onPage = currLine.pageIndex;
				// Starting at -8 lets a new page count 20 rows before the check at 231 drops the
				// carried date. The linked-cell reset below also stays off until 8 rows are
				// counted.
				firstItem = -8;
			}
			
			// forget the carried date once a row touches it
			if (lastDateCell != null && firstItem >= 0 && currLine.hasLinkedCell (lastDateCell))
			{
				lastDateCell = null;
			}
			
			// extraLine comes from the previous counted row. Rows dropped at 138 and 140 continue
			// before it is cleared, so they pass it on unchanged.
			if (phase > 0 && currLine.hasDate && currLine.hasCurrency && extraLine == true)
			{
				currLine.hasClosing = true;
			}
			extraLine = false;
			allHeaders = false;
			multiLine = false;
			
			if (!currLine.isHidden && currLine.hasDate && currLine.hasCurrency && currLine.hasQuantity == false && currLine.quantityCount == currLine.descriptionCount && currLine.maxDescLength <= 18 && debitsOnly == false)
			{
				boolean lazyFlagged = true;
				if (currLine.hasDescription == true)
				{
					cellIter = currLine.cells.iterator ();
					while (cellIter.hasNext ())
					{
						currColumn = (TextCell) cellIter.next ();
						if (currColumn.isDescription && !currColumn.isHeader && !currColumn.isRefNo)
						{
							if (!currColumn.lowerOutput.equals ("credits"))
							{
								lazyFlagged = false;
							}
						}
					}
				}
				else if ((currLine.cells.size () % 2) != 0)
				{
					lazyFlagged = false;
				}
				
				if (lazyFlagged)
				{
					lastColumns = matchCellsToColumns (currLine, StatementColumnFinder.amountPairLayout);
					
					// The row counts as a header only if the fourth layout slot was filled.
					allHeaders = lastColumns[3] != null;
					
					// also consider type if missing debits and correct number of rows
					if (prevLazy != null && (currLine.descriptionCount << 1) == prevLazy.descriptionCount && (currLine.quantityCount << 1) == prevLazy.quantityCount)
					{
						allHeaders = true;
					}
				}
			}
			
			prevLazy = null;
			
			if (allHeaders == true)
			{
				// remember the first row we take
				if (firstRow == null)
				{
					firstRow = currLine;
				}
				
				if (phase > 0 && "credits".equals (sectionType))
				{
					currLine.isHidden = true;
					log.localize ("DD Row " + currLine.toString ());
					prevLazy = currLine;
				}
				continue;
			}
			
			firstItem ++;
			
			// give up on the assumption that we are still scanning lines in the same
			// table after we go through 10 or so totally irrelevant lines (summaries
			// and the like)
			
			if (firstItem > 11)
			{
				lastDateCell = null;
			}
			
			// set on rows that look like the continuation of a multi-line transaction
			if (phase == 0)
			{
				// && binds tighter than ||, so this is three alternatives. The first is a dated
				// row opening on a currency cell with two quantities, set right of a previous row
				// that starts near the left edge. The second is an undated row with quantities.
				// The third is a row with no description starting left of the right end of the
				// previous, described row.
				if (currLine.firstCell ().isCurrency && currLine.hasDate &&
						currLine.quantityCount == 2 && prevLine != null && prevLine.minLeft < firstColPos * 0.1F && currLine.firstCell ().left > firstColPos * 0.3F || currLine.hasDate == false && currLine.hasQuantity || prevLine != null && currLine.hasDescription == false && prevLine.hasDescription && currLine.minX < prevLine.maxX)
				{
					multiLine = true;
				}
			}
			
			// skip rows with no amounts, or with no description and few values,
			// unless they continue a transaction
			if (((currLine.hasCurrency == false && phase != 0) || (currLine.hasDescription == false && currLine.hasRefno == false && currLine.hasClosing == false && currLine.quantityCount < 6)) && multiLine == false)
			{
				// a row with some description but no currency may lead the next
				// transaction
				extraLine = startWithSection && currLine.hasDescription && currLine.hasCurrency == false;
				// Clearing prevLine keeps the next row from being taken as a continuation of a
				// skipped row.
				prevLine = null;
				
				// a totals row ends the carried date
				if (currLine.hasPositive)
				{
					lastDateCell = null;
				}
				continue;
			}
			
			prevLine = currLine;
			
			if (currLine.hasDate && currLine.lastCell == null)
			{
				lastDateCell = null;
			}
			
			// and type is identical
			if (!prevType.equals (sectionType))
			{
				prevType = sectionType;
				lastDateCell = null;
			}
			
			// call the following routine to check if we are anywhere close to
			// anything resembling a balance
			if (classifyRow (currLine))
			{
				if (currLine.hasPositive)
				{
					lastDateCell = null;
				}
				
				// a dated starting balance row with a matching text supplies the date
				// carried to the following rows
				if (currLine.isStartingBalance && currLine.hasDate && patterns.accountNumberDigitsPattern.matcher (currLine.normalizedText).find ())
				{
					lastDateCell = currLine.findDateCell ();
				}
				continue;
			}
			
			if (!currLine.hasDate)
			{
				// an undated row aligned with the last dated row may take over the
				// carried date, unless one of its cells rules it out
				if (lastDateCell == null || pivotCell == null || !currLine.hasLinkedCell (pivotCell))
				{
					continue;
				}
				
				TextCell leadCell = null;
				boolean blocked = false;
				cellIter = currLine.cells.iterator ();
				while (cellIter.hasNext () && !blocked)
				{
					currColumn = (TextCell) cellIter.next ();
					if (leadCell == null)
					{
						leadCell = currColumn;
					}
					
					Iterator fragIter = currColumn.words.iterator ();
					while (fragIter.hasNext ())
					{
						TextWord fragment = (TextWord) fragIter.next ();
						// The leading-word pattern is tested on the first fragment only. The
						// keyword pattern is tested on every fragment.
						if (fragment.equals (currColumn.words.first ()) && patterns.totalPattern.matcher (fragment.text).find () || patterns.subtotalBalancePattern.matcher (fragment.text).find ())
						{
							blocked = true;
							break;
						}
					}
					
					if (!blocked && (currLine.quantityCount == 1 && currColumn.isCurrency && !currColumn.isKeyword || currColumn.overlaps (lastDateCell)))
					{
						blocked = true;
					}
				}
				
				if (blocked)
				{
					continue;
				}
				
				// The heights must agree within ALIGN_TOLERANCE of the larger one. The lead cell
				// may start anywhere to the left but less than 5 character widths to the right,
				// e.g. under 30 units for a width of 6.
				if (Math.abs (pivotCell.fontSize - leadCell.fontSize) <= Math.max (leadCell.fontSize, pivotCell.fontSize) * PageTextAnalyzer.ALIGN_TOLERANCE && leadCell.left - pivotCell.left < leadCell.charWidth * 5.0F)
				{
					impliedDate = lastDateCell;
					if (phase > 0)
					{
						// Only later passes write the date into the row. In phase 0 it is used
						// just for gathering columns.
						currLine.lastCell = lastDateCell;
						currLine.hasDate = true;
					}
					firstItem = 0;
					if (phase > 0)
					{
						log.localize ("Adding implicit date of " + lastDateCell.text + " to row: " + currLine.toString ());
					}
				}
			}
			else
			{
				pivotCell = phase == 0 ? currLine.mergeAroundPivot () : currLine.findPivotCell ();
			}
			
			if ("credits".equals (sectionType))
			{
				creditsOnly = true;
			}
			if ("debits".equals (sectionType))
			{
				checksOnly = true;
			}
			if (creditsOnly || checksOnly || "trans".equals (sectionType))
			{
				startFound = true;
			}
			
			// at this point, looks like we have a transaction of some kind. Use it to
			// gather column info.
			if (!sectionType.equals ("checks") && !sectionType.equals ("balance") && !sectionType.equals ("pos"))
			{
				rowCount ++;
				minX = Math.min (minX, currLine.pageIndex);
				// remember the first row we take
				if (firstRow == null)
				{
					firstRow = currLine;
				}
				
				// count the rows with more than 10 lowercase letters
				if (phase == 0 && currLine.text.length () - (currLine.text.replaceAll ("[a-z]", "").length ()) > 10)
				{
					capitalizedCount ++;
				}
				
				if (phase > 0)
				{
					log.localize (sectionType + (currLine.maxFontSize == scaleFactor ? "=" : currLine.maxFontSize < scaleFactor ? "<" : ">") + " " + currLine.toString ());
				}
				if (phase > 0)
				{
					// On later passes, implied rows already hold the date from 342.
					impliedDate = currLine.lastCell;
				}
				cellIter = currLine.cells.iterator ();
				while (cellIter.hasNext ())
				{
					currColumn = (TextCell) cellIter.next ();
					if (lastDateCell == null && currColumn.isDate)
					{
						lastDateCell = currColumn;
						firstItem = 0;
					}
					
					// link the cell to an existing column if possible
					dateFound = false;
					colIter = itemSet.iterator ();
					while (colIter.hasNext ())
					{
						currCol = (Column) colIter.next ();
						if (currCol.accepts (currColumn, true))
						{
							dateFound = true;
							currCol.addItem (currLine, currColumn, sectionType);
							break;
						}
					}
					
					// create a new column for this cell
					if (!dateFound && (impliedDate == null || currColumn.isCurrency && currColumn.text.matches (".*[1-9].*")) && !sectionType.equals ("nsf") && !sectionType.equals ("fees"))
					{
						itemSet.add (new Column (analyzer, currLine, currColumn, sectionType));
					}
				}
				
				// add the row's date to the column that accepts it
				if (impliedDate != null)
				{
					colIter = itemSet.iterator ();
					while (colIter.hasNext ())
					{
						currCol = (Column) colIter.next ();
						if (currCol.accepts (impliedDate, true))
						{
							currCol.addItem (currLine, impliedDate, sectionType);
							break;
						}
					}
				}
				
				sections.appendToPreviousSection (currLine);
				
				if (currLine.hasClosing)
				{
					log.localize ("     Leading payee for " + currLine.toString ());
				}
			}
			else
			{
				// checks after the debits, or a balance after the start, end the table
				if ((sectionType.equals ("checks") && checksOnly) || (sectionType.equals ("balance") && startFound))
				{
					break;
				}
			}
		}
		
		// build the sorted list of columns, computing the density of the date and
		// currency columns
		colSet = new TreeSet ();
		colIter = itemSet.iterator ();
		while (colIter.hasNext ())
		{
			currCol = (Column) colIter.next ();
			if (currCol.isDate || currCol.isCurrency)
			{
				currCol.computeDensity (rows);
			}
			colSet.add (currCol);
		}
		
		itemSet = colSet;
		return itemSet;
	}
	
	/**
	 * Takes the column list generated by extractColumns and picks the best date
	 * column, together with the adjacent date column sharing the most rows with
	 * it, if any.
	 * 
	 * @param itemSet tree set of column objects, sorted to allow processing of
	 *          the columns from left to right
	 * @param rowCols an estimate based on the layout of the number of rows the
	 *          best column should hold
	 * @param maxCols the size of the page
	 * @param mergeDateColumns whether overlapping date columns of the same
	 *          pattern are merged first
	 * @return a list containing the best one or two date columns
	 */
	
	public static ArrayList selectBestColumns (TreeSet itemSet, int rowCols, float maxCols, boolean mergeDateColumns)
	{
		int n, maxItems, maxOverlap, overlapIndex, index;
		float minDensity;
		boolean allColumns;
		Iterator colIter, rowIter, closeIter;
		Row currItem;
		ArrayList returnList;
		NavigableSet dateSet;
		TreeSet closeSet;
		Column bestCol, currCol, currClose;
		
		maxItems = 0;
		minDensity = 9999;
		allColumns = false;
		returnList = new ArrayList ();
		bestCol = null;
		
		if (mergeDateColumns == true)
		{
			colIter = itemSet.iterator ();
			while (colIter.hasNext ())
			{
				currCol = (Column) colIter.next ();
				if (currCol.isDate)
				{
					dateSet = itemSet.tailSet (currCol, false);
					rowIter = dateSet.iterator ();
					while (rowIter.hasNext ())
					{
						currClose = (Column) rowIter.next ();
						
						if (currClose.isDate && currCol.overlapsColumn (currClose) && currCol.pattern.equals (currClose.pattern))
						{
							currCol.merge (currClose, false);
						}
					}
				}
			}
			removeEmptyColumns (itemSet);
		}
		
		colIter = itemSet.iterator ();
		while (colIter.hasNext ())
		{
			currCol = (Column) colIter.next ();
			// Columns with 0 or 1 items are skipped unless rowCols is no larger than that. With
			// rowCols 0 even empty columns stay.
			if (!currCol.isDate || (currCol.items.size () <= 1 && currCol.items.size () < rowCols))
			{
				continue;
			}
			
			if (currCol.density > 12)
			{
				continue;
			}
			
			// skip columns whose rows are all balance rows
			rowIter = currCol.items.iterator ();
			allColumns = false;
			while (rowIter.hasNext ())
			{
				currItem = (Row) rowIter.next ();
				if (currItem.description.contains ("balance") == false)
				{
					allColumns = true;
				}
			}
			
			if (allColumns == false)
			{
				continue;
			}
			
			returnList.add (currCol);
			
			// Strictly greater, so on a tie the earlier column stays best.
			if (currCol.items.size () > maxItems)
			{
				maxItems = currCol.items.size ();
				bestCol = currCol;
			}
			
			if (currCol.density < minDensity)
			{
				minDensity = currCol.density;
				continue;
			}
			
			if (currCol != bestCol)
			{
				continue;
			}
			
			// the column with the most items also sets the density when it is not
			// sparser, or when it is long
			if (currCol.density <= minDensity || currCol.items.size () > 20)
			{
				minDensity = currCol.density;
			}
		}
		
		// return now if we have only one column
		if (returnList.size () <= 1)
		{
			return returnList;
		}
		
		// when the best column sits far to the right, prefer a column near the left
		// edge that at most one description column overlaps
		if (bestCol.left > maxCols * 0.3)
		{
			colIter = returnList.iterator ();
			while (colIter.hasNext ())
			{
				currCol = (Column) colIter.next ();
				
				n = 0;
				closeIter = itemSet.iterator ();
				while (closeIter.hasNext ())
				{
					currClose = (Column) closeIter.next ();
					if (currClose.isDescription)
					{
						if (currClose.overlapsColumn (currCol))
						{
							n ++;
						}
					}
				}
				
				if (n > 1)
				{
					continue;
				}
				
				if (!(currCol.left < maxCols * 0.2))
				{
					continue;
				}
				
				if (currCol.items.size () > 1 || currCol.items.size () >= rowCols)
				{
					// bestCol changes as candidates are taken, so later candidates are measured
					// against the newest choice.
					if (!currCol.equals (bestCol) && currCol.items.size () >= bestCol.items.size () * 0.4)
					{
						bestCol = currCol;
					}
				}
			}
		}
		
		// count the rows each adjacent column shares with the best column
		int[] overlapCount = new int[returnList.size ()];
		colIter = returnList.iterator ();
		while (colIter.hasNext ())
		{
			currCol = (Column) colIter.next ();
			if (currCol.equals (bestCol) == false && currCol.isAdjacentTo (bestCol, false))
			{
				n = returnList.indexOf (currCol);
				for (Object bestRow : bestCol.items)
				{
					for (Object otherRow : currCol.items)
					{
						if (otherRow.equals (bestRow))
						{
							overlapCount[n] ++;
						}
					}
				}
			}
		}
		
		maxOverlap = index = 0;
		overlapIndex = -1;
		// On a tie the first index wins. If no column shares a row, overlapIndex stays -1.
		for (int count : overlapCount)
		{
			if (count > maxOverlap)
			{
				maxOverlap = count;
				overlapIndex = index;
			}
			index ++;
		}
		
		// a best column holding all the expected rows and sharing few of them
		// stands alone
		if (rowCols > 0 && bestCol.items.size () == rowCols && rowCols - maxOverlap > (rowCols) * 0.25)
		{
			ArrayList closeList = new ArrayList (1);
			closeList.add (bestCol);
			return closeList;
		}
		
		// with no adjacent column sharing rows, merge a column of the same pattern
		// that mostly overlaps the best one
		if (rowCols > 0 && overlapIndex < 0)
		{
			colIter = returnList.iterator ();
			while (colIter.hasNext ())
			{
				currCol = (Column) colIter.next ();
				if (bestCol.equals (currCol) || bestCol.pattern.equals (currCol.pattern) == false)
				{
					continue;
				}
				
				if (bestCol.overlapWithColumn (currCol) > bestCol.width () * 0.55f)
				{
					bestCol.merge (currCol, false);
					return new ArrayList (Arrays.asList (bestCol));
				}
			}
		}
		
		// add the adjacent column sharing the most rows if it shares enough
		closeSet = new TreeSet ();
		closeSet.add (bestCol);
		// maxItems is the count before any swap above. For example, with 30 items at least 10
		// shared rows are needed.
		if (overlapIndex >= 0 && maxOverlap * 3 >= maxItems)
		{
			closeSet.add (returnList.get (overlapIndex));
		}
		// The TreeSet returns the one or two columns in sorted order.
		return new ArrayList (closeSet);
	}
	
	/**
	 * Picks the best currency column and the currency columns that go with it
	 * 
	 * @param itemSet tree set of column objects, sorted to allow processing of
	 *          the columns from left to right
	 * @param rows full list of rows in the page
	 * @param balList columns that count heavily against the currency columns
	 *          overlapping them
	 * @param statementType type of the statement being read
	 * @param oneRow a mainly textual row above the table, or null to look for one
	 * @param mergeColumns whether overlapping currency columns are merged first
	 * @return a list of valid, non-conflicting columns
	 */
	
	final ArrayList pickSecondaryColumns (TreeSet itemSet, ArrayList rows, ArrayList balList, String statementType, Row oneRow, boolean mergeColumns)
	{
		int s, n, maxLines;
		float minGap;
		Row currItem;
		NavigableSet dateSet;
		Iterator colIter, closeIter;
		TreeSet closeSet, returnSet;
		Column bestCol, currCol, currClose, prevCol;
		TextCell currCell;
		
		returnSet = new TreeSet ();
		maxLines = 0;
		bestCol = null;
		currCol = prevCol = null;
		
		if (mergeColumns == true)
		{
			colIter = itemSet.iterator ();
			while (colIter.hasNext ())
			{
				currCol = (Column) colIter.next ();
				if (currCol.isCurrency)
				{
					dateSet = itemSet.tailSet (currCol, false);
					closeIter = dateSet.iterator ();
					while (closeIter.hasNext ())
					{
						currClose = (Column) closeIter.next ();
						
						if (currClose.isCurrency && currCol.overlapsColumn (currClose))
						{
							currCol.merge (currClose, false);
						}
					}
				}
			}
			removeEmptyColumns (itemSet);
		}
		
		// on the first pass, skip the currency columns overlapping many other
		// items; the second pass takes them all
		for (int loopPass = 1; loopPass <= 2; loopPass ++)
		{
			colIter = itemSet.iterator ();
			while (colIter.hasNext ())
			{
				currCol = (Column) colIter.next ();
				if (!currCol.isCurrency)
				{
					continue;
				}
				
				if (loopPass == 1)
				{
					currCol.overlapsDescrip = 0;
					closeIter = itemSet.iterator ();
					while (closeIter.hasNext ())
					{
						currClose = (Column) closeIter.next ();
						
						if (currCol.equals (currClose) == false && currCol.overlapsColumn (currClose))
						{
							if (balList.contains (currClose))
							{
								// A single overlapping balList column alone exceeds the limit of
								// 10.
								currCol.overlapsDescrip += 11;
							}
							
							// every item of an overlapping description column counts
							// against this column
							if (currClose.isDescription)
							{
								currCol.overlapsDescrip += currClose.items.size ();
							}
						}
					}
					
					// ignore a column if it conflicts with other columns, and has few
					// items
					
					if (currCol.overlapsDescrip > 10 && currCol.items.size () < 10)
					{
						continue;
					}
				}
				
				// add the column if we made it this far
				returnSet.add (currCol);
				
				// Greater or equal, so on a tie the later column becomes best.
				if (currCol.items.size () >= maxLines)
				{
					maxLines = currCol.items.size ();
					bestCol = currCol;
				}
			}
			
			// try harder if we come up empty
			if (bestCol != null)
			{
				break;
			}
		}
		
		// return now if we have only one column
		if (returnSet.size () <= 1)
		{
			return new ArrayList (returnSet);
		}
		
		// look for a row that is mainly text just above the first row of the best
		// column
		
		if (oneRow == null)
		{
			// Looks at most 5 rows above. If the row is not in the list, indexOf gives -1 and the
			// loop does not run.
			n = rows.indexOf (bestCol.items.get (0));
			for (s = n - 1; s >= 0; s --)
			{
				if (n - s > 5)
				{
					break;
				}
				
				currItem = (Row) rows.get (s);
				if (currItem.cells.size () < 3 || currItem.hasDate || currItem.hasCurrency)
				{
					continue;
				}
				
				if (currItem.hasQuantity == false)
				{
					oneRow = currItem;
					break;
				}
			}
		}
		
		// a balance heading over the best column marks it as signed
		if (oneRow != null)
		{
			colIter = oneRow.cells.iterator ();
			while (colIter.hasNext ())
			{
				currCell = (TextCell) colIter.next ();
				if (!bestCol.fitsWithin (currCell, 0))
				{
					continue;
				}
				
				if (patterns.balancePattern.matcher (currCell.lowerOutput).find ())
				{
					bestCol.hasSign = true;
				}
			}
		}
		
		// of three columns, step back from the last one when it is signed or
		// roughly holds the rows of the other two
		if (!"Invst".equalsIgnoreCase (statementType) && returnSet.size () == 3 && bestCol.equals (returnSet.last ()))
		{
			s = ((Column) returnSet.first ()).items.size () + ((Column) returnSet.tailSet (returnSet.first (), false).first ()).items.size ();
			
			if (bestCol.hasSign || (bestCol.items.size () >= s && bestCol.items.size () < s * 1.05))
			{
				bestCol = (Column) returnSet.headSet (bestCol, false).last ();
			}
		}
		
		// collect the adjacent columns to the right of the best column, then
		// those to its left
		
		closeSet = new TreeSet ();
		closeSet.add (bestCol);
		minGap = 1000.0F;
		prevCol = bestCol;
		
		if (bestCol.hasSign == false)
		{
			Iterator mainIt;
			mainIt = returnSet.tailSet (bestCol, false).iterator ();
			while (mainIt.hasNext ())
			{
				currCol = (Column) mainIt.next ();
				if (prevCol.overlapsColumn (currCol) == false && prevCol.isAdjacentTo (currCol, false))
				{
					closeSet.add (currCol);
					
					if (currCol.items.size () > 1)
					{
						minGap = Math.min (minGap, Math.abs (prevCol.decimalX - currCol.decimalX));
					}
					prevCol = currCol;
				}
			}
		}
		
		prevCol = bestCol;
		// In descending order the tail holds the columns left of the best one, nearest first.
		colIter = returnSet.descendingSet ().tailSet (bestCol, false).iterator ();
		
		while (colIter.hasNext ())
		{
			currCol = (Column) colIter.next ();
			
			// once three columns are taken, skip the ones overlapping other items
			// or lying too far away
			if (closeSet.size () >= 3 && (currCol.overlapsDescrip > 3 || (prevCol.decimalX - currCol.decimalX) > (minGap + prevCol.charWidth)) || !prevCol.isAdjacentTo (currCol, returnSet.size () < 3 && bestCol.hasSign))
			{
				continue;
			}
			
			closeSet.add (currCol);
			prevCol = currCol;
		}
		
		return new ArrayList (closeSet);
	}
	
	final boolean classifyRow (Row currRow)
	{
		String testString;
		
		// check if any cells in this row are descriptions, in which case we need to
		// decide between 3 types of rows
		Iterator cellIter = currRow.cells.iterator ();
		while (cellIter.hasNext ())
		{
			TextCell currCell = (TextCell) cellIter.next ();
			if (currCell.isDescription)
			{
				// strip the periods and the surrounding asterisks and quotes
				testString = currCell.lowerOutput.replaceAll (StatementColumnFinder.nonSpacedPeriodRegex, "");
				testString = StringUtils.stripStart (testString, "*\"");
				testString = StringUtils.stripEnd (testString, "*\"").trim ();
				
				// The first described cell that matches decides the result, and the tests run in
				// this order. The option patterns must match the whole text, while the others may
				// match anywhere.
				if (patterns.startingBalancePattern.matcher (testString).find () || testString.matches (options.checksAltPattern))
				{
					currRow.isStartingBalance = true;
					return true;
					
				}
				else if (patterns.totalsHeaderPattern.matcher (testString).find () || testString.matches (options.totalPattern))
				{
					currRow.hasPositive = true;
					return true;
					
				}
				else if (patterns.paymentDuePattern.matcher (testString).find () || testString.matches (options.otherPattern))
				{
					currRow.hasNegative = true;
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Accepts a row of text and tries to fit it into the layout passed
	 * 
	 * @param currRow currently scanned row
	 * @param layoutArray an array of number representing the layout of the text
	 * @return an array of text cells matching the layout
	 */
	
	static TextCell[] matchCellsToColumns (Row currRow, int[] layoutArray)
	{
		TextCell[] returnRow = new TextCell[layoutArray.length];
		
		TextCell prevCell = null;
		int conv = 0;
		Iterator cellIter = currRow.cells.iterator ();
		while (cellIter.hasNext ())
		{
			TextCell currCell = (TextCell) cellIter.next ();
			// fix the case of the double date by re-using the last date
			if (conv > 0 && prevCell != null && currCell.isDate && prevCell.isDate)
			{
				returnRow[conv - 1] = currCell;
			}
			
			// advance if we've got to a dual column
			if (layoutArray[conv] == 0)
			{
				conv ++;
			}
			
			// check if we've run out of layout
			if (conv >= layoutArray.length)
			{
				break;
			}
			
			// try and match it to the current layout entry
			if (currCell.fitsWithin (Math.abs (layoutArray[conv])))
			{
				returnRow[conv ++] = currCell;
			}
			
			// a negative entry is optional: try the next one instead
			else if (layoutArray[conv] < 0 && conv < layoutArray.length - 1 && currCell.fitsWithin (layoutArray[conv + 1]))
			{
				returnRow[conv + 1] = currCell;
				conv += 2;
			}
			
			prevCell = currCell;
			if (conv >= layoutArray.length)
			{
				break;
			}
		}
		return returnRow;
	}
	
	final Row getFirstRow ()
	{
		return firstRow;
	}
	
	final int getRowCount () { return rowCount; }
	
	// **************************************** PRIVATE UTILITY FUNCTIONS
	
	/**
	 * Removes all the empty columns from the item set
	 * 
	 * @param itemSet the set of columns to clean up
	 */
	
	private static void removeEmptyColumns (TreeSet itemSet)
	{
		Iterator colIter = itemSet.iterator ();
		while (colIter.hasNext ())
		{
			Column currCol = (Column) colIter.next ();
			if (currCol.items.size () == 0)
			{
				colIter.remove ();
			}
		}
	}
	
	/**
	 * Merges the columns of the given type with the columns to their right that
	 * overlap or contain them, drops the columns left empty and logs the result
	 */
	
	final TreeSet mergeColumnsOfType (TreeSet itemSet, int colType, ArrayList descSet, ArrayList balList, Column[] colArray)
	{
		NavigableSet summSet;
		Column currCol, currClose;
		Iterator colIter, closeIter;
		
		colIter = itemSet.iterator ();
		while (colIter.hasNext ())
		{
			currCol = (Column) colIter.next ();
			
			// empty the columns lying entirely left of the first column
			if (currCol.right < colArray[0].left)
			{
				currCol.items = new ArrayList ();
				currCol.rows = currCol.items;
			}
			
			if (currCol.items.size () == 0)
			{
				continue;
			}
			
			if ((currCol.getType () & colType) == 0)
			{
				continue;
			}
			
			summSet = itemSet.tailSet (currCol, false);
			closeIter = summSet.iterator ();
			while (closeIter.hasNext ())
			{
				currClose = (Column) closeIter.next ();
				
				// don't merge columns with no items in them, or that aren't of the
				// correct type
				if (currClose.items.size () == 0 || (currCol.getType () & (PageTextAnalyzer.CURRENCY_TYPE | PageTextAnalyzer.DATE_TYPE)) != 0 && (currClose.getType () & colType) == 0)
				{
					continue;
				}
				
				if (!currCol.contains (currClose) && !currClose.contains (currCol))
				{
					// a description or quantity column absorbs a narrow untyped column
					// starting just after it
					if ((currCol.isDescription || currCol.isBalance) && !currClose.isCurrency && !currClose.isDate && currCol.right > currClose.left - 3.0F * currClose.charWidth && currClose.right - currClose.left < 10.0F * currClose.charWidth)
					{
						currCol.merge (currClose, false);
					}
					
					// merge if they overlap
					if (currCol.overlapsColumn (currClose) && (currCol.isCurrency || balList.contains (currClose) == false) && (currCol.isDate || descSet.contains (currClose) == false))
					{
						currCol.merge (currClose, false);
						// colArray[0] follows the merge so it keeps naming the column that holds
						// its items.
						if (currClose.equals (colArray[0]))
						{
							colArray[0] = currCol;
						}
					}
					// Partly overlapping columns never reach the type changes below.
					continue;
				}
				
				// one column contains the other
				if ((currCol.isDate || currCol.isCurrency) == false)
				{
					if (descSet.get (0).equals (currClose) || balList.contains (currClose))
					{
						continue;
					}
					
					// the contained column loses its type
					currClose.isDate = currClose.isCurrency = false;
					
				}
				else if ((currCol.isCurrency ^ currClose.isCurrency) || (currCol.isDate ^ currClose.isDate))
				{
					currClose.isDate = currClose.isCurrency = false;
					currCol.isDate = currCol.isCurrency = false;
					
					log.translate ("***************** MERGING COLUMNS OF DIFFERENT TYPE, BAD THINGS AHEAD");
				}
				
				currCol.merge (currClose, false);
				if (currClose.equals (colArray[0]))
				{
					colArray[0] = currCol;
				}
			}
		}
		
		// remove any columns that stuck around with no items in them
		removeEmptyColumns (itemSet);
		
		// before returning, print out the final columns
		log.translate ("\n====> Columns after merge of type " + (colType == PageTextAnalyzer.DATE_TYPE ? "Date" : colType == PageTextAnalyzer.CURRENCY_TYPE ? "Curr" : "Desc/Quant"));
		if (log.settings.isDebug ())
		{
			Iterator colIt = itemSet.iterator ();
			while (colIt.hasNext ())
			{
				Column currColumn = (Column) colIt.next ();
				if (currColumn.items.size () > 0)
				{
					log.localize (currColumn.toString ());
				}
			}
		}
		return itemSet;
	}
	
	/**
	 * Merges into a column the small overlapping columns of another type and
	 * removes them from the set
	 * 
	 * @param itemSet the list of columns
	 * @param openColumn the column absorbing the overlapping ones
	 * @return the merged column set
	 */
	
	static TreeSet mergeOverlapping (TreeSet itemSet, Column openColumn)
	{
		Column currClose;
		Iterator closeIter = itemSet.iterator ();
		
		// merge across disparate column types
		while (closeIter.hasNext ())
		{
			currClose = (Column) closeIter.next ();
			
			// a much smaller column of another type and similar width is absorbed
			if (openColumn.equals (currClose) == false && openColumn.overlapsColumn (currClose) && (currClose.getType () != openColumn.getType () && currClose.items.size () < openColumn.items.size () * 0.25 && Math.abs (openColumn.width () - currClose.width ()) < openColumn.charWidth * 3))
			{
				openColumn.merge (currClose, false);
				// Removing through the iterator keeps the ongoing iteration valid.
				closeIter.remove ();
			}
		}
		
		return itemSet;
	}
	
	/**
	 * Collects the rows of the first columns that also appear in one of the
	 * second columns, and marks them as subtotal rows
	 * 
	 * @param descrColumns columns whose rows are scanned
	 * @param currColumns columns the rows are looked up in
	 * @return the rows found, sorted
	 */
	
	static ArrayList collectUnmatchedCells (ArrayList descrColumns, ArrayList currColumns)
	{
		Row currLine;
		TreeSet descrSet;
		Iterator descriptIter, colIt, lineIter;
		Column currCol;
		
		descrSet = new TreeSet ();
		
		descriptIter = descrColumns.iterator ();
		while (descriptIter.hasNext ())
		{
			currCol = (Column) descriptIter.next ();
			
			lineIter = currCol.items.iterator ();
			OUTER: while (lineIter.hasNext ())
			{
				currLine = (Row) lineIter.next ();
				
				// A row without a description qualifies only if its cell count is at most all the
				// columns plus one, e.g. 6 for 2 and 3 columns.
				if ((currLine.isHidden == false && !descrSet.contains (currLine)) && (currLine.hasDescription || (currLine.quantityCount + currLine.descriptionCount) <= descrColumns.size () + currColumns.size () + 1))
				{
					colIt = currColumns.iterator ();
					while (colIt.hasNext ())
					{
						currCol = (Column) colIt.next ();
						if (currCol.items.contains (currLine))
						{
							descrSet.add (currLine);
							currLine.hasSubtotal = true;
							// The first column holding the row ends the search for that row.
							continue OUTER;
						}
					}
				}
			}
		}
		return new ArrayList (descrSet);
	}

	//=================================================================================
	// other names used by the statement column finder

	public final TreeSet getColumnsFromRows (PageTextAnalyzer analyzer, SectionSet sections, ArrayList rows, boolean startWithSection, float scaleFactor, float firstColPos, float maxCols, int phase)
	{
		return extractColumns (analyzer, sections, rows, startWithSection, scaleFactor, firstColPos, maxCols, phase);
	}

	public static ArrayList findDateColumns (TreeSet itemSet, int rowCols, float maxCols, boolean mergeDateColumns)
	{
		return selectBestColumns (itemSet, rowCols, maxCols, mergeDateColumns);
	}

	final ArrayList findCurrencyColumns (TreeSet itemSet, ArrayList rows, ArrayList balList, String statementType, Row oneRow, boolean mergeColumns)
	{
		return pickSecondaryColumns (itemSet, rows, balList, statementType, oneRow, mergeColumns);
	}

	final Row getTopRow ()
	{
		return getFirstRow ();
	}

	final boolean isExcluded (Row currRow)
	{
		return classifyRow (currRow);
	}

	static ArrayList findTransactionRows (ArrayList descrColumns, ArrayList currColumns)
	{
		return collectUnmatchedCells (descrColumns, currColumns);
	}

	static TextCell[] matchLayout (Row currRow, int[] layoutArray)
	{
		return matchCellsToColumns (currRow, layoutArray);
	}

	static TreeSet mergeColumn (TreeSet itemSet, Column openColumn)
	{
		return mergeOverlapping (itemSet, openColumn);
	}

	final TreeSet mergeColumns (TreeSet itemSet, int colType, ArrayList descSet, ArrayList balList, Column[] colArray)
	{
		return mergeColumnsOfType (itemSet, colType, descSet, balList, colArray);
	}
}
