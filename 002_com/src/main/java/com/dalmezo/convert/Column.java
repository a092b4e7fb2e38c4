package com.dalmezo.convert;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.regex.Pattern;

final class Column implements Comparable,Comparator {

	
	// currencyX of the item that started a currency column
	private float lastLength;
	
	// text length of the last currency item checked
	private int lastLength2;
	
	// 0 - undecided, 1 - decimals aligned, -1 - left edges aligned
	private int justification;

	//=================================================================================
	// properties

	float spaceWidth; // width allocated for a single space
	float charWidth; // width allocated for a single character
	ArrayList items;
	float left,right,alignedRight;
	float decimalX; // for currency columns
	TreeSet pages; // page number(s) where column occurs
	boolean isDate, isCurrency, isRefno, isBalance , isDescription;
	boolean hasDebit, hasCredit, hasCr , hasSign;
	boolean isItem;
	boolean hasNoPercent;
	Pattern pattern;
	int overlapsDescrip;

	//=================================================================================

	int transCount; // number of transactions in column
	private float height; // height of text
	float density; // average gap between rows
	int dateMatchCount;
	float cachedScore;
	// other name of items (the same list), and flags set by the statement column finder
	ArrayList rows;
	boolean isWide, isExtra;

	//=================================================================================
	// constructor starting a column from a cell of a row

	public Column(PageTextAnalyzer parser0, Row row, TextCell item, String keyword) {
		super();
		parser = parser0;
		cachedScore = Float.NaN;
		// Starting at the extremes lets the first addItem call set both edges through min and max.
		left = Float.MAX_VALUE;
		right = -Float.MAX_VALUE;
		pages = new TreeSet();
		items = new ArrayList();
		rows = items;
		isDate = item.isDate;
		if (item.isCurrency) {
			isCurrency = true;
			decimalX = item.decimalX;			
			lastLength = item.currencyX;
		}
		isDescription = item.isDescription;
		isRefno = item.isRefNo;
		isBalance = item.isQuantity;
		isItem = item.isKeyword;
		if (isDate) {
			pattern = item.pattern;
		}
		if (isCurrency) {
			// A cell flagged as both date and currency ends up with the currency pattern, because
			// this runs last.
			pattern = parser.currencyPattern;
		}
		
		// This has to run after the type flags are set, because addItem only records signs when
		// isCurrency is already true.
		addItem(row, item, keyword);
		
	}

	
	public final boolean accepts(final TextCell item, final boolean finalPass) {

		/*
		 * need lots of heuristics to handle the many combinations of cases lets
		 * look first at special cases
		 */
		if (finalPass) {
			// 1) don't mix data types
			if (isDate ^ item.isDate)
				return false;
			if (isCurrency ^ item.isCurrency)
				return false;
			if (!heightSimilar(item.fontSize)) {
				return false;
			}
		}
		// Tolerance of 1.4 spaces, e.g. a spaceWidth of 4 allows 5.6 units of drift.
		float maxSpace = spaceWidth*1.4f; 
	
		// 2 currency
		if (item.isCurrency) {
			// currency must fit within the column
			if (!fitsWithin(item, -1)) {
				return false;
			}

			
			// don't merge with any part of current columns at right
			if (item.left < right - charWidth*15) {
				// Rejects items starting more than 15 characters left of the right edge, e.g. 75
				// units when charWidth is 5.
				return false;
			}

			// currency columns usually merge if their 
			// interior numbers (not decimals) or
			// their non-numbers (not currencies) align

			// check decimal position or numbers
			final boolean rightJustifiedNumbers = (Math.abs(decimalX
					- item.decimalX) < maxSpace);

			// check currencies
			final boolean rightJustifiedCurrencys = (Math.abs(left
					- item.left) < spaceWidth)
					&& ((Float.isNaN(lastLength) && Float
							.isNaN(item.currencyX)) || (!Float.isNaN(lastLength
							- item.currencyX) && Math
							.abs(lastLength - item.currencyX) < charWidth * 1.5));

			// main path of code

			// this section sets a single flag
			// which may turn left or right justification off
			// when we are sure that it is turned off
			if ((justification == 0) && (item.text.length() != lastLength2)
					&& (lastLength2 >= 3)) {
				// decimal positions line up
				if (rightJustifiedNumbers) {
					// The justification is decided only once, and only when this item's length
					// differs from the last one's, which was at least 3 characters. Items of equal
					// length line up both ways, so they say nothing about which way the column is
					// justified. When both alignments hold, decimal alignment wins.
					justification = 1;
				}
				// left edges line up
				else if (rightJustifiedCurrencys) {
					justification = -1;
				}
			}
			// This updates state even when the item is then rejected, so checking the same item
			// twice can change the outcome. While justification is still 0, items are judged by
			// decimal alignment.
			lastLength2 = item.text.length();
			// accept if the item lines up the way this column is justified
			if (((justification >= 0) && rightJustifiedNumbers)
					|| ((justification < 0) && rightJustifiedCurrencys)) {
				// aligned - ok to merge
				return true;
			} else {
				// mis-aligned - never merge
				return false;
			}

		} else if (item.isDate) {
			// dates only merge if they have same pattern
			if (!item.pattern.equals(this.pattern)) {
				return false;
			}
			// don't merge with any part of current columns at right
			if (item.right > left + charWidth*20) {
				return false;
			}

		
			// check left alignment or right alignment
			if ((Math.abs(left - item.left) < maxSpace)
					|| (Math.abs(right - item.right) < maxSpace))
				return true;
			else
				return false;

		}

		else {
			// other string types

			// STEP 1 (exact sign matches)
			// on some documents we only merge exact alignments
			// either left or right (esp for counts + balances)
			
			
			if (finalPass) {
				
				// In the final pass, strings must start within half a character of the column's
				// left edge.
				if (Math.abs(left-item.left)>charWidth*0.5)  {
					return false;
				}
				
			} else {
				// in middle passes we only check if column fits within
				if (fitsWithin(item, 1)) {
					return true;
				} else {
				
					// step 2 (merge close entries)
					// in final pass we don't merge close columns
					// merge if not too far left
					if (Math.abs(item.left - left) > charWidth * 3) {
						// Items starting more than 3 characters from the left edge, on either
						// side, are refused.
						return false;
						
					}
				}
			}
			
				
		}
		return true;
	}



