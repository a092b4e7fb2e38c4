package com.dalmezo.convert;

import com.dalmezo.convert.dates.BoundingBox;
import com.dalmezo.convert.dates.DateMatch;
import com.dalmezo.ocr.WordOCR;
import com.dalmezo.util.DateValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.text.TextPosition;

/**
 * One cell of page text: neighbouring words on one line that form a phrase, a date or an amount.
 * Cells are ordered by their left edge (rows keep them in a TreeSet). Horizontal positions are
 * left/right; vertical ones are minStart (top) and maxEnd (baseline), which include the page
 * offset, so line holds the page index.
 */
final class TextCell implements Comparable, Cloneable {

	// a word joins a cell when the gap is at most this many space widths
	private static final float JOIN_SPACES = 1.8F;
	// cells of one text line count as close up to this many space widths apart
	private static final float CLOSE_SPACES = 3.0F;
	private static final Pattern decimalMarkPattern = Pattern.compile("[\\.,]\\d{2}(?!\\d)");
	private static final Pattern negativeMarkPattern = Pattern.compile("(^\\s*[\\-\\(])|([\\-\\)]\\s*$)|((?<![A-Za-z])(DR|DB|Dr|D)\\)?\\s*$)");
	private static final Pattern positiveMarkPattern = Pattern.compile("(^\\s*\\+)|(\\+\\s*$)|((?<![A-Za-z])(CR|Cr|C)\\)?\\s*$)");
	private static final Pattern currencySymbolPattern = Pattern.compile("^[$\u00a3\u20ac\u00a5\u0080]+$");
	// what may stand before the digits of an amount: currency symbols, a sign or a bracket
	private static final Pattern amountPrefixPattern = Pattern.compile("^[$\u00a3\u20ac\u00a5\u0080\\-+(]{1,3}$");

	final PageTextAnalyzer owner;
	TreeSet words;
	String text;
	String outputText;
	String lowerOutput;
	float left;
	float right;
	float minStart;
	float maxEnd;
	int line;
	float fontSize;
	float maxWidth;
	float charWidth;
	int style;
	float decimalX;
	float currencyX;
	float shift;
	Pattern pattern;
	DateValue date;
	double value;
	int index;
	int column;
	String prefix;
	RowItem format;
	boolean isCurrency;
	boolean isDate;
	boolean isDescription;
	boolean isQuantity;
	boolean isRefNo;
	boolean isKeyword;
	boolean isHeader;
	// tax forms: the cell is an item label such as "7" or "12b"
	boolean isAmount;
	boolean hasCurrency;
	boolean hasDate;
	boolean hasDigits;
	boolean hasQuantity;
	// set when a check entry uses the cell
	boolean hasSpace;
	boolean emphasized;
	boolean isExtraText;
	boolean isNumberText;
	// isAmount was set by classify (not by a caller), so it is worked out again each time
	private boolean foundItem;
	// the date pattern this cell has added to the owner's pattern counts
	private Pattern countedPattern;
	// the cell's font size has been added to the owner's size counts
	private boolean sizeCounted;
	// other names used by some callers, kept equal to lowerOutput and minStart
	String lowerText;
	float top;

	public TextCell(PageTextAnalyzer owner) {
		this.owner = owner;
		this.words = new TreeSet();
		this.text = "";
		this.outputText = "";
		this.lowerOutput = "";
		this.prefix = "";
		this.left = Float.MAX_VALUE;
		this.right = -Float.MAX_VALUE;
		this.minStart = Float.MAX_VALUE;
		this.maxEnd = -Float.MAX_VALUE;
		this.decimalX = Float.NaN;
		this.currencyX = Float.NaN;
		this.index = -1;
		syncAliases();
	}

	//=================================================================================
	// building the cell from words

	/**
	 * 0 when the word continues this cell to the right (an empty cell takes any word), -1 when it
	 * does not: other page or line, too far away, or a change between text, date and amount.
	 */
	public final int fitWord(TextWord word) {
		if (words.size() == 0) {
			return 0;
		}
		if (word.xLeft + word.xShift < left || !sameLine(word)) {
			return -1;
		}
		float gap = word.xLeft + word.xShift - right;
		float allowed = JOIN_SPACES * Math.max(maxWidth, word.spaceWidth);
		if (gap > allowed || gap < -allowed) {
			return -1;
		}
		return typesJoin(text, word.text, word, false) ? 0 : -1;
	}

