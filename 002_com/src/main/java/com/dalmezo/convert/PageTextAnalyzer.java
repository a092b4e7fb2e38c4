/*
 * Breaks each placed PDF word into pieces at leaders, layout gaps, asterisks, name separators, dot
 * runs, parentheses and trailing slashes, and fits the pieces into TextCells, which are grouped
 * into Rows and then into PdfPages. splitWord runs once per word and shares its working state
 * through currentLine, currentColumn and currentGroup, plus the columns and groups lists. While
 * splitting, it records candidate years and date months through matchDate. finishPage then closes
 * the last cell, renumbers pages, drops sparse rows, counts words and amount cells per page and
 * tallies row spacing, so getModalSpacing is only meaningful after it runs. The access$ methods
 * normalise amounts and read dates for the cell classes.
 */
package com.dalmezo.convert;

import com.dalmezo.convert.dates.ConvertOptions;
import com.dalmezo.convert.dates.DateMatch;
import com.dalmezo.convert.dates.DateParser;
import com.dalmezo.convert.dates.Gap;
import com.dalmezo.convert.dates.ParserSettings;
import com.dalmezo.convert.util.ConverterOptions;
import com.dalmezo.util.DateValue;
import com.dalmezo.util.StatusListener;
import com.dalmezo.util.WordQueue;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.font.PDFont;
import org.joda.time.LocalDate;

public class PageTextAnalyzer {

	public static DecimalFormat oneDecimalFormat = new DecimalFormat("##0.0");
	static DecimalFormat threeDecimalFormat = new DecimalFormat("##0.000");
	TextCell currentLine;
	Row currentColumn;
	PdfPage currentGroup;
	ArrayList columns;
	protected ArrayList groups;
	int pageNumber;
	/**
	 * Years from 1980 to maxYear that matchDate read from parsed dates; foundYears gets standalone
	 * year tokens within the same range.
	 */
	ArrayList years;
	ArrayList foundYears;
	ArrayList pendingWords;
	HashSet seenKeys;
	protected boolean isLinked;
	protected boolean isRotated;
	private boolean pageTooLong;
	protected float pageHeight;
	float spaceWidth;
	/**
	 * Index 0 counts January through index 11 for December, taken from every date that matchDate
	 * parses.
	 */
	int[] dateMonthCounts;
	/**
	 * Slot 0 holds the statement year that statementDate applies; a value below 1900 means it is
	 * not yet known.
	 */
	int[] pairCounts;
	HashMap fontSizeCounts;
	/**
	 * Keys are row-to-row spacings in tenths of a unit, filled by finishPage, and values are how
	 * often each spacing occurs.
	 */
	private HashMap gapCounts;
	protected BaseParser textSink;
	protected float pageScale;
	public static int FLAG_VALUE_1;
	public static int FLAG_VALUE_2;
	public static int FLAG_VALUE_4;
	public static int FLAG_VALUE_8;
	public static int FLAG_VALUE_16;
	public static int FLAG_VALUE_32;
	public static int FLAG_VALUE_128;
	public Pattern currencyPattern;
	public String currencySymbol;
	public String lastSeparator;
	protected ParserSettings fontInfo;
	protected static int maxYear;
	static float CLOSE_RATIO;
	static float HEIGHT_RATIO;
	static float LINE_BREAK_RATIO;
	private boolean useSpacing;
	private boolean useFonts;
	private boolean useRules;
	boolean finished;
	protected StatusListener errorLog;
	protected DateParser patternSet;
	/**
	 * One list of Gap objects per page index; splitWord stops scanning a list at the first gap
	 * whose x1 lies right of the word, so each list must be ordered by x1.
	 */
	protected ArrayList insertionPoints;
	ConverterOptions options;
	public static int LEVEL_OFFSET;
	TreeSet sortedWords;
	Matcher currentMatcher;
	BankStatementPatterns bankPatterns;
	Pattern patterns[];
	static int MIN_HEIGHT;
	static int MAX_HEIGHT;
	private static Pattern leaderPattern;
	ArrayList extraWords;
	private static Pattern asteriskPattern = Pattern.compile("(?<=[\\dlSO]{2,})\\*(?=[\\dlSO]{2,})");
	private static Pattern nameSplitPattern = Pattern.compile("([\\w]{4,})([ \\/\\-,&])(?=[\\w]{4,}|$)");
	private static Pattern parenPattern = Pattern.compile("\\w.*(\\([\\S]{1,20}\\))");
	private static Pattern ellipsisPattern = Pattern.compile("\\w(\\.{3,})\\w");
	static Pattern numberPattern;
	static Pattern plainAmountPattern;
	static Pattern debitPattern;
	static Pattern creditPattern;
	static Pattern negativePattern;
	static Pattern multiHeadingPattern;
	public static final Comparator PARAGRAPH_ORDER = new ParagraphOrderComparator();
	public static final Comparator SEGMENT_ORDER = new SegmentSizeComparator();