	//=================================================================================

	public final void addItem(final Row row,final TextCell item,final String keyword) {
		
		
		// adds row to column
			
			items.add(row);
			
			left = Math.min(left, item.left);
			right = Math.max(right, item.right);		
			height = (float) Math.max(height, item.fontSize);
			spaceWidth = (float) Math.max(spaceWidth, item.maxWidth);
			charWidth = (float) Math.max(charWidth, item.charWidth);
			isDescription |= item.isDescription;
			isRefno |= item.isRefNo;
			isBalance |= item.isQuantity;
			pages.add(row.pageIndex);

			/*
			 * transactions
			*/
		
			if ((keyword.equals("debits") || keyword.equals("credits") || keyword
					.equals("trans"))) {
				// Only these three keywords count as transactions. keyword must not be null.
				transCount++;
			}
			

			if (isCurrency) {
				// keep track of minus signs and credit dubiety
				if (item.text.contains("CR") || item.text.contains("Cr")
						|| item.text.contains("+")) {
					hasCr = true;
				}
				// Every currency item sets exactly one of hasCredit or hasDebit. A "-" anywhere in
				// the text counts.
				if (item.text.contains("DB") || item.text.contains("-")
						|| item.text.startsWith("(")) {
					hasCredit = true;
				} else {
					hasDebit = true;
				}
			}

			// recognize additional dates
			if (parser.bankPatterns.datePattern.matcher(item.lowerOutput).find()) {
				dateMatchCount++;
			}

			// Set once any row lacks "%", and never cleared.
			if (!row.text.contains("%"))
				hasNoPercent = true;

		}