	/**
	 * 0 when the word stands just left of this cell on its line and belongs to it, -1 otherwise.
	 */
	public final int fitLeftWord(TextWord word) {
		if (words.size() == 0 || word.xRight + word.xShift > right || word.xLeft + word.xShift >= left || !sameLine(word)) {
			return -1;
		}
		float gap = left - (word.xRight + word.xShift);
		float allowed = JOIN_SPACES * Math.max(maxWidth, word.spaceWidth);
		if (gap > allowed || gap < -allowed) {
			return -1;
		}
		return typesJoin(word.text, text, word, true) ? 0 : -1;
	}

	/**
	 * Adds the word. A positive splitPos first splits the word there: the head joins the cell and
	 * the rest is returned for placing on its own; otherwise null is returned.
	 */
	public final TextWord appendWord(TextWord word, int splitPos) {
		TextWord rest = null;
		if (splitPos > 0) {
			rest = word.split(splitPos, true);
		}
		if (words.size() == 0) {
			line = word.pageNumber;
		}
		words.add(word);
		rebuild();
		return rest;
	}

	private boolean sameLine(TextWord word) {
		if (word.pageNumber != line) {
			return false;
		}
		float size = Math.max(fontSize, word.fontSize);
		// a word of a very different size is not part of the phrase
		if (Math.min(fontSize, word.fontSize) > 0 && size / Math.min(fontSize, word.fontSize) > 1.6F) {
			return false;
		}
		return Math.abs(word.maxBaseline + word.yShift - maxEnd) <= Math.max(1.0F, 0.35F * size);
	}

	/**
	 * Dates and amounts stay cells of their own: nothing joins them but sign marks and currency
	 * symbols of an amount and parts that together still read as one date. A date word standing
	 * after text is taken as part of that text.
	 */
	private boolean typesJoin(String first, String second, TextWord word, boolean wordFirst) {
		String joined = first + " " + second;
		boolean cellAmount = amountOf(text) != null;
		boolean cellDate = !cellAmount && dateOf(text) != null;
		if (cellDate) {
			return dateOf(joined) != null;
		}
		if (word.isCurrency) {
			// a credit/debit mark or sign next to an amount, or a plain hyphen inside text
			return cellAmount ? !wordFirst || amountOf(joined) != null : word.text.equals("-");
		}
		if (cellAmount) {
			return wordFirst && amountPrefixPattern.matcher(word.text).find() && amountOf(joined) != null;
		}
		if (word.isPrefixMatch) {
			return !wordFirst && amountPrefixPattern.matcher(text).find() && amountOf(joined) != null;
		}
		if (word.isFlagged) {
			return !wordFirst || dateOf(joined) != null;
		}
		return true;
	}

	private String amountOf(String candidate) {
		return candidate.length() == 0 ? null : PageTextAnalyzer.access$100(owner, candidate);
	}

	/**
	 * The date parser's own match, without the statement-wide year and month counting.
	 */
	private DateMatch dateOf(String candidate) {
		if (candidate.length() == 0 || owner.patternSet == null) {
			return null;
		}
		DateMatch match = owner.patternSet.parse(candidate, owner.fontInfo != null && owner.fontInfo.readUsDates);
		return match != null && match.date != null ? match : null;
	}

	/**
	 * Text, output text and bounds from the words; word shifts are included.
	 */
	private void rebuild() {
		StringBuilder joined = new StringBuilder();
		TextWord previous = null;
		left = Float.MAX_VALUE;
		right = -Float.MAX_VALUE;
		minStart = Float.MAX_VALUE;
		maxEnd = -Float.MAX_VALUE;
		fontSize = 0.0F;
		maxWidth = 0.0F;
		style = 0;
		emphasized = false;
		for (Iterator it = words.iterator(); it.hasNext();) {
			TextWord word = (TextWord) it.next();
			if (spaceBefore(previous, word)) {
				joined.append(' ');
			}
			joined.append(word.text);
			previous = word;
			left = Math.min(left, word.xLeft + word.xShift);
			right = Math.max(right, word.xRight + word.xShift);
			minStart = Math.min(minStart, word.bottomY + word.yShift);
			maxEnd = Math.max(maxEnd, word.maxBaseline + word.yShift);
			fontSize = Math.max(fontSize, word.fontSize);
			maxWidth = Math.max(maxWidth, word.spaceWidth);
			style = Math.max(style, word.fontWeight);
			emphasized |= word.underlined;
		}
		text = joined.toString();
		charWidth = text.length() > 0 ? (right - left) / text.length() : 0.0F;
		outputText = outputWords();
		lowerOutput = outputText.toLowerCase();
		syncAliases();
	}