	public PageTextAnalyzer(BaseParser document, float pageScale, ParserSettings fontInfo, BankStatementPatterns bankPatterns, TreeSet sortedWords, ConvertOptions config, DateParser patterns, ConverterOptions options, StatusListener errorLog)
	{
		columns = new ArrayList();
		groups = new ArrayList();
		years = new ArrayList();
		foundYears = new ArrayList();
		pendingWords = new ArrayList();
		seenKeys = new HashSet();
		dateMonthCounts = new int[12];
		pairCounts = new int[2];
		currencySymbol = "";
		lastSeparator = "";
		pageNumber = 0;
		useSpacing = false;
		useFonts = false;
		useRules = false;
		extraWords = new ArrayList();
		textSink = document;
		this.fontInfo = fontInfo;
		this.bankPatterns = bankPatterns;
		this.sortedWords = sortedWords;
		this.errorLog = errorLog;
		this.options = options;
		// The analyzer starts with one empty page, row and cell already linked, so the first
		// splitWord call always has a current line to fit into.
		currentGroup = new PdfPage(this, 0);
		currentColumn = new Row(this, 0);
		currentLine = new TextCell(this);
		columns.add(currentColumn);
		groups.add(currentGroup);
		currentGroup.addItem(currentColumn);
		fontSizeCounts = new HashMap();
		gapCounts = new HashMap();
		this.pageScale = pageScale;
		patternSet = patterns;
		this.patterns = patterns.getAlternatePatterns();
		insertionPoints = config.insertionPoints;
		// When trimWhitespace is off, the amount style is fixed here; otherwise access$100 picks
		// one from the first amount it sees.
		if(!options.trimWhitespace)
			currencyPattern = plainAmountPattern;
	}