		/**
		 * A negative bias also accepts any overlap over 1.25 spaces. A zero bias accepts over half
		 * the item's width. Otherwise the item needs over 70% inside, over 10 characters inside,
		 * or over 2/3 inside with one edge within a space.
		 */
		public final boolean fitsWithin(final TextCell item, final int bias) {

			// if the item does not remotely overlap the column, could not be
			// within it
			if ((right < item.left) || (item.right < left)) {
				return false;
			}

			float overlap = overlapWithItem(item);
			// in bias mode, we have fit it if we overlap by more than 1.25 spaces
			if (bias < 0) {
				if (overlap > spaceWidth * 1.25) {
					return true;
				}
			}
			// For a zero-width item this is 0/0 = NaN, so every ratio test below fails.
			float ratio = overlap / (item.right - item.left);

			// if more than 0.5 of letters within column -> true
			if ((bias == 0) && (ratio > 0.5)) {
				return true;
			}

			if (ratio > 0.70) {
				// 70% of entry OK
				return true;
			}

			if (overlap > 10 * charWidth) {
				// or 10 characters +
				return true;
			}

			if ((Math.abs(left - item.left) <= spaceWidth)
					|| (Math.abs(right - item.right) <= spaceWidth)) {
				if (ratio > 0.66) {
					// 2/3 of entry OK if aligned one side
					return true;
				}
			}

			return false;
		}

		/**
		 * returns true if columns overlap by quite a bit or strongly line-up at
		 * the right
		 */
		public final boolean overlapsColumn(final Column other) {
			if ((right < other.left) || (other.right < left)) {
				return false;
			}
			float overlap = overlapWithColumn(other);
			// Strings need more than one character of overlap. Dates and currencies need decimals
			// within 2.5 characters, or overlap over 85% of the narrower column. For example,
			// widths of 40 and 60 with 36 of overlap give 0.9, which passes.
			if (!(isDate || isCurrency)) {
				// is string
				// if we overlap by 1 character or more
				if (overlap > charWidth)
					return true;
			} else {
				// is date or currency
				// if currency x's line-up
				if (isCurrency && (Math.abs(decimalX - other.decimalX) < 2.5 * charWidth)) {
					return true;
				}

				// or we overlap by more than 85%
				float ratio = overlap
						/ Math.min(right - left, other.right
								- other.left);
				if (ratio > 0.85) {
					return true;
				}
			}
			return false;
		}

		/**
		 * returns true if the other column lies next to this one
		 */

		public final boolean isAdjacentTo(Column other, final boolean tight) {
			float d;

			// never of widely differing fontsize
			if (!heightSimilar(other.height)) {
				return false;
			}

			// try overlap
			if (overlapsColumn(other)) {
				// currencies whose decimals line up within 3 char widths
				if (isCurrency && Math.abs(decimalX-other.decimalX)<3*charWidth) {
					return true;
				}
				// Overlapping columns count as adjacent only when they are currencies with
				// decimals within 3 characters.
				return false;
			}

			if (isDate) {
				d = charWidth * 14f;
			}
			else {
				// The gap limit scales with page height: 25 characters at a height of 560, about
				// 35.4 at 792. A tight check widens it by half.
				d = charWidth * (parser.pageHeight / 560f * 25f);
			}
			if (tight) d*=1.5f; 
			
			if (Math.abs(left - other.right) < d) {
				// immediately adjacent
				return true;
			}

			if (Math.abs(other.left - right) < d) {
				// immediately adjacent
				return true;
			}

			return false;
		}

		/**
		 * return true if height of two column items similar
		 */
		private boolean heightSimilar(final float targetHeight) {
			// Heights within 25% of the larger one count as similar: 10 and 8 pass (2 < 2.5), 10
			// and 7 fail.
			if (Math
					.abs(height - targetHeight) < (Math.max(height, targetHeight) * 0.25f)) {
				return true;
			}
			return false;
		}

		//=================================================================================

		public final boolean contains(Column target) {
			// The inequalities are strict, so a shared edge means not contained.
			if ((left < target.left) && (right > target.right)) {
				return true;
			}
			
			return false;
		}

		//=================================================================================

		/**
		 * computes amount of overlap between two columns (can be negative)
		 */
		public final float overlapWithColumn(Column target) {
			return Math.min(right, target.right)
					- Math.max(left, target.left);
		}

		//=================================================================================

		/**
		 * computes amount of overlap between the column and an item (can be negative)
		 */
		public final float overlapWithItem(TextCell item) {
			return Math.min(right, item.right) - Math.max(left, item.left);
		}

		//=================================================================================

		private PageTextAnalyzer parser;