	private void syncAliases() {
		lowerText = lowerOutput;
		top = minStart;
	}

	//=================================================================================
	// classification

	/**
	 * Works out what the cell holds (amount, date, number, text, reference, tax-form item) from
	 * its words, then tells the owner through onLineAdded. A cell already marked as an item stays
	 * one.
	 */
	public final void classify() {
		rebuild();
		String amount = amountOf(text);
		isCurrency = amount != null;
		DateMatch match = isCurrency ? null : dateOf(text);
		isDate = match != null;
		date = isDate ? owner.statementDate(match.date) : null;
		pattern = isDate ? match.pattern : null;
		if (isDate && pattern != countedPattern) {
			// counted once per cell: the most frequent pattern is the statement's date style
			owner.pendingWords.add(pattern);
			owner.seenKeys.add(pattern);
			countedPattern = pattern;
		}
		isQuantity = !isCurrency && !isDate && PageTextAnalyzer.numberPattern.matcher(text).find();
		isDescription = !isCurrency && !isDate && !isQuantity && text.matches(".*[\\p{L}\\d].*");
		// a single token with several digits, such as "REF00123" or "12-345-678"
		isRefNo = isDescription && !text.contains(" ") && text.replaceAll("\\D", "").length() >= 3;
		isHeader = isDescription && style >= PageTextAnalyzer.MAX_HEIGHT;
		hasDigits = text.matches(".*\\d.*");
		hasCurrency = isCurrency;
		hasDate = isDate;
		hasQuantity = isQuantity;
		for (Iterator it = words.iterator(); it.hasNext();) {
			TextWord word = (TextWord) it.next();
			hasCurrency |= word.isPrefixMatch;
			hasDate |= word.isFlagged;
			hasQuantity |= !isCurrency && !isDate && word.hasSpecialChar;
		}
		if (!isAmount || foundItem) {
			isAmount = hasDigits && owner.isValidWord(text);
			foundItem = isAmount;
		}
		isKeyword = isAmount;
		if ((isDate || isCurrency) && !sizeCounted && fontSize > 0.0F) {
			// sizes of date and amount cells in tenths; the most frequent is the statement's
			// preferred font size (getModalFontSize)
			Integer key = Integer.valueOf(Math.round(fontSize * 10.0F));
			Integer count = (Integer) owner.fontSizeCounts.get(key);
			owner.fontSizeCounts.put(key, Integer.valueOf(count == null ? 1 : count.intValue() + 1));
			sizeCounted = true;
		}
		locateMarks();
		value = isCurrency || isQuantity ? numericValue() : 0.0D;
		if (isAmount) {
			owner.onLineAdded(this);
		}
	}

	public final void reclassify() {
		classify();
	}

	/**
	 * Brings text and bounds up to date after a caller changed the cell's type flags; the flags
	 * themselves are kept.
	 */
	public final void updateType() {
		rebuild();
		hasDigits = text.matches(".*\\d.*");
		locateMarks();
		value = isCurrency || isQuantity ? numericValue() : 0.0D;
	}

