/*
 * Groups text cells that lie on one statement line into a row, ordered by minX, and derives the
 * row's text, label, description, bounds and kind flags from those cells. Cells enter through
 * addCell, which updates bounds and flags at once through updateBounds, while refresh recomputes
 * the counts and text views from the whole cell set. refreshBounds clears the bounds and flags,
 * rebuilds them and then calls refresh, so callers use it after cells are removed or changed. Each
 * method that changes a primary field ends with syncAliases, which copies the values into the
 * alias fields that the column finders read.
 */
package com.dalmezo.convert;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * Rows order by minX both as Comparable and as a Comparator, so equal minX values compare as 0.
 */
final class Row implements Comparable, Comparator {
    TextCell lastCell;
    final PageTextAnalyzer owner;
    /**
     * Line index of the row; moveBy recomputes it from minX and splitAt derives the new row's
     * index from it.
     */
    int pageIndex;
    String text;
    String label;
    boolean hasDate;
    boolean hasCurrency;
    boolean hasBalance;
    boolean hasDescription;
    boolean hasQuantity;
    boolean hasRefno;
    boolean hasTotal;
    boolean hasSign;
    boolean hasClosing;
    boolean isHidden;
    boolean hasHeader;
    boolean hasFooter;
    boolean hasSubtotal;
    boolean hasNegative;
    boolean hasPositive;
    boolean isMerged;
    /**
     * Set once buildDescription has built description; refresh clears it so the next call rebuilds
     * from the current cells.
     */
    private boolean textCached;
    int firstLine;
    int maxDescLength;
    float minX;
    float maxX;
    private float centerX;
    float minLeft;
    float maxRight;
    String description;
    String descriptionText;
    String lowerText;
    String dataText;
    float maxWidthSpace;
    float maxFontSize;
    float avgCharWidth;
    float maxCellSize;
    /**
     * Cells sorted by TextCell's own ordering; firstCell, nextCell, splitAt and mergeAroundPivot
     * all rely on that order.
     */
    TreeSet<TextCell> cells;
    PdfPage pageInfo;
    private int totalTextLength;
    private int headerCount;
    private int closingCount;
    int descriptionCount;
    int refnoCount;
    int quantityCount;
    int wordCount;
    int maxStyle;
    /**
     * These snap fields hold the position recorded by refresh while the owner is not finished, and
     * splitAt copies them to the new row.
     */
    int snapIndex;
    float snapMinLeft;
    float snapMinX;
    float snapMaxRight;
    float snapMaxX;
    // other name of dataText, and flags with no counterpart
    String normalizedText = "";
    boolean isStartingBalance;
    boolean isCheckRow;
    boolean isBreak;
    Object entry;
    // other names of cells, hasCurrency, hasDescription, hasQuantity, minX, maxX, minLeft,
    // maxRight, avgCharWidth, maxFontSize and the cell counts; syncAliases keeps them equal
    TreeSet<TextCell> words;
    boolean hasAmount, hasText, hasCheckNumber;
    float y, top, baseline, bottom, left, right, charWidth, fontSize, lineHeight;
    int numericCount, currencyCount, checkCount;

    /**
     * The min fields start at Float.MAX_VALUE and the max fields at its negative, so the first
     * cell passed to updateBounds sets all four outright.
     */
    public Row(PageTextAnalyzer owner, int pageIndex) {
        this.owner = owner;
        this.text = "| ";
        this.description = "";
        this.label = "";
        this.descriptionText = "";
        this.lowerText = "";
        this.dataText = "";
        this.minX = 3.4028235E+38F;
        this.maxX = -3.4028235E+38F;
        this.minLeft = 3.4028235E+38F;
        this.maxRight = -3.4028235E+38F;
        this.maxWidthSpace = 0.0F;
        this.maxFontSize = 0.0F;
        this.cells = new TreeSet();
        this.lastCell = null;
        this.pageIndex = pageIndex;
        syncAliases();
    }