		//=================================================================================
		public final boolean spansRange(final ArrayList rowList, final int start,
				final int end) {
			for (Iterator iterator = items.iterator(); iterator.hasNext();) {
				Row row = (Row) iterator.next();
				// Rows missing from rowList give -1 and never match a start of 0 or more.
				if ((rowList.indexOf(row) >= start)
						&& (rowList.indexOf(row) <= end)) {
					return true;
				}
			}
			return false;
		}

		//=================================================================================

		// return overlap if the same type

		public final float overlapIfSameType(TextCell item2, boolean targetIsDate,
				boolean targetIsCurrency) {
			if ((targetIsDate ^ isDate) || (targetIsCurrency ^ isCurrency)) {
				// A type mismatch returns 0, which looks the same as columns that merely touch.
				return 0f;
			}
			return overlapWithItem(item2);
		}

		//=================================================================================

		/**
		 * merges compatible column into target
		 */
		public final void merge(final Column source, final boolean repositionItems) {

			// only date and currency columns get aligned
			final boolean repositionItems2 = (repositionItems && (isCurrency||isDate));
			
			parser.textSink
					.translate("Merging " + (repositionItems2 ? "and aligning " : "") + " column "
							+ toString() + " with "
							+ source.toString());

			Iterator it = source.pages.iterator();
			
			while (it.hasNext()) {
				Integer page = (Integer) it.next();
				this.pages.add(page);
			}
		
			height = Math.max(height, source.height);
			spaceWidth = Math.max(spaceWidth, source.spaceWidth);
			charWidth = Math.max(charWidth, source.charWidth);

			
			// merge items
			for (Iterator iterator1 = source.items
					.iterator(); iterator1.hasNext();) {
				Row row = (Row) iterator1.next();
				// A row can belong to both columns, so duplicates are skipped.
				if (!items.contains(row))
					items.add(row);
				
				// re-align entries in row
				if (repositionItems2) {
					for (Iterator iterator2 = row.cells.iterator(); iterator2
							.hasNext();) {
						TextCell item2 = (TextCell) iterator2
								.next();
																	
						// it must be recognized as a date or currency	
						
						// also it must belong to both target and source
						
						if (isDate && item2.isDate) {
							// Only cells inside the source column's extent are moved. Dates move
							// to this column's left edge, currencies to its decimalX.
							if (source.fitsWithin(item2, 1)) {
								item2.shiftX(left - item2.left);
								right = Math.max(right, item2.right);
							}
						}
						if (isCurrency && item2.isCurrency) {
							if (source.fitsWithin(item2, 1)) {
								item2.shiftX(decimalX - item2.decimalX);
								left = Math.min(left, item2.left);
								right = Math.max(right, item2.right);
							}
						}

					}
				}
			}
			// When realigning, left and right were already widened cell by cell above.
			// alignedRight then records the union of the right edges.
			if (!repositionItems2) {
				this.left = Math.min(this.left, source.left);
				this.right = Math.max(this.right, source.right);
			} else {
				this.alignedRight = Math.max(this.right,
						source.right);
			}

			
			// clear out source column
			source.items = new ArrayList();
			source.rows = source.items;
			
			
			this.transCount += source.transCount;
			this.dateMatchCount += source.dateMatchCount;
			this.hasDebit |= source.hasDebit;
			this.hasCredit |= source.hasCredit;
			this.hasCr |= source.hasCr;
			this.hasNoPercent |= source.hasNoPercent;
			
			// density stays 0 until computeDensity runs, so the minimum can come from a column
			// that was never measured.
			this.density = Math.min(this.density,source.density);
			
		}

		//=================================================================================

		public final int itemCount() {
			return items.size();
		}

		//=================================================================================

		public final float width() {
			return right - left;
		}

		//=================================================================================

		/**
		 * get type of column
		 */
		public final int getType() {

			if (isDate) {
				return PageTextAnalyzer.TYPE_DATE;
			}
			if (isCurrency) {
				return PageTextAnalyzer.TYPE_CURRENCY;
			}
			if (isDescription) {
				return PageTextAnalyzer.TYPE_DESCRIPTION;
			}
			if (isBalance) {
				return PageTextAnalyzer.TYPE_BALANCE;
			}
			if (isRefno) {
				return PageTextAnalyzer.TYPE_REFNO;
			}

			if (isItem) {
				return PageTextAnalyzer.TYPE_ITEM;
			}

			return 0;
		}