	public final ArrayList splitWord(TextWord word)
	{
		// The word passed in is not returned itself; only pieces split off into the queue are
		// taken from it and added to addedWords, and each of them goes through the same loop.
		WordQueue queue = new WordQueue();
		ArrayList addedWords = new ArrayList();
		if(word.xRight < 0.0F)
			return addedWords;
		do
		{
			if(queue.size() > 0)
			{
				word = (TextWord)queue.get(0);
				addedWords.add(word);
				queue.remove(0);
			}
			Matcher m;
			int year;
			// A year only counts if it falls between 1980 and maxYear inclusive, for example
			// "2015" when maxYear is 2024.
			if((m = DateParser.standaloneYear.matcher(word.text)).find() && (year = BaseParser.parseIntSafe(m.group())) >= 1980 && year <= maxYear)
				foundYears.add(Integer.valueOf(year));
			if(DateParser.isoRange.matcher(word.text).find())
			{
				// Only the first two pieces on either side of '-' or ':' are tried as dates.
				String dates[] = word.text.split("[\\-\\:]");
				for(int difference = 0; difference < 2; difference++)
					if(dates[difference] != null)
						matchDate(dates[difference]);

			}
			// A leader is five or more dots or dashes, optionally ending in '>'. Text after it is
			// queued only when more than one character follows. A word that begins with a leader
			// is not placed itself, but the pieces still queued are.
			if((currentMatcher = leaderPattern.matcher(word.text)).find())
			{
				if(currentMatcher.end(0) < word.text.length() - 1)
					queue.add(word.split(currentMatcher.end(0), true));
				if(currentMatcher.start(0) <= 0)
					continue;
				TextWord.access$000(word, currentMatcher.start(0));
			}
			if(insertionPoints != null && insertionPoints.size() > word.pageNumber)
			{
				Gap gap;
				for(Iterator iterator = ((ArrayList)insertionPoints.get(word.pageNumber)).iterator(); iterator.hasNext();)
				{
					// The list is ordered by x1, so a gap starting right of the word ends the
					// scan.
					if((gap = (Gap)iterator.next()).x1 > word.xRight)
						break;
					// The word must lie across the gap in both directions: topY above y1 and
					// minBaseline below y2, and xLeft left of x1 and xRight right of x2.
					if(word.topY > gap.y1 && word.minBaseline < gap.y2 && word.xLeft < gap.x1 && word.xRight > gap.x2)
					{
						textSink.translate((gap.insertsPeriod ? "Inserting period in" : "Splitting") + " word " + word + " at " + oneDecimalFormat.format(gap.x1));
						if(gap.insertsPeriod)
						{
							// Only two or more digits, optionally followed by '-', get the period,
							// so "1250" qualifies and "12A0" is left whole.
							if(word.text.matches("\\d{2,}-?"))
								TextWord.access$100(word, ".", (float)gap.x1);
						} else
						{
							queue.add(word.splitAtX((float)gap.x1));
						}
						// only the first gap crossing the word is applied
						break;
					}
				}

			}
			// An asterisk between two runs of at least two characters from digits, 'l', 'S' or
			// 'O', as in "12*34", starts a new piece.
			if((currentMatcher = asteriskPattern.matcher(word.text)).find())
				queue.add(word.split(currentMatcher.start(), false));
			// For "ABCD/EFGH", the word keeps "ABCD", the child starts at "/", and child.split(1,
			// true) separates the separator from "EFGH"; both parts are queued. Text matching the
			// account number pattern is never split here.
			if((currentMatcher = nameSplitPattern.matcher(word.text)).find() && !AccountNumberExtractor.accountNumberPattern.matcher(word.text).find())
			{
				TextWord child = word.split(currentMatcher.start(2), true);
				queue.add(child);
				queue.add(child.split(1, true));
			}
			if((currentMatcher = ellipsisPattern.matcher(word.text)).find())
				queue.add(word.split(currentMatcher.start(1), true).split(currentMatcher.end(1) - currentMatcher.start(1), true));
			// For "Fee(ATM)", "(ATM)" becomes its own piece; the parenthesised run may hold from 1
			// to 20 non-space characters.
			if((currentMatcher = parenPattern.matcher(word.text)).find())
				queue.add(word.split(currentMatcher.start(1), true));
			if(word.text.endsWith("/"))
				queue.add(word.split(word.text.length() - 1, true));
			int fitResult;
			// A negative result means the word cannot join the current line, so that line is
			// closed and placed before the word is placed elsewhere.
			if((fitResult = currentLine.fitWord(word)) < 0)
			{
				currentLine.classify();
				Row targetRow;
				if((targetRow = findBestRow()) != null)
				{
					targetRow.addCell(currentLine);
					if(targetRow != currentColumn)
						targetRow.refresh();
				} else
				{
					currentColumn.refresh();
					Row previousRow = currentColumn;
					// A line whose line value differs from the current row's pageIndex belongs to
					// a new page, so the old page's label is resolved before a new PdfPage is
					// opened.
					if(currentLine.line != previousRow.pageIndex)
					{
						currentGroup.resolvePageLabel();
						groups.add(currentGroup = new PdfPage(this, currentLine.line));
					}
					currentColumn = new Row(this, currentLine.line);
					columns.add(currentColumn);
					currentGroup.addItem(currentColumn);
					currentColumn.addCell(currentLine);
				}
				currentLine = new TextCell(this);
				boolean added = false;
				// try to attach the word to a cell of one of the last three rows
				int rowDistance = 1;
				do
				{
					if(rowDistance > 3)
						break;
					if(columns.size() >= rowDistance)
					{
						Row row = (Row)columns.get(columns.size() - rowDistance);
						Iterator iterator2 = row.cells.iterator();
						do
						{
							if(!iterator2.hasNext())
								break;
							TextCell cell = (TextCell)iterator2.next();
							int appendResult;
							if((appendResult = cell.fitWord(word)) >= 0 || (appendResult = cell.fitLeftWord(word)) >= 0)
							{
								queue.add(cell.appendWord(word, appendResult));
								cell.classify();
								row.updateBounds(cell);
								row.refresh();
								added = true;
								currentColumn.refresh();
								currentColumn = row;
								currentLine = cell;
								break;
							}
						} while(true);
						if(added)
							break;
					}
					rowDistance++;
				} while(true);
				if(!added)
				{
					// No nearby cell took the word, so it starts the fresh line; if no row scores
					// above zero, the line stays unplaced until a later word fails to fit it.
					queue.add(currentLine.appendWord(word, 0));
					currentLine.classify();
					if((targetRow = findBestRow()) != null)
					{
						targetRow.addCell(currentLine);
						if(targetRow != currentColumn)
						{
							currentColumn.refresh();
							currentColumn = targetRow;
						}
					}
				}
			} else
			{
				// Whatever appendWord returns is queued and handled on a later pass.
				queue.add(currentLine.appendWord(word, fitResult));
			}
		} while(queue.size() > 0);
		return addedWords;
	}