    /**
     * Primitive aliases are plain copies and go stale until this runs again, so every mutator ends
     * with it. words is the same set object as cells, but mergeCells replaces cells, so the alias
     * has to be reassigned there too.
     */
    private void syncAliases() {
        this.words = this.cells;
        this.hasAmount = this.hasCurrency;
        this.hasText = this.hasDescription;
        this.hasCheckNumber = this.hasQuantity;
        this.y = this.top = this.minX;
        this.baseline = this.bottom = this.maxX;
        this.left = this.minLeft;
        this.right = this.maxRight;
        this.charWidth = this.avgCharWidth;
        this.fontSize = this.lineHeight = this.maxFontSize;
        this.numericCount = this.descriptionCount;
        this.currencyCount = this.quantityCount;
        this.checkCount = this.refnoCount;
    }

    
    final void addCell(TextCell tc) {
        
        
    	// A cell left of the current minLeft is logged and its text is put in front, so text stays
    	// in left-to-right reading order even if cells arrive out of sequence.
    	if ((this.cells.size() > 0) && (tc.left < this.minLeft)) {
            this.owner.textSink.translate("Out of sequence cell '" + tc.text + "'."
            				+ " Starts at " + tc.left + " while row '" + this.owner.currentColumn.text + "' " + "starts at " + this.minLeft);
            this.text = (tc.text + " | " + this.text);
        } else {
            this.text += (this.cells.size() == 0 ? "" : " | ") + tc.text;
        }
        if (!this.cells.contains(tc)) {
            this.cells.add(tc);
        }
        // Only the first cell whose leading word carries an OCR word sets firstLine; later cells
        // leave it alone while it is nonzero.
        if ((this.firstLine == 0) && (tc.words.size() > 0) && (((TextWord) tc.words.first()).ocrWord != null)) {
            this.firstLine = ((TextWord) tc.words.first()).ocrWord.linenum;
        }
        updateBounds(tc);
    }

    
    /**
     * Flags are only ever OR-ed in here and never cleared; refreshBounds resets them before
     * replaying every cell through this method.
     */
    final void updateBounds(TextCell cell) {
        this.maxWidthSpace = Math.max(this.maxWidthSpace, cell.maxWidth);
        this.maxFontSize = Math.max(this.maxFontSize, cell.fontSize);
        this.maxStyle = Math.max(this.maxStyle, cell.style);
        this.minX = Math.min(this.minX, cell.minStart);
        this.maxX = Math.max(this.maxX, cell.maxEnd);
        // Midpoint of the row span: minX 10 and maxX 30 give 10 + 20 / 2 = 20.
        this.centerX = (this.minX + (this.maxX - this.minX) / 2.0F);
        this.minLeft = Math.min(this.minLeft, cell.left);
        this.maxRight = Math.max(this.maxRight, cell.right);
        this.hasCurrency = ((this.hasCurrency) || (cell.isCurrency));
        this.hasBalance = ((this.hasBalance) || (cell.hasDigits));
        this.hasDate |= cell.isDate;
        this.hasDescription = ((this.hasDescription) || (cell.isDescription));
        this.hasQuantity = ((this.hasQuantity) || (cell.isQuantity));
        this.hasRefno = ((this.hasRefno) || (cell.isRefNo));
        this.hasTotal |= cell.isKeyword;
        syncAliases();
    }

    
    /**
     * Amount cells are skipped for the counts, the text, descriptionText and the width average,
     * but dataText below still includes them. headerCount is not reset here, so it keeps growing
     * across calls.
     */
    public final void refresh() {
        this.quantityCount = 0;
        this.closingCount = 0;
        this.wordCount = 0;
        this.refnoCount = 0;
        this.descriptionCount = 0;
        this.hasQuantity = false;
        this.descriptionText = "";
        // The text is rebuilt as "|" followed by " cell |" for each cell, for example "| DEPOSIT |
        // REF |".
        this.text = "|";
        this.totalTextLength = 0;
        this.avgCharWidth = 0.0F;
        this.maxDescLength = 0;
        this.textCached = false;
        for (Iterator iterator = this.cells.iterator(); iterator.hasNext();) {
        	
        	TextCell tc = (TextCell) iterator.next();
            if (!tc.isAmount) {
                this.wordCount += tc.words.size();
                if (tc.hasQuantity) {
                    this.hasQuantity = true;
                }
                
                if (tc.isDescription) {
                    this.headerCount += 1;
                }
                
                if (tc.isCurrency) {
                    this.quantityCount += 1;
                }
                
                if (tc.isDate) {
                    this.descriptionCount += 1;
                }
                
                if (tc.isQuantity) {
                    this.refnoCount += 1;
                }
                
                if (tc.isKeyword) {
                    this.closingCount += 1;
                }
                this.text += new StringBuilder().append(" ").append(tc.text).append(" |").toString();
                // Currency and date cells stay out of descriptionText, which is the lower-cased
                // description used when the row has no description cell.
                if ((!tc.isCurrency) && (!tc.isDate)) {
                    this.descriptionText = new StringBuilder().append(this.descriptionText).append(this.descriptionText.length() > 0 ? " " : "").append(tc.text.toLowerCase()).toString();
                }
                this.totalTextLength += tc.text.length();
                this.avgCharWidth += tc.charWidth * (float) tc.text.length();
                if ((tc.isDescription) && (tc.text.length() > this.maxDescLength)) {
                    this.maxDescLength = tc.text.length();
                }
            }
        }
        
        this.lowerText = this.text.toLowerCase();
        // Two to ten cells, no date and text made only of letters, hyphens, slashes, pipes, spaces
        // and asterisks are treated as one split phrase and merged back into one cell.
        if ((this.cells.size() > 1) && 
        		(this.cells.size() <= 10) && 
        		(!this.hasDate) && 
        		(this.text.matches("^[A-Za-z\\-\\/| *]+$"))) {
            mergeCells();
        }
        
        if (this.cells.size() > 0) {
            // The label comes only from the first cell: the bank patterns and the punctuation are
            // replaced, the pipes are removed and runs of two or three spaces become one space
            // before trimming.
            this.label =
            		((TextCell) this.cells.first()).joinWords().replaceAll(this.owner.bankPatterns.separatorText, " ")
					.replaceAll(StatementColumnFinder.punctuationRegex, "").replaceAll(this.owner.bankPatterns.prefixWordsText, " ")
            		.replaceAll(this.owner.bankPatterns.accountTypeText, " ").replaceAll("\\|", "").
            		replaceAll("(   |  )", " ").trim();
        
        }
        
        // A label matching the section title pattern loses its last character, then is trimmed
        // again.
        if (this.label.matches(StatementColumnFinder.sectionTitleRegex)) {
            this.label = this.label.substring(0, this.label.length() - 1).trim();
        }
        
        // With description cells, the joined output words of those cells are used (lower case,
        // as the patterns matched on it). Otherwise the description is the descriptionText.
        this.description = (this.hasDescription ? buildDescription() : this.descriptionText);
        this.dataText = "";
        // dataText joins the lowerOutput of every cell, amount cells included, separated by single
        // spaces.
        for (TextCell tc: this.cells) {
            this.dataText = new StringBuilder().append(this.dataText).append(this.dataText.length() > 0 ? " " : "").append(tc.lowerOutput).toString();
        }
        
        if (this.dataText.matches(StatementColumnFinder.sectionTitleRegex)) {
            this.dataText = this.dataText.substring(0, this.dataText.length() - 1).trim();
        }
        this.normalizedText = this.dataText;
        // Length-weighted mean character width: cells of 4 chars at 5.0 and 6 chars at 6.0 give
        // (20 + 36) / 10 = 5.6. With no counted text it stays 0.
        if (this.totalTextLength > 0) {
            this.avgCharWidth /= (float) this.totalTextLength;
        }
        // Snapshot values are taken only while the owner has not finished, so refreshes after that
        // leave the recorded position unchanged.
        if (!this.owner.finished) {
            
        	this.snapIndex = this.pageIndex;
            this.snapMinLeft = this.minLeft;
            this.snapMinX = this.minX;
            this.snapMaxRight = this.maxRight;
            this.snapMaxX = this.maxX;
        }
        syncAliases();
    }

    
    /**
     * Returns the cached value when textCached is set; otherwise it joins the joinWords of every
     * cell that is neither currency nor date, separated by spaces.
     */
    public final String buildDescription() {
        if (this.textCached) {
            return this.description;
        }
        this.description = "";
        for (TextCell tc : cells) {
            if ((!tc.isCurrency) && (!tc.isDate)) {
                this.description = new StringBuilder().append(this.description).append(this.description.length() > 0 ? " " : "").append(tc.joinWords()).toString();
            }
        }
        this.textCached = true;
        
        return this.description;
    }

    
    public final boolean matchesDescription(Pattern pattern) {
        buildDescription();
        
        // find matches anywhere in the description, not the whole string.
        return pattern.matcher(this.description).find();
    }

    
    /**
     * Unlike the constructor, minX and maxX are seeded from the first cell, and with no cells they
     * keep their old values. hasBalance and hasTotal are not cleared. Returns whether the row
     * still has any cell after refresh.
     */
    public final boolean refreshBounds() {
        this.hasRefno = (this.hasDescription = this.hasQuantity = this.hasCurrency = this.hasDate = false);
        this.maxFontSize = (this.maxStyle = 0);
        this.minLeft = 3.4028235E+38F;
        this.maxRight = -3.4028235E+38F;
        if (this.cells.size() > 0) {
            this.minX = ((TextCell) this.cells.first()).minStart;
            this.maxX = ((TextCell) this.cells.first()).maxEnd;
            
        }
        for (TextCell tc : this.cells) {
            this.minLeft = Math.min(this.minLeft, tc.left);
            updateBounds(tc);
        }
        refresh();
        if (this.cells.size() > 0) {
            return true;
        }
        
        return false;
    }

    
    /**
     * True as soon as any cell of the row overlaps the given cell.
     */
    final boolean hasLinkedCell(TextCell cell) {
        for (TextCell other : this.cells) {
            if (cell.overlapsWith(other)) {
                return true;
            }
        }
        
        return false;
    }

    
    // Returns the cell of the requested kind that overlaps the given cell the most,
    // provided the overlap exceeds the average character width.
    final TextCell findBestCell(TextCell cell, int mode) {
        // The threshold starts at avgCharWidth and is raised to each better overlap, so a tie
        // keeps the earlier cell and a mode other than the three listed checks every cell.
        TextCell best = null;
        float value = this.avgCharWidth;
        
        for (TextCell tc : this.cells) {
        	if (((mode == PageTextAnalyzer.MATCH_DATE) && (!tc.isDate)) ||
        		((mode == PageTextAnalyzer.MATCH_CURRENCY) && (!tc.isCurrency)) ||
        		((mode == PageTextAnalyzer.MATCH_DESCRIPTION) && (!tc.isDescription))
        		) {
                
        		continue;
            }
            float f = cell.overlapWidth(tc);
            if (f > value) {
                
            	value = f;
                best = tc;
            }
        }
        
        return best;
    }

    
    /**
     * Horizontal shift of the cells and of minLeft and maxRight only; minX, maxX and centerX stay
     * as they are.
     */
    public final void shiftBy(float offset) {
        for (TextCell cell : this.cells) {
            cell.shiftX(offset);
        }
        
        this.minLeft += offset;
        this.maxRight += offset;
        syncAliases();
    }

    
    /**
     * Moves the row along minX, recomputes pageIndex as minX divided by LEVEL_OFFSET truncated
     * toward zero, and gives every cell that line.
     */
    public final void moveBy(float offset) {
        this.minX += offset;
        this.maxX += offset;
        this.centerX += offset;
        this.pageIndex = ((int) (this.minX / PageTextAnalyzer.LEVEL_OFFSET));
        for (TextCell tc : this.cells) {
            tc.shiftBounds(offset);
            tc.setLine(this.pageIndex);
        }
        
        syncAliases();
    }

    
    /**
     * Merges only when each neighbouring pair of cells is close; one gap leaves the row unchanged.
     * Either way it returns the first cell, and an empty row makes TreeSet.first throw.
     */
    public final TextCell mergeCells() {
        ArrayList cellList = new ArrayList(this.cells);
        boolean flag = true;
        for (int i = 0; i < cellList.size() - 1; i++) {
            
        	if (!((TextCell) cellList.get(i)).isCloseTo((TextCell) cellList.get(i + 1))) {
                flag = false;
            }
        }
        
        if (flag) {
        	TextCell first = (TextCell) this.cells.first();
            for (TextCell other: this.cells.tailSet(first, false)) {
                first.mergeFrom(other, 1);
            }
            
            first.classify();
            this.text = ("| " + first.text + " |");
            // A new set replaces the old one after the other cells are merged into the first, and
            // syncAliases points words at it.
            this.cells = new TreeSet();
            this.cells.add(first);
            syncAliases();
            this.owner.textSink.translate(new StringBuilder().append("Merging cells back into single text row ").append(this.text).toString());
        }
        
        return (TextCell) this.cells.first();
    }

    
    /**
     * The first cell in set order whose left exceeds boundary starts the split: it and every later
     * cell are shifted, given the new line and moved to a new row, then removed here. Returns null
     * when no cell passes the boundary.
     */
    public final Row splitAt(float boundary, float leftShift, float boundsShift) {
        Row splitRow = null;
        
        for (Iterator iterator = this.cells.iterator(); iterator.hasNext();) {
        	
        	TextCell tc = (TextCell) iterator.next();
            if ((splitRow == null) && (tc.left > boundary)) {
                
            	NavigableSet<TextCell> tail = this.cells.tailSet(tc, true);
                int newPageIndex = (int) ((this.pageIndex * PageTextAnalyzer.LEVEL_OFFSET + boundsShift) / PageTextAnalyzer.LEVEL_OFFSET);
                splitRow = new Row(this.owner, newPageIndex);
                for (TextCell movedCell : tail) {
                    movedCell.shiftX(-leftShift);
                    movedCell.shiftBounds(boundsShift);
                    movedCell.setLine(newPageIndex);
                    splitRow.addCell(movedCell);
                }
                
            }
            if (splitRow != null) {
                iterator.remove();
            }
        }
        
        if (splitRow != null) {
            splitRow.snapIndex = this.snapIndex;
            splitRow.snapMinLeft = this.snapMinLeft;
            splitRow.snapMinX = this.snapMinX;
            splitRow.snapMaxRight = this.snapMaxRight;
            splitRow.snapMaxX = this.snapMaxX;
            // The new row is refreshed and this row rebuilds its bounds, because it lost its
            // right-hand cells.
            splitRow.refresh();
            refreshBounds();
            this.owner.textSink.localize(new StringBuilder().append("Split: ").append(splitRow.toString()).toString());
        }
        
        return splitRow;
    }

    
    public final boolean isNearDate() {
        // Needs at least one cell and pageInfo set. With avgCharWidth 5 the limit is 10, so a
        // first cell at left 108 against minY 100 gives 8 and returns true.
        if (((TextCell) this.cells.first()).left - this.pageInfo.minY < 2.0F * this.avgCharWidth) {
            return true;
        }
        return false;
    }

    
    /**
     * Returns the first date cell in set order, or null.
     */
    public final TextCell findDateCell() {
    	TextCell cell=null;
    	for (Iterator iterator = this.cells.iterator(); iterator.hasNext();) {
            cell = (TextCell) iterator.next();
            if (cell.isDate) {
            	return cell;
            }
        }
    	
        return null;
    }

    
    /**
     * Only description or quantity cells count. A pivot longer than three characters is kept,
     * while a shorter one is replaced by the next candidate, so the result is the first such cell
     * with more than three characters, else the last such cell. For "AB", "X", "PAYMENT", "FEE" it
     * is "PAYMENT".
     */
    public final TextCell findPivotCell() {
        TextCell pivot = null;
        for (TextCell tc : this.cells) {
        	if ((!tc.isDescription) && (!tc.isQuantity)) {
                continue;
            }
            if ((pivot != null) && (pivot.text.length() > 3)) {
                continue;
            }
            pivot = tc;
        }
        

        return pivot;
    }

    
    public final Float getPivotLeft() {
        TextCell pivot = findPivotCell();
        // NaN marks a row without a pivot.
        Float pivotLeft = pivot == null ? Float.NaN : pivot.left;
        
        return pivotLeft;
    }

    
    // Builds a copy of the pivot cell joined with a short preceding cell and
    // the close following cells that are neither currency nor date.
    public final TextCell mergeAroundPivot() {
        // The result is built from copies, starting with pivot.copy(); the row's own cells are not
        // passed to mergeFrom.
        TextCell previous = null;
        TextCell following;
        TextCell pivot = findPivotCell();
        if (pivot == null) {
        	
        	return null;
        }
        TextCell merged = pivot.copy();
        NavigableSet<TextCell> neighbours = this.cells.headSet(pivot, false);
        if (neighbours.size() > 0) {
            previous = neighbours.last();
            // A preceding cell is put in front only when it is neither currency nor quantity and
            // has at most three characters.
            if ((!previous.isCurrency) && (!previous.isQuantity) && (previous.text.length() <= 3)) {
                merged = previous.copy();
                merged.mergeFrom(pivot, -1);
            }
        }
        neighbours = this.cells.tailSet(pivot, false);
        Iterator iterator = neighbours.iterator();
        // Following cells are appended until one is currency or date or starts more than six
        // average character widths past the merged right edge; with avgCharWidth 5 that gap is 30.
        while ((iterator.hasNext()) && (
        		(!(following = (TextCell) iterator.next()).isCurrency) && 
        		(!following.isDate) && 
        		!(following.left - merged.right > this.avgCharWidth * 6.0F))) {
            merged.mergeFrom(following, -1);
        }
        return merged;

    }

    
    public final int getPageIndex() {
        return this.pageIndex;
    }

    
    public final TextCell firstCell() {
        return (TextCell) this.cells.first();
    }

    
    public final TextCell secondCell() {
        // Throws if the row has fewer than two cells, because TreeSet.first fails on an empty set.
        return (TextCell) this.cells.tailSet((TextCell) this.cells.first(), false).first();
    }

    
    /**
     * Null when cell is the last in the row.
     */
    public final TextCell nextCell(TextCell cell) {
        NavigableSet rest = this.cells.tailSet(cell, false);
        if (rest.size() == 0) {
            return null;
        }
        
        return (TextCell) rest.first();
    }

    
    /**
     * Within a cell of several words it returns the following word, or null after the last word,
     * without crossing into the next cell. A one-word cell yields the first word of the next cell,
     * but only when the owner's current column has more than one cell.
     */
    public final TextWord findNextWord(TextCell cell, TextWord word) {
        TextWord nextWord = null;
        TextCell following;
        if (cell.words.size() > 1) {
            
        	NavigableSet rest = cell.words.tailSet(word, false);
        	nextWord = rest.size() == 0 ? null : (TextWord) rest.first();
        } else if ((this.owner.currentColumn.cells.size() > 1) && ((following = nextCell(cell)) != null)) {
            
        	nextWord = (TextWord) following.words.first();
        }
        
        return nextWord;
    }

    
    @Override
    public final int compareTo(Object other) {
        return Float.compare(this.minX, ((Row) other).minX);
    }

    
    @Override
    public final int compare(Object o1, Object o2) {
        return Float.compare(((Row) o1).minX, ((Row) o2).minX);
    }

    
    @Override
    public final String toString() {
        // Only the first date cell and the first currency cell in set order are reported.
        String dateInfo = "";
        String currencyInfo = "";
        for (TextCell inst: cells) {
            
        	if ((inst.isDate) && 	(dateInfo.equals(""))) {
                dateInfo = new StringBuilder().append(" Date at ").
                		append(PageTextAnalyzer.oneDecimalFormat.format(inst.left))
                		.append("-> ").append(PageTextAnalyzer.oneDecimalFormat.format(inst.right))
                		.append(".").toString();
            }
            if ((inst.isCurrency) && (currencyInfo.equals(""))) {
                currencyInfo = new StringBuilder().append(" Curr at ").append(PageTextAnalyzer.oneDecimalFormat.format(inst.decimalX)).append(".").toString();
            }
        }
        return new StringBuilder().append("Row:").append(this.firstLine).append(" \"").append(this.text).append("\"  [P").append(this.pageIndex).append("] ").append(PageTextAnalyzer.oneDecimalFormat.format(this.minLeft)).append("->").append(PageTextAnalyzer.oneDecimalFormat.format(this.maxRight)).append(", ").append(PageTextAnalyzer.oneDecimalFormat.format(this.maxX)).append(", Fontsize:").append(PageTextAnalyzer.oneDecimalFormat.format(this.maxFontSize)).append(" widthofsp:").append(PageTextAnalyzer.oneDecimalFormat.format(this.maxWidthSpace)).append(", Description:").append(this.hasDescription).append(", Date:").append(this.hasDate).append(", Currency:").append(this.hasCurrency).append(", Quantity:").append(this.hasQuantity).append(", Refno:").append(this.hasRefno).append(dateInfo).append(currencyInfo).append("\n").toString();
    }

    // other names used by the column finders
    public final int getPageNumber() {
        return getPageIndex();
    }

    public final void update() {
        refresh();
    }

    public final String prepare() {
        return buildDescription();
    }

    final void addWord(TextCell cell) {
        addCell(cell);
    }

    public final TextCell getLastWord() {
        return (TextCell) this.cells.last();
    }

    public final TextCell getDateWord() {
        return findDateCell();
    }

    public final Float getPosition() {
        return getPivotLeft();
    }

    public final TextCell getFirstText() {
        return findPivotCell();
    }

    public final TextCell getCheckWord() {
        return findPivotCell();
    }

    public final TextCell mainCell() {
        return findPivotCell();
    }
}