		//=================================================================================

		public final float computeDensity(final ArrayList allRows) {
			// Columns with more than 25 items get a fixed density of 1.
			if (items.size() > 25) {
				this.density = 1f;
			}
			else {
				int i0=-1;
				int lastPage=-1;
				int sum=1;
				Iterator it = items.iterator();
				while(it.hasNext()) {
					Row row = (Row)it.next();
					int i1 = allRows.indexOf(row);
					// A jump of two or more pages restarts the gap count and adds 1. Otherwise sum
					// adds the row-index gaps between entries in list order. For example, indices
					// 3, 5 and 9 on one page give (1+2+4)/3 = 2.33.
					if (row.pageIndex!=lastPage) {
						if (row.pageIndex!=lastPage+1) {
							// skip 2 pages or more
							i0=-1;
							sum++;
						}	
					}
					if (i0>=0) {
						sum += (i1-i0);
					}
					i0 = i1;
					lastPage = row.pageIndex;
				}
				this.density = (float) sum / items.size();
	}
			return this.density;
}



	@Override
	public final int compareTo(Object o) {
		return compare(this, o);
	}

	//=================================================================================

	@Override
	public final int compare(Object o1, Object o2) {
		// Ordering uses the shared PARAGRAPH_ORDER and does not depend on the instance compare is
		// called on.
		return PageTextAnalyzer.PARAGRAPH_ORDER
				.compare((Column) o1,
						(Column) o2);
	}

	//=================================================================================

	@Override
	public final String toString() {

		String type;

		if (isDate) {
			type = "Date";
		} else if (isCurrency) {
			type = "Currency";
		} else if (isDescription) {
			type = "Description";
		} else if (isRefno) {
			type ="Refno";
		} else if (isItem) {
			type = "Item";
		} else {
			type = "none";
		}

		String pagesString = "";
		for (Iterator iterator = pages.iterator(); iterator
				.hasNext();) {
			Integer page = (Integer) iterator.next();
			pagesString += page + ",";
		}

		// The result ends with a newline for log output.
		return "Col [ " + items.size()  + ":"+transCount+ "]" + "  "
			+type+" @ "
			+ PageTextAnalyzer.oneDecimalFormat
				.format(this.left)
			+ "->"
			+ PageTextAnalyzer.oneDecimalFormat
				.format(this.right) 
			+ (isCurrency ? ", xdec "
					+ PageTextAnalyzer.oneDecimalFormat
						.format(decimalX)
					: "") + 
					
					
			", Height:" + PageTextAnalyzer.oneDecimalFormat.format(height)
			+ " Char Width:"+PageTextAnalyzer.oneDecimalFormat.format(charWidth)
			+ " Space width:"+ PageTextAnalyzer.oneDecimalFormat.format(spaceWidth)
			+ ", Just: " + justification + ", Pages:" + pagesString+", Density:" + PageTextAnalyzer.oneDecimalFormat.format(density)
+", overlapsdescrip "+overlapsDescrip+"\n";
	}

	//=================================================================================
	// other names used by the statement column finder and parser

	public final int count() {
		return itemCount();
	}

	public final boolean matches(TextCell item, int bias) {
		return fitsWithin(item, bias);
	}

	public final boolean aligns(TextCell item, int bias) {
		return fitsWithin(item, bias);
	}

	public final boolean contains(TextCell item, boolean finalPass) {
		return accepts(item, finalPass);
	}

	public final boolean fits(TextCell item, boolean finalPass) {
		return accepts(item, finalPass);
	}

	public final void add(Row row, TextCell item, String keyword) {
		addItem(row, item, keyword);
	}

	public final void absorb(Column source, boolean repositionItems) {
		merge(source, repositionItems);
	}

	public final float matchScore(TextCell item, boolean targetIsDate, boolean targetIsCurrency) {
		return overlapIfSameType(item, targetIsDate, targetIsCurrency);
	}

	public final float overlap(TextCell item) {
		return overlapWithItem(item);
	}

	public final Pattern formatPattern() {
		return pattern;
	}

}