	// Scores the last four rows by how well the current line fits them; returns the best, or null if none fits.
	private Row findBestRow()
	{
		Row fontScale = null;
		int currentPenalty = 0;
		for(int currentGap = 1; currentGap <= 4; currentGap++)
			if(columns.size() >= currentGap)
			{
				Row sublistRow = (Row)columns.get(columns.size() - currentGap);
				Row row = sublistRow;
				TextCell cell = currentLine;
				Row currentRow = row;
				int gapPenalty;
				// Scores: 0 for another page or an empty line, 10 when the first word's OCR line
				// equals the row's firstLine, 5 for an empty row, and 0 when the spans do not
				// overlap.
				if(cell.line != currentRow.pageIndex || cell.words.size() == 0)
					gapPenalty = 0;
				else
				if(((TextWord)cell.words.first()).ocrWord != null && currentRow.firstLine >= 0 && ((TextWord)cell.words.first()).ocrWord.linenum == currentRow.firstLine)
					gapPenalty = 10;
				else
				if(currentRow.cells.size() == 0)
					gapPenalty = 5;
				else
				if(cell.maxEnd < currentRow.minX || cell.minStart > currentRow.maxX)
				{
					gapPenalty = 0;
				} else
				{
					// An aligned line scores 1, plus 1 for the same font size within 0.1, plus 1
					// for right edges within 0.1. For example, maxEnd 300.05 against maxX 300.0
					// with matching fonts scores 3.
					gapPenalty = 1;
					float rightEdgeDiff = Math.abs(cell.maxEnd - currentRow.maxX);
					if(currentRow.owner.options.skipHeader)
					{
						float leftTolerance = rightEdgeDiff < 0.1D ? 4.5F : 3.5F;
						float leftEdgeDiff;
						// With a 10-point font, a left-edge gap of exactly 4.0 still passes,
						// because 0.4 × 10 = 4.0 is not exceeded; a right-edge gap above 3.5
						// always fails.
						if((leftEdgeDiff = Math.abs(cell.minStart - currentRow.minX)) > 0.4F * cell.fontSize && leftEdgeDiff > leftTolerance || rightEdgeDiff > 3.5D)
							gapPenalty = 0;
						// Rejects a block of nearly the same width that is shifted sideways at
						// both edges.
						if(Math.abs(cell.minStart - currentRow.minX) > 2.6D && Math.abs(cell.maxEnd - currentRow.maxX) > 3D && Math.abs(cell.maxEnd - cell.minStart - (currentRow.maxX - currentRow.minX)) < 2D)
							gapPenalty = 0;
					} else
					if(rightEdgeDiff > 3D)
						gapPenalty = 0;
					if(gapPenalty > 0)
					{
						if(Math.abs(cell.fontSize - currentRow.maxFontSize) < 0.1F)
							gapPenalty++;
						if(rightEdgeDiff < 0.1D)
							gapPenalty++;
					}
				}
				// The check is strict, so on equal scores the more recent row, which was checked
				// first, wins.
				if(gapPenalty > currentPenalty)
				{
					currentPenalty = gapPenalty;
					fontScale = sublistRow;
				}
			}

		return fontScale;
	}