	/**
	 * decimalX is the x of the decimal mark of an amount (or where it would stand after the last
	 * digit); currencyX the x of a currency symbol, NaN when there is none.
	 */
	private void locateMarks() {
		decimalX = right;
		currencyX = Float.NaN;
		if (!isCurrency) {
			return;
		}
		ArrayList list = new ArrayList(words);
		boolean found = false;
		for (int w = list.size() - 1; w >= 0 && !found; w--) {
			TextWord word = (TextWord) list.get(w);
			Matcher m = decimalMarkPattern.matcher(word.text);
			int pos = -1;
			while (m.find()) {
				pos = m.start();
			}
			if (pos < 0) {
				for (int i = word.text.length() - 1; i >= 0; i--) {
					if (Character.isDigit(word.text.charAt(i))) {
						pos = i + 1;
						break;
					}
				}
			}
			if (pos >= 0) {
				decimalX = charX(word, pos);
				found = true;
			}
		}
		for (int w = 0; w < list.size(); w++) {
			TextWord word = (TextWord) list.get(w);
			for (int i = 0; i < word.text.length(); i++) {
				String ch = word.text.substring(i, i + 1);
				if (currencySymbolPattern.matcher(ch).find() || (owner.currencySymbol.length() == 1 && ch.equals(owner.currencySymbol))) {
					currencyX = charX(word, i);
					return;
				}
			}
		}
	}

	/**
	 * x of character i of the word: from the OCR characters or the glyph positions, else
	 * interpolated; past the end it is the word's right edge.
	 */
	private static float charX(TextWord word, int i) {
		int len = word.text.length();
		if (i >= len) {
			return word.xRight + word.xShift;
		}
		if (word.ocrWord != null && word.ocrWord.chars != null && word.ocrWord.chars.size() > i) {
			return (float) ((WordOCR.CharOCR) word.ocrWord.chars.get(i)).x + word.xShift;
		}
		if (word.positions != null && word.positions.size() == len) {
			return ((TextPosition) word.positions.get(i)).getX() + word.xShift;
		}
		return word.xLeft + (word.xRight - word.xLeft) * i / Math.max(1, len) + word.xShift;
	}

	//=================================================================================
	// output text and values

	/**
	 * The words in their output form (accents stripped, spelling checked for OCR words), joined
	 * with spaces.
	 */
	private String outputWords() {
		StringBuilder joined = new StringBuilder();
		TextWord previous = null;
		for (Iterator it = words.iterator(); it.hasNext();) {
			TextWord word = (TextWord) it.next();
			if (spaceBefore(previous, word)) {
				joined.append(' ');
			}
			joined.append(word.correctSpelling());
			previous = word;
		}
		return joined.toString();
	}

	/**
	 * Words are joined with a space unless they touch, as the pieces split off one printed word
	 * (a separator, a bracket) do.
	 */
	private static boolean spaceBefore(TextWord previous, TextWord word) {
		if (previous == null) {
			return false;
		}
		float gap = word.xLeft + word.xShift - (previous.xRight + previous.xShift);
		return gap > 0.25F * Math.max(Math.max(previous.spaceWidth, word.spaceWidth), 0.4F);
	}

	/**
	 * The output words in lower case, the form the bank and tax-form patterns are written for
	 * (row labels and descriptions are built from it).
	 */
	public final String joinWords() {
		return outputWords().toLowerCase();
	}

	/**
	 * Word texts, one entry per word.
	 */
	public final List getWords() {
		ArrayList list = new ArrayList();
		for (Iterator it = words.iterator(); it.hasNext();) {
			list.add(((TextWord) it.next()).text);
		}
		return list;
	}

	public final TextWord firstWord() {
		return (TextWord) words.first();
	}

	private boolean commaDecimal(Pattern amountPattern) {
		return amountPattern != null && amountPattern.equals(PageTextAnalyzer.negativePattern);
	}

	/**
	 * Amount cells give their value with a plain decimal mark and no grouping ("-1234.56"), number
	 * cells their digits; other cells their output text. value is set on the way.
	 */
	public final String plainText() {
		return formatWith(owner.currencyPattern, null);
	}

	public final String signedText(int sign) {
		String plain = plainText();
		if (!isCurrency && !isQuantity) {
			return plain;
		}
		String unsigned = plain.replace("-", "");
		return sign < 0 && Math.abs(value) > 0.0D ? "-" + unsigned : unsigned;
	}

	public final String formatText(Column col) {
		return formatWith(col.pattern, col);
	}

