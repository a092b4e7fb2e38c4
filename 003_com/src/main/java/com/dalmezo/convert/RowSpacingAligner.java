/*
 * Infers table entry spacing from vertical row gaps and moves cells of continuation rows up into
 * the entries they continue. alignRows samples gaps, in tenths, between aligned rows near header
 * and currency rows, counts each distinct gap as a GapGroup and folds groups within 20% of each
 * other together. If the two smallest common gaps split into an in-entry gap and a between-entry
 * gap, rows farther below their predecessor than the boundary between them become continuations
 * and take cells from up to four following rows. Rows are changed in place.
 */
package com.dalmezo.convert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

/** Measures the vertical gaps between rows whose cells line up, groups similar gaps, and where a small gap inside table
 * entries and a larger gap between entries are found, moves the cells of continuation rows up into the row they continue.
 * */
public final class RowSpacingAligner
{
  /**
   * Each sampled gap in tenths, with duplicates kept so Collections.frequency can count them; both
   * collections keep their contents across alignRows calls on one instance.
   */
  private ArrayList gapSamples = new ArrayList();
  private TreeSet distinctGaps = new TreeSet();
  /**
   * How many row positions after a header or currency row still count as near it.
   */
  private static int tolerance = 4;
  
  /**
   * Collects the gaps between aligned rows, consolidates similar gaps into GapGroups and, if the spacing shows separate
   * in-entry and between-entry gaps, aligns continuation rows to the rows above them.  Returns the list of rows.
   * */
  final ArrayList alignRows(Logger2 logger, RowFilter rFilter, ArrayList rowsArrayList, float nominalRowHeight, TreeSet interval, ArrayList accepted, ArrayList hiddenLeftColumns)
  	{	int lastHeader = -tolerance, incorrectFirstColumn = -tolerance, lastEntry = 0, qColumnStartsSum = 0, lastMergeIndex = -1, differentBlockCount = 0;
    	// The markers start at -tolerance, so only index 0 lies within tolerance until a header or
    	// currency row is seen; qColumnStartsSum counts currency rows.
    	Column descriptionColumn = null;
      
      // Choose the description column: the complete column with the most rows, then the widest.
    	for (Iterator j = interval.iterator(); j.hasNext(); )
	      { Column c = (Column) j.next();
	      	if (!c.complete) continue;
	      	if (descriptionColumn == null 
	      			|| c.rows.size() > descriptionColumn.rows.size()
	      			|| c.rows.size() == descriptionColumn.rows.size() && c.xMax - c.xMin > descriptionColumn.xMax - descriptionColumn.xMin)
	      		descriptionColumn = c;
	      	
	      }
    	
      // Sample the gaps between rows of normal height whose cells align, close to a header and a currency row.
    	Row lastRow = null;
    	for (Iterator j = rowsArrayList.iterator(); j.hasNext(); lastEntry++)
	      { Row thisRow = (Row) j.next();
	      	// Only rows within 10% of the nominal height are sampled; lastEntry still counts
	      	// skipped rows because it advances in the loop header.
	      	if (thisRow.height <= nominalRowHeight * .9 || thisRow.height >= nominalRowHeight * 1.1)
	      		continue;
	      	// A jump of more than four row heights resets both markers, which closes the window
	      	// again.
	      	if (lastRow == null || thisRow.bottom - lastRow.bottom > 4 * nominalRowHeight)
	      		lastHeader = incorrectFirstColumn = -tolerance;
	      	
	      	// A labelled row with an underlined cell that an accepted column takes marks a header
	      	// at this index.
	      	if (thisRow.hasLabels)
	      		leftColumnsAcceptor: for (Iterator r = accepted.iterator(); r.hasNext(); )
	      			{	Column c = (Column) r.next();
	      		  	for (Iterator q = thisRow.cells.iterator(); q.hasNext(); )
	      		  		{	Cell testCell = (Cell) q.next();	      	  				
	      		  			if (testCell.underlined && c.accepts(testCell, 1))
		      		  			{	lastHeader = lastEntry;
		      		  				break leftColumnsAcceptor;
		      		  			}
	      		  		}
	      			}
	    		
	      	// Near a header, a numbered row with an OCR cell taken by a hidden left column marks a
	      	// currency row and is counted.
	      	if (thisRow.hasNumbers && lastEntry - lastHeader <= tolerance)
	      		rightColumnsAcceptor: for (Iterator r = hiddenLeftColumns.iterator(); r.hasNext(); )
	      			{	Column c = (Column) r.next();
	      		  	for (Iterator q = thisRow.cells.iterator(); q.hasNext(); )
	      		  		{	Cell testCell = (Cell) q.next();	      	  				
	      		  			if (testCell.ocr && c.accepts(testCell, 1))
		      		  			{	incorrectFirstColumn = lastEntry;
				      					qColumnStartsSum++;
		      		  				break rightColumnsAcceptor;
		      		  			}
	      		  		}
	      			}
	      
	      	// Inside both windows a gap is sampled from the first cell that aligns with a cell of
	      	// the previous row; differentBlockCount counts changes of block index among such rows.
	      	if (lastRow != null && lastEntry - lastHeader <= tolerance && lastEntry - incorrectFirstColumn <= tolerance)
	      		{	nextColumnsAcceptor: for (Iterator r = thisRow.cells.iterator(); r.hasNext(); )
			      		{	Cell cell = (Cell) r.next();
			        		for (Iterator k = lastRow.cells.iterator(); k.hasNext(); )
					        	if (cell.alignsWith((Cell) k.next(), false))
					        		{	if (lastMergeIndex != thisRow.blockIndex)
					        				differentBlockCount++;
		    			        		lastMergeIndex = thisRow.blockIndex;
					        			float gapCoefficient;
					        			if ((gapCoefficient = thisRow.bottom - lastRow.bottom) > .85 * nominalRowHeight) { // skip incidental tiny spacing
					        				// Gaps are kept in tenths, so 14.36 becomes 144; a
					        				// distance of ten row heights or more still advances
					        				// lastRow without a sample.
					        				if (gapCoefficient < 10 * nominalRowHeight)
					        					{	Integer gap = Integer.valueOf(Math.round(gapCoefficient * 10));
						        					gapSamples.add(gap);
						        					distinctGaps.add(gap);
					        					}
					        				lastRow = thisRow;
					        			}
					        		break nextColumnsAcceptor;
					        	}
			      		}
	      		}
	      	else
	      		lastRow = thisRow;
	      }
      	
      	ArrayList dyArray = new ArrayList();
      	
	      // Sorting uses GapGroup.compareTo, so the most frequent gap comes first.
	      for (Iterator j = distinctGaps.iterator(); j.hasNext(); )
		      { Integer gap = (Integer) j.next();
	        	dyArray.add(new GapGroup(this, gap.intValue(), Collections.frequency(gapSamples, gap)));
		      }
		    Collections.sort(dyArray);
		    ArrayList remainingDYs = (ArrayList) dyArray.clone();
		    ArrayList consolidatedDYs = new ArrayList();
		    
		    // Consolidate gaps within 20% of each other into a weighted average of the spacing.
				while (remainingDYs.size() > 0)
					{ GapGroup gapGroup = (GapGroup) remainingDYs.get(0);
						GapGroup accumulator = new GapGroup(this, gapGroup.gap, gapGroup.frequency);
						consolidatedDYs.add(accumulator);
						remainingDYs.remove(0);
						// The window is fixed by the seed gap: seed 144 gives low 115 and high
						// 173, and both bounds are exclusive.
						int gapSum = accumulator.gap * accumulator.frequency, accumulatorLow = (int) (accumulator.gap * .8), accumulatorHigh = (int) (accumulator.gap * 1.2 + .5);
						for (Iterator j = remainingDYs.iterator(); j.hasNext(); )
							{ gapGroup = (GapGroup) j.next();
							if (gapGroup.gap > accumulatorLow && gapGroup.gap < accumulatorHigh)
								{	accumulator.frequency += gapGroup.frequency;
								  gapSum += gapGroup.gap * gapGroup.frequency;
									j.remove();
								}
							}
						// Frequency-weighted mean, rounded: 144 with 5 samples and 150 with 2 give
						// 1020 / 7, rounded to 146.
						accumulator.gap = (int) ((gapSum + .0) / accumulator.frequency + .5);
					}
		    
        // Smallest gap first, so first() and higher() below give the two smallest common gaps.
        TreeSet commonDYs = new TreeSet(byGapComparator);
	      for (Iterator j = consolidatedDYs.iterator(); j.hasNext(); )
		      { GapGroup gapGroup = (GapGroup) j.next();
		      	// With 10 or fewer currency rows any repeated gap qualifies; the division is an
		      	// integer division, so with 35 rows the frequency must exceed 3.
		      	if (qColumnStartsSum <= 10 && gapGroup.frequency > 1 || qColumnStartsSum > 10 && gapGroup.frequency > qColumnStartsSum / 10)
		          commonDYs.add(gapGroup);
		      }
	      
      // With one common gap, the second group joins when the first group's gap is larger, so a
      // smaller in-entry gap is available.
      if (commonDYs.size() == 1 && consolidatedDYs.size() >= 2 && ((GapGroup) consolidatedDYs.get(0)).gap > ((GapGroup) consolidatedDYs.get(1)).gap)
	      	commonDYs.add((GapGroup) consolidatedDYs.get(1));
      
      // The smallest common gap is the in-entry gap, the next one the gap between entries; gaps well beyond that are summed.
      GapGroup standardDY = null, bigDY = null, summedBigDY = new GapGroup(this, 0, 0);
      if (commonDYs.size() >= 2)
      	{ standardDY = (GapGroup) commonDYs.first();
      		bigDY = (GapGroup) commonDYs.higher(standardDY);
          for (Iterator j = consolidatedDYs.iterator(); j.hasNext(); )
            { GapGroup c = (GapGroup) j.next();
              // Groups 10% or more above bigDY count as extra-large, e.g. 264 or more when bigDY
              // is 240.
              if (c.gap / (float) bigDY.gap >= 1.1f)
                { summedBigDY.frequency += c.frequency;
                }
            }
      	}
      if (bigDY != null && standardDY != null)
      	{ logger.logInfo("Intrady " + standardDY.describe(nominalRowHeight) + ",  Interdy " + bigDY.describe(nominalRowHeight) + ",  gaps " + summedBigDY.frequency + " on " + qColumnStartsSum + " currency rows");
	      	// Example with the ratios in range: 20 currency rows, bigDY frequency 15, 3 block
	      	// changes and 4 extra-large gaps; 15 + 3 falls short of 20, but 15 + 4 + 3 = 22
	      	// reaches 18, and 4 is under 10, so alignment runs.
	      	if (bigDY.gapRatio(nominalRowHeight) > 1.5 && standardDY.gapRatio(nominalRowHeight) < 1.5
	      			&& bigDY.frequency < 1.5 * qColumnStartsSum
	      			&& summedBigDY.frequency < qColumnStartsSum * .50
	      			&& (bigDY.frequency + differentBlockCount >= qColumnStartsSum
	      					|| bigDY.frequency + Math.min(summedBigDY.frequency, 6) + differentBlockCount >= qColumnStartsSum * .9)
	      	   )
		      	{ // Rows further below their predecessor than the boundary between the two gaps may be continuation rows.
		      		// Mean of the two gaps in units: 144 and 240 give 19.2.
		      		double midGap = standardDY.gap; midGap += bigDY.gap; midGap /= 20;
              // The difference is in tenths, so this fires when the gaps differ by more than 0.9
              // row heights and moves the boundary toward the smaller gap: 144 and 240 at height
              // 10 give 18.24.
              if (bigDY.gap - standardDY.gap > 9f * nominalRowHeight)
                midGap = (3 * standardDY.gap + 2 * bigDY.gap) / 50.0;
              logger.logInfo("Have cells that may need to be aligned.  Intra/Inter boundary is " + Config.distanceFormat.format(midGap) + ", Descr xmin " + (descriptionColumn == null ? " none" : Config.distanceFormat.format(descriptionColumn.xMin)));
		      		
		        	// From here lastRow follows every row, so each row is judged against the one
		        	// directly above it in the same block.
		        	lastRow = null;
		        	int lastEndingIndex = 0;
		      		for (int j = 0; j < rowsArrayList.size(); j++)
		      			{	Row testRow = (Row) rowsArrayList.get(j);
        				boolean continuation = lastEndingIndex == testRow.blockIndex
                			&& lastRow != null
                      && testRow.wordCount < Config.maxWordCount
	      					&& testRow.bottom - lastRow.bottom > midGap;
		      				
		      			// A header row with a cell in one of the columns is not a continuation.
		      			if (continuation)
		      				for (Iterator k = testRow.cells.iterator(); k.hasNext(); )
		      					{	Cell cxD = (Cell) k.next();
		      						// Only header rows are checked; a cell taken by any accepted
		      						// or hidden left column cancels the continuation.
		      						if (testRow.inHeader)
		      							{	for (Iterator r = accepted.iterator(); r.hasNext(); )
					      					{	Column c = (Column) r.next();
					      		  			if (c.accepts(cxD, -1))
					      		  				continuation = false;
					  		      			}
		      								if (continuation)
				      		  			for (Iterator r = hiddenLeftColumns.iterator(); r.hasNext(); )
				      		  				{	Column c = (Column) r.next();
				      		  					if (c.accepts(cxD, -1))
				      		  						continuation = false;
				      		  				}
		      							}
		      					}
		      				if (continuation)
		      					{	float midpoint = testRow.midpoint();
		      						// Rejected when centered more than one median row height right
		      						// of the description column's left edge, or left of the first
		      						// accepted column.
		      						if (descriptionColumn != null && midpoint - descriptionColumn.xMin > testRow.medianHeight || midpoint < ((Column) accepted.get(0)).xMin)
		      							continuation = false;
			              }

			        		// Move the cells of the following rows up into this row while they stay within the in-entry gap.
			        		if (continuation)
			        			{	boolean aligned = false, hasNumbers = testRow.hasNumbers, hasLabels = testRow.hasLabels;
			        				Row firstRow = testRow;
			        				// At most four following rows are examined; each gap is
			        				// measured from the previously examined row, and a gap of
			        				// midGap or more, or a filter match with the next row at least
			        				// .75 row heights lower, stops the scan.
			        				for (int r = 1; r < 5 && j + r < rowsArrayList.size(); r++) {
									        Row nextRow = (Row) rowsArrayList.get(j + r);
									        float gap = nextRow.top - firstRow.top, dy = nextRow.bottom - firstRow.bottom, qMinDimension = Math.min(nextRow.top - firstRow.top, nextRow.bottom - firstRow.bottom);
									        if (Math.abs(gap - dy) > 2.0)
									        	logger.logInfo("Deltas are different by " + Math.abs(gap - dy) + " at " + nextRow.toString());
									        if (qMinDimension >= midGap || (rFilter.matches(testRow) || rFilter.matches(nextRow)) && nextRow.bottom - testRow.bottom >= nominalRowHeight * .75f)
									      		break;
				        					boolean moveNext = false, hiddenNumeric = false, hiddenItalic = false;
				        				for (Iterator i = nextRow.cells.iterator(); i.hasNext(); )
				        					{ Cell cxD = (Cell) i.next();
				        						// Skipped: every cell when no row has numbers or
				        						// labels; a numeric or italic cell of a kind the
				        						// entry already has, until a cell of that row has
				        						// moved; and non-OCR, non-underlined cells more than
				        						// midGap below.
				        						if (!testRow.hasNumbers && !testRow.hasLabels && !nextRow.hasNumbers && !nextRow.hasLabels 
				        								|| !moveNext && (hasNumbers && cxD.numeric || hasLabels && cxD.italic)
				        								|| !cxD.ocr && !cxD.underlined && nextRow.bottom - testRow.bottom > midGap)
				        							continue;
				        						// A cell overlapping one already in this row is left
				        						// behind.
				        						boolean overlaps = false;
					        					for (Iterator k = testRow.cells.iterator(); k.hasNext(); )
				      		  		  	if (cxD.overlapsWith((Cell) k.next()))
				      		  		  		{ overlaps = true; 
				      		  		  			break;
				      		  		  		}
					        					if (!overlaps)
						      		  		{	logger.logDetail("Aligning " + cxD.text + " to row " + testRow.toString());
						      		  			// Removed through the iterator, then shifted so its
						      		  			// baseline meets this row's bottom: baseline 512 and
						      		  			// bottom 500 shift it by -12.
						      		  			i.remove();
						      		  			cxD.shiftBy(testRow.bottom - cxD.baseline);
						      		  			testRow.addCell(cxD);
						      		  			aligned = true;
						      		  			moveNext = true; 
						      		  			if (cxD.numeric) hiddenNumeric = true;
						      		  			if (cxD.italic) hiddenItalic = true;
						      		  		}
				        					}
				        					// A row that lost cells is refreshed but stays in the
				        					// list.
				        					if (moveNext)
				        						nextRow.refresh();
				        					// Later gaps are measured from this row, and moved
				        					// numeric or italic cells add to the kinds the entry
				        					// holds.
				        					firstRow = nextRow;
				        					hasNumbers |= hiddenNumeric;
				        					hasLabels |= hiddenItalic;
				        				}
			        				if (aligned)
			      						testRow.normalize();
			        			}
			        		lastRow = testRow;
			        		lastEndingIndex = testRow.blockIndex;
		      			}
		      	}
		      else for (Iterator j = consolidatedDYs.iterator(); j.hasNext(); )
		      	{	GapGroup gentleST = (GapGroup) j.next();
		      		if (gentleST.frequency <= 1) continue;
		      		logger.logInfo("DY group " + gentleST.describe(nominalRowHeight));
		      	}
      	}
  	return rowsArrayList;
}
  
  private static final Comparator byGapComparator = new ByGapComparator();
  /**
   * Also used by GapGroup.compare.
   */
  static final Comparator byFrequencyComparator = new ByFrequencyComparator();
}