	public final int finishPage()
	{
		// The open cell and row still need classifying and refreshing, and a row that never
		// received a cell is removed.
		if(currentLine != null)
			currentLine.classify();
		if(currentColumn != null)
		{
			currentColumn.refresh();
			if(currentColumn.cells.size() == 0)
				columns.remove(currentColumn);
		}
		if(currentGroup != null)
			currentGroup.resolvePageLabel();
		if(pageTooLong)
			errorLog.onCaution("Page is too long, maximum used length is 14 inches.\n  PDF document may need to be resized.");
		// renumber the pages consecutively, shifting their rows accordingly
		int originalPageNumber = 0;
		Iterator iterator;
		for(iterator = groups.iterator(); iterator.hasNext();)
		{
			PdfPage page;
			// A page with stored number 3 at position 1 has each row moved by 1000 × (1 − 3) =
			// −2000.
			if((page = (PdfPage)iterator.next()).pageNumber != originalPageNumber)
			{
				for(Iterator iterator1 = page.items.iterator(); iterator1.hasNext();)
					((Row)iterator1.next()).moveBy(LEVEL_OFFSET * (originalPageNumber - page.pageNumber));

				page.pageNumber = originalPageNumber;
			}
			originalPageNumber++;
		}

		iterator = groups.iterator();
		do
		{
			if(!iterator.hasNext())
				break;
			PdfPage page = (PdfPage)iterator.next();
			TreeSet filteredRows = new TreeSet();
			Iterator iterator2 = page.items.iterator();
			do
			{
				if(!iterator2.hasNext())
					break;
				Row row;
				// A row is dropped when it has no description and fewer than 4 letters or digits,
				// as with "$ 5", or when its maxFontSize is 1 or less. It also leaves columns, so
				// findNeighbour no longer sees it.
				if(!(row = (Row)iterator2.next()).hasDescription && row.text.length() - row.text.replaceAll("[a-zA-Z0-9]", "").length() < 4 || !(row.maxFontSize > 1.0F))
					columns.remove(row);
				else
					filteredRows.add(row);
			} while(true);
			// The TreeSet keeps the rows in Row's natural order.
			page.items = filteredRows;
			// The page's word and amount-cell counts; filterPagesByDensity reads their ratio as the
			// page's currency density.
			page.left = 0;
			page.right = 0;
			for(Iterator counted = filteredRows.iterator(); counted.hasNext();)
			{
				Row row = (Row)counted.next();
				page.left += row.wordCount;
				page.right += row.quantityCount;
			}
		} while(true);
		iterator = groups.iterator();
		do
		{
			if(!iterator.hasNext())
				break;
			PdfPage page = (PdfPage)iterator.next();
			// Reset for each page; only rows starting in the left half of the page update it.
			float lastAmountPosition = -1F;
			float pageMidpoint = page.getWidth() / 2.0F;
			Iterator iterator3 = page.items.iterator();
			do
			{
				if(!iterator3.hasNext())
					break;
				Row row = (Row)iterator3.next();
				// count the spacing between rows carrying both a date and an amount
				if(row.hasCurrency && row.hasDate && lastAmountPosition >= 0.0F)
				{
					// A row at minX 120.35 after one at 100.0 gives round(203.5) = 204, which
					// findMode reports as 20.4.
					int gapSize = Math.round((row.minX - lastAmountPosition) * 10F);
					if(!gapCounts.containsKey(gapSize))
						gapCounts.put(gapSize, Integer.valueOf(1));
					else
						gapCounts.put(gapSize, ((Integer)gapCounts.get(gapSize)).intValue() + 1);
				}
				if(row.minLeft < pageMidpoint)
					lastAmountPosition = row.minX;
			} while(true);
		} while(true);
		finished = true;
		return pageNumber;
	}

	public final float getPageHeight()
	{
		// Values above 5 are taken as inches and converted to points, so 11 gives 792; otherwise
		// the stored pageHeight is used.
		if(fontInfo.pageWidth > 5F)
			return fontInfo.pageWidth * 72F;
		else
			return pageHeight;
	}

	public final float getSpaceWidth()
	{
		return spaceWidth;
	}