	/**
	 * Text for the output column: amounts in the column's style (a comma decimal mark for the
	 * comma amount pattern, else a point; negative when unmarked in a column that marks its
	 * credits), numbers as digits, dates with their year (as written
	 * while the year is unknown), text as written.
	 */
	public final String formatWith(Pattern formatPattern, Column col) {
		if (isCurrency && (col == null || col.isCurrency || !col.isDate)) {
			value = numericValue();
			// in a column that marks its credits ("CR", "+"), an unmarked amount is a debit
			if (col != null && col.hasCr && value > 0.0D && !positiveMarkPattern.matcher(text).find()) {
				value = -value;
			}
			String amount = new java.math.BigDecimal(Math.abs(value)).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
			if (commaDecimal(col == null ? formatPattern : (formatPattern != null ? formatPattern : owner.currencyPattern))) {
				amount = amount.replace('.', ',');
			}
			return value < 0.0D ? "-" + amount : amount;
		}
		if (isQuantity) {
			value = numericValue();
			return text.replaceAll("[^\\d\\.\\-]", "");
		}
		value = 0.0D;
		if (isDate && date != null && date.getYear() >= 1900) {
			// month first when the statement reads US dates, as the reader of the output expects
			return date.toFormattedString(owner.fontInfo != null && owner.fontInfo.readUsDates);
		}
		return isDate ? text.trim() : outputText;
	}

	public final double getValue() {
		plainText();
		return value;
	}

	/**
	 * Amount of the cell: the last separator followed by two digits (or the owner's comma
	 * style) is the decimal mark; brackets, a minus or a debit mark make it negative.
	 */
	private double numericValue() {
		String t = text;
		boolean comma = commaDecimal(owner.currencyPattern);
		String digits = t.replaceAll("[^\\d\\.,]", "");
		int mark = -1;
		Matcher m = decimalMarkPattern.matcher(digits);
		while (m.find()) {
			mark = m.start();
		}
		if (mark < 0 && comma && digits.lastIndexOf(',') >= 0) {
			mark = digits.lastIndexOf(',');
		}
		String number = mark < 0 ? digits.replaceAll("[\\.,]", "")
				: digits.substring(0, mark).replaceAll("[\\.,]", "") + "." + digits.substring(mark + 1).replaceAll("[\\.,]", "");
		double result;
		try {
			result = number.length() == 0 || number.equals(".") ? 0.0D : Double.parseDouble(number);
		} catch (NumberFormatException e) {
			result = 0.0D;
		}
		if (negativeMarkPattern.matcher(t).find() && !positiveMarkPattern.matcher(t).find()) {
			result = -result;
		}
		return result;
	}

	public final boolean matchesPattern(Pattern p) {
		return p.matcher(lowerOutput).find();
	}

	//=================================================================================
	// geometry

	public final boolean overlapsWith(TextCell other) {
		return right > other.left && left < other.right;
	}

	public final boolean overlaps(TextCell other) {
		return overlapsWith(other);
	}

	/**
	 * Width shared with the other cell; negative when they do not meet.
	 */
	public final float overlapWidth(TextCell other) {
		return Math.min(right, other.right) - Math.max(left, other.left);
	}

	/**
	 * True when the cells share at least the given number of character widths.
	 */
	public final boolean overlapsBy(TextCell other, int chars) {
		return overlapWidth(other) >= chars * Math.max(charWidth, 0.1F);
	}

	/**
	 * More than half of this cell lies over the other; with both set, also more than half of the
	 * other.
	 */
	public final boolean mostlyOverlaps(TextCell other, boolean both) {
		float overlap = overlapWidth(other);
		if (overlap <= 0.0F) {
			return false;
		}
		boolean mine = overlap > (right - left) * 0.5F;
		return both ? mine && overlap > (other.right - other.left) * 0.5F : mine;
	}

	/**
	 * The next cell on the line starts within a few spaces and has a similar size.
	 */
	public final boolean isCloseTo(TextCell next) {
		float gap = next.left - right;
		float space = Math.max(Math.max(maxWidth, next.maxWidth), 0.1F);
		return gap < CLOSE_SPACES * space && Math.abs(fontSize - next.fontSize) < 1.0F;
	}

	/**
	 * The cell lies within the column, widened by one space on each side.
	 */
	public final boolean isInColumn(Column col) {
		return left >= col.left - col.spaceWidth && right < Math.max(col.right, col.alignedRight) + col.spaceWidth;
	}