	public ArrayList collectSegments(List targetPages)
	{
		// With null, every page is searched; rows without cells are skipped, and the result
		// follows Row's natural order.
		if(targetPages == null)
			targetPages = groups;
		ArrayList results = new ArrayList();
		Iterator iterator = targetPages.iterator();
		do
		{
			if(!iterator.hasNext())
				break;
			PdfPage page = (PdfPage)iterator.next();
			Iterator iterator1 = page.items.iterator();
			do
			{
				if(!iterator1.hasNext())
					break;
				Row segment;
				if((segment = (Row)iterator1.next()).cells.size() > 0)
					results.add(segment);
			} while(true);
		} while(true);
		Collections.sort(results);
		return results;
	}

	public final ArrayList getAllPages()
	{
		return groups;
	}

	public final float getModalFontSize()
	{
		return findMode(fontSizeCounts);
	}

	public final float getModalSpacing()
	{
		return findMode(gapCounts);
	}

	/**
	 * Returns the key with the highest count divided by 10, or 0 for an empty map. On equal
	 * counts, the key met first in HashMap iteration order is kept.
	 */
	private static float findMode(HashMap source)
	{
		float modalValue = 0.0F;
		int countTotal = 0;
		List keys = new ArrayList(source.keySet());
		for(int currentValue : (List<Integer>)keys)
		{
			int count;
			if((count = ((Integer)source.get(currentValue)).intValue()) <= countTotal)
				continue;
			countTotal = count;
			modalValue = (float)currentValue / 10F;
		}

		return modalValue;
	}

	static float getCharWidth(PDFont decoder, int code)
	{
		float width;
		try
		{
			// A width the font cannot supply counts as 0.
			width = decoder.getWidth(code);
		}
		catch(IOException e)
		{
			width = 0.0F;
		}
		return width;
	}

	private DateMatch matchDate(String candidate)
	{
		DateMatch result;
		if((result = patternSet.parse(candidate, fontInfo.readUsDates)) != null)
		{
			if(result.date != null)
			{
				try
				{
					// A month outside 1 to 12 would fall outside the array; the exception is
					// swallowed, so the date is still used.
					dateMonthCounts[result.date.getMonth() - 1]++;
				}
				catch(Exception ignored) { }
				int year;
				if((year = result.date.getYear()) >= 1980 && year <= maxYear)
					years.add(Integer.valueOf(year));
			} else
			{
				textSink.translate("Got date match, but not date: " + candidate);
			}
		}
		// Only a parsed date is returned; the fallback below may record a year but always returns
		// null.
		if(result != null && result.date != null)
			return result;
		Matcher matcher;
		LocalDate date;
		int year;
		// The fallback records the year from a longMonthDayYearEmbedded match that parses to a
		// date, within the range 1980 to maxYear.
		if((matcher = DateParser.longMonthDayYearEmbedded.matcher(candidate)).find() && (date = com.dalmezo.util.DateParser.parseDate(matcher.group(), fontInfo.readUsDates)) != null && (year = date.getYear()) >= 1980 && year <= maxYear)
			years.add(Integer.valueOf(year));
		return null;
	}

	/**
	 * By default no token is accepted; subclasses can override this hook and onLineAdded.
	 */
	protected boolean isValidWord(String token)
	{
		return false;
	}

	protected void onLineAdded(TextCell line)
	{
	}

	public final void markPageTooLong()
	{
		pageTooLong = true;
	}

	public final TextCell findNeighbour(TextCell source, Row columnRef, int offset)
	{
		int columnIndex = columns.indexOf(columnRef);
		// With offset 1 only the row after columnRef is checked, and with -1 only the row before
		// it. The first cell there that overlaps source is returned. If columnRef is not in
		// columns, offset 1 checks row 0 and offset -1 checks nothing.
		int dx = offset <= 0 ? columnIndex - 1 : columnIndex + 1;
		int end = offset <= 0 ? columnIndex - 2 : columnIndex + 2;
		for(int i = dx; i != end; i += offset)
			if(i >= 0 && i < columns.size())
			{
				Row lookupRow = (Row)columns.get(i);
				Iterator iterator = lookupRow.cells.iterator();
				do
				{
					if(!iterator.hasNext())
						break;
					TextCell candidate;
					if((candidate = (TextCell)iterator.next()).overlapsWith(source))
						return candidate;
				} while(true);
			}

		return null;
	}

	static float access$000(PageTextAnalyzer analyzer, PDFont font, int code)
	{
		return getCharWidth(font, code);
	}

	// Normalises an amount to use '.' as the decimal separator; returns null if it is no amount.
	static String access$100(PageTextAnalyzer analyzer, String amountText)
	{
		String text = amountText;
		PageTextAnalyzer owner = analyzer;
		boolean isAmount;
		// With trimWhitespace on, the amount may carry a credit/debit marker such as "CR" or "(D)"
		// and a trailing "OD", "AW" or "*".
		if(isAmount = analyzer.options.trimWhitespace ? debitPattern.matcher(text).find() : plainAmountPattern.matcher(text).find())
		{
			if(!owner.options.trimWhitespace)
			{
				// "12" becomes "12.", so the step below has a separator to work with.
				if(!text.contains("."))
					text = text + ".";
			} else
			{
				// The first amount seen fixes the style for the rest of the run: negativePattern
				// if it matches, otherwise creditPattern.
				if(owner.currencyPattern == null)
					owner.currencyPattern = negativePattern.matcher(text).find() ? negativePattern : creditPattern;
				// The == test holds only while the field still holds the empty literal set in the
				// constructor, so the first amount containing one of the four symbols, checked in
				// the order listed, fixes the symbol.
				if(owner.currencySymbol == "")
				{
					if(text.contains("$"))
						owner.currencySymbol = "$";
					else
					if(text.contains("\u0080"))
						owner.currencySymbol = "\u0080";
					else
					if(text.contains("\u00a3"))
						owner.currencySymbol = "\u00a3";
					else
					if(text.contains("\u00a5"))
						owner.currencySymbol = "\u00a5";
				}
			}
			// Every '.' and ',' is set to one character, and then only the last one is swapped.
			// Outside negativePattern, "1,234.5" becomes "1,234,5" and then "1,234.5"; under
			// negativePattern, the last separator becomes ',', so "1.234,56" stays "1.234,56".
			String separator = owner.currencyPattern.equals(negativePattern) ? "." : ",";
			String normalized;
			int lastIndex;
			if((lastIndex = (normalized = text.replaceAll("[\\.,]", separator)).lastIndexOf(separator)) >= 0)
				normalized = normalized.substring(0, lastIndex) + (owner.currencyPattern.equals(negativePattern) ? "," : ".") + normalized.substring(lastIndex + 1);
			return normalized;
		}
		return null;
	}

	static DateMatch access$200(PageTextAnalyzer analyzer, String candidate)
	{
		return analyzer.matchDate(candidate);
	}

	static
	{
		FLAG_VALUE_1 = 1;
		FLAG_VALUE_2 = 2;
		FLAG_VALUE_4 = 4;
		FLAG_VALUE_8 = 8;
		FLAG_VALUE_16 = 16;
		FLAG_VALUE_32 = 32;
		FLAG_VALUE_128 = 128;
		// Upper bound for every year check in this class, fixed when the class loads.
		maxYear = (new DateValue()).getYear();
		CLOSE_RATIO = 0.2F;
		HEIGHT_RATIO = 0.4F;
		LINE_BREAK_RATIO = 1.5F;
		LEVEL_OFFSET = 1000;
		MIN_HEIGHT = 400;
		MAX_HEIGHT = 800;
		leaderPattern = Pattern.compile("[\\.-]{5,}>?");
		Pattern.compile("^((C|D|Cr|CR|DB|DR|\\-|\\+)|\\((C|D|Cr|CR|DB|DR|\\-|\\+)\\))$");
		// Accepts forms such as "1,234.56", "-*42", ".5", "#123" or "00000123", each optionally
		// followed by '*', 'i' and '%'.
		numberPattern = Pattern.compile("^(-?\\*?\\d{1,9}(,[0-9]{3})*(\\.[0-9]{0,3})?|[0-9]?(\\.[0-9]{0,3})|(00000|#|@)[0-9]{1,6})\\*?i?%?$");
		plainAmountPattern = Pattern.compile((new StringBuilder("^")).append(BaseParser.bracketAmountRegex).append("$").toString());
		debitPattern = Pattern.compile((new StringBuilder("^")).append(BaseParser.amountRegex).append(" ?((C|D|Cr|CR|DB|DR|\\-|\\+)|\\((C|D|Cr|CR|DB|DR|\\-|\\+)\\))").append("?(OD|AW|\\*)?$").toString());
		creditPattern = Pattern.compile((new StringBuilder("^")).append(BaseParser.plainAmountRegex).append(" ?((C|D|Cr|CR|DB|DR|\\-|\\+)|\\((C|D|Cr|CR|DB|DR|\\-|\\+)\\))").append("?(OD|AW|\\*)?$").toString());
		negativePattern = Pattern.compile((new StringBuilder("^")).append(BaseParser.commaAmountRegex).append(" ?((C|D|Cr|CR|DB|DR|\\-|\\+)|\\((C|D|Cr|CR|DB|DR|\\-|\\+)\\))").append("?\\*?$").toString());
		// Matches five or more digit-then-capital runs, such as "1A 2B 3C 4D 5E".
		multiHeadingPattern = Pattern.compile("(\\d[A-Z].*){5,}");
	}