	/**
	 * Whether the cell is of one of the types in the PageTextAnalyzer type bits.
	 */
	public final boolean fitsWithin(int typeFlags) {
		int types = 0;
		if (isDate) {
			types |= PageTextAnalyzer.TYPE_DATE;
		}
		if (isCurrency) {
			types |= PageTextAnalyzer.TYPE_CURRENCY;
		}
		if (isDescription) {
			types |= PageTextAnalyzer.TYPE_DESCRIPTION;
		}
		if (isQuantity) {
			types |= PageTextAnalyzer.TYPE_BALANCE | PageTextAnalyzer.CHECK_NUMBER;
		}
		if (isRefNo) {
			types |= PageTextAnalyzer.TYPE_REFNO | PageTextAnalyzer.CHECK_NUMBER;
		}
		if (isKeyword) {
			types |= PageTextAnalyzer.TYPE_ITEM;
		}
		return (types & typeFlags) != 0;
	}

	public final void shiftX(float offset) {
		left += offset;
		right += offset;
		decimalX += offset;
		currencyX += offset;
		shift += offset;
		for (Iterator it = words.iterator(); it.hasNext();) {
			((TextWord) it.next()).xShift += offset;
		}
	}

	public final void shiftBounds(float offset) {
		minStart += offset;
		maxEnd += offset;
		for (Iterator it = words.iterator(); it.hasNext();) {
			((TextWord) it.next()).yShift += offset;
		}
		syncAliases();
	}

	public final void setLine(int line) {
		this.line = line;
	}

	public final BoundingBox toBoundingBox() {
		BoundingBox box = new BoundingBox();
		for (Iterator it = words.iterator(); it.hasNext();) {
			BoundingBox wordBox = ((TextWord) it.next()).getBounds();
			box.include(wordBox.minX, wordBox.minY, wordBox.maxX, wordBox.maxY);
		}
		return box;
	}

	//=================================================================================
	// merging and splitting

	/**
	 * Takes over the other cell's words. A positive mode classifies the result again; a negative
	 * one keeps this cell's type (as when text pieces are joined to a description).
	 */
	public final void mergeFrom(TextCell other, int mode) {
		words.addAll(other.words);
		if (mode >= 0) {
			classify();
		} else {
			updateType();
		}
	}

	public final void merge(TextCell other, int mode) {
		mergeFrom(other, mode);
	}

	public final TextCell copy() {
		try {
			TextCell cell = (TextCell) super.clone();
			cell.words = new TreeSet(words);
			return cell;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Splits off the leading words up to wordIndex as a new cell (at least one word stays here)
	 * and returns it; this cell keeps the rest and is classified again. A single word is split
	 * at its first space.
	 */
	public final TextCell splitAt(int wordIndex) {
		TextCell head = new TextCell(owner);
		head.line = line;
		if (words.size() < 2) {
			TextWord only = (TextWord) words.first();
			int space = only.text.indexOf(' ');
			TextWord rest = space > 0 ? only.split(space, false) : null;
			if (rest == null) {
				return null;
			}
			words.remove(only);
			words.add(rest);
			head.words.add(only);
		} else {
			int count = Math.min(wordIndex + 1, words.size() - 1);
			for (int i = 0; i < count; i++) {
				head.words.add(words.pollFirst());
			}
		}
		head.rebuild();
		classify();
		return head;
	}

	//=================================================================================

	@Override
	public final int compareTo(Object o) {
		TextCell other = (TextCell) o;
		if (other == this) {
			return 0;
		}
		int result = Float.compare(left, other.left);
		if (result == 0) {
			result = Float.compare(minStart, other.minStart);
		}
		if (result == 0) {
			result = Integer.compare(System.identityHashCode(this), System.identityHashCode(other));
		}
		return result;
	}

	@Override
	public final String toString() {
		String type = isDate ? "Date" : isCurrency ? "Curr" : isQuantity ? "Quant" : isRefNo ? "Refno" : isDescription ? "Desc" : "none";
		return "Cell: \"" + text + "\" " + type + (isAmount ? " Item " + column + prefix : "") + " @ "
				+ PageTextAnalyzer.oneDecimalFormat.format(left) + "->" + PageTextAnalyzer.oneDecimalFormat.format(right)
				+ ", " + PageTextAnalyzer.oneDecimalFormat.format(maxEnd) + " Size:" + PageTextAnalyzer.oneDecimalFormat.format(fontSize);
	}
}