	// cell and column type bits (0 means none), and the modes of Row.findBestCell
	public static final int TYPE_DATE = FLAG_VALUE_1, DATE_TYPE = TYPE_DATE, DATE = TYPE_DATE;
	public static final int TYPE_CURRENCY = FLAG_VALUE_2, CURRENCY_TYPE = TYPE_CURRENCY, AMOUNT = TYPE_CURRENCY;
	public static final int TYPE_DESCRIPTION = FLAG_VALUE_4, TEXT = TYPE_DESCRIPTION;
	public static final int TYPE_BALANCE = FLAG_VALUE_8, MEMO = TYPE_BALANCE;
	public static final int TYPE_REFNO = FLAG_VALUE_16;
	public static final int TYPE_ITEM = FLAG_VALUE_32;
	public static final int CHECK_NUMBER = FLAG_VALUE_128;
	public static final int MATCH_DATE = 1, MATCH_CURRENCY = 2, MATCH_DESCRIPTION = 3;
	// other names of LEVEL_OFFSET, MAX_HEIGHT, CLOSE_RATIO and SEGMENT_ORDER
	public static final int PAGE_OFFSET = LEVEL_OFFSET;
	static final int BOLD_WEIGHT = MAX_HEIGHT;
	static final float ALIGN_TOLERANCE = CLOSE_RATIO;
	public static final Comparator COLUMN_ORDER = SEGMENT_ORDER;

	// the amount normalised by access$100, or null when the text is no amount
	final String matchPrefix(String text)
	{
		return access$100(this, text);
	}

	// the date found in the text, or null when it holds none
	final String matchFlagged(String text)
	{
		DateMatch match = access$200(this, text);
		// The date is returned through DateValue's toString.
		return match == null ? null : match.date.toString();
	}

	// A date read without a year carries DateParser's placeholder year; once the statement year
	// is known (pairCounts[0], see PdfStatementParser.detectStatementYears) it takes that year, and
	// on a statement over the year end the first half of the year takes the following one. A year
	// set in the options applies to every date.
	final DateValue statementDate(DateValue date)
	{
		int year = pairCounts[0];
		// The date is returned unchanged when it is null, when the statement year is unknown, or
		// when the date already has a real year.
		if(date == null || year < 1900 || date.getYear() >= 1900)
			return date;
		boolean yearSet = fontInfo != null && fontInfo.pdfYear > 1960 && fontInfo.pdfYear < 2050;
		// With year 2019 and a linked statement with no set year, a March date becomes 2020 and a
		// November date becomes 2019.
		return new DateValue(isLinked && !yearSet && date.getMonth() <= 6 ? year + 1 : year, date.getMonth(), date.getDay());
	}

	// re-dates the cells read before the statement year was known
	final void applyStatementYear()
	{
		// Covers every cell of every row still in columns, so it must run after pairCounts[0] is
		// set.
		for(Iterator rows = columns.iterator(); rows.hasNext();)
		{
			for(Iterator cells = ((Row)rows.next()).cells.iterator(); cells.hasNext();)
			{
				TextCell cell = (TextCell)cells.next();
				cell.date = statementDate(cell.date);
			}
		}
	}

}
