/*
 * Turns the laid-out text rows of tax form pages into forms of numbered line items with values,
 * writes them through an exporter and returns a summary Statement. parseForm first moves any rows
 * from a mid-page schedule heading onward onto a new page of their own. For each page it then
 * reads the form name, schedule, year and tax ID from the first rows, files cells into columns
 * with parseFormPass, repairs item labels, pairs each item's opening and closing labels, and takes
 * the value that follows. The fields columns, valueColumns, headerColumns and titleColumn are
 * rebuilt by each parseFormPass call and read by parseForm afterwards. The locals col and
 * prefixCode carry the last item number and letter code from one page to the next, so a continued
 * form keeps its numbering.
 */
package com.dalmezo.convert;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeSet;

import com.dalmezo.convert.dates.ParserSettings;
import com.dalmezo.convert.util.ProgressCallback;
import com.dalmezo.convert.util.Statement;
import com.dalmezo.util.ImportUtils;
import com.dalmezo.util.StatusListener;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;

/**
 * Holds per-call parse state in fields that parseForm and parseFormPass overwrite, so each
 * parseForm call starts from whatever the previous one left in titleColumn.
 */
public class TaxFormParser extends ConverterBase {
	/**
	 * Set at the start of parseForm; parseFormPass needs it for findNeighbour and for building new
	 * Column objects, so it is null before the first parseForm call.
	 */
	PageNumberRule pageLayout;

	/**
	 * Columns of line item labels.
	 */
	private TreeSet valueColumns;
	/**
	 * Columns of currency amounts.
	 */
	private TreeSet headerColumns;
	/**
	 * Rightmost currency column when it starts beyond three quarters of the page width;
	 * parseFormPass only assigns it in that case and never clears it, so a value from an earlier
	 * page can remain.
	 */
	private Column titleColumn;
	/**
	 * Cleared to null at the start of parseForm and replaced with a new set by each parseFormPass
	 * call.
	 */
	private TreeSet columns;
	private float headerRowHeight = 18.0f;
	private float bodyRowHeight = 12.0f;
	private float rowGapFactor = 1.5f;
	private static String scheduleHeading;

	static {
		NumberFormat.getCurrencyInstance();
		// Matches a whole cell text of "Schedule" followed by one capital letter and up to three
		// more capitals, digits or hyphens, for example "Schedule C" or "Schedule K-1".
		scheduleHeading = "^Schedule [A-Z][0-9A-Z\\-]{0,3}$";
	}
	
	/**
	 * Forwards to ConverterBase, which takes the output stream before the settings.
	 */
	public TaxFormParser(BaseParser parent, ProgressCallback reporter, 
			StatusListener listener, ParserSettings settings, OutputStream out) {
		super(parent, reporter, listener, out, settings);
	}
	
	/**
	 * Parses the tax forms of the layout, exports their line items and returns a summary statement.
	 */
	public final Statement parseForm(BaseExporter exporter, PageNumberRule layout) {
		// Stored in the field so that parseFormPass can reach it.
		pageLayout = layout;
		// Supplies every text pattern used below: the form and schedule prefixes and patterns, the
		// SSN, EIN and item exclusion patterns.
		StatementConverter converter = new StatementConverter("es");

		// Each collected segment row is handed to settings.localize, the same call the later
		// passes use for their diagnostic messages.
		ArrayList rows = layout.collectSegments((List) null);
		for (Iterator it = rows.iterator(); it.hasNext();) {
			Row row = (Row) it.next();
			settings.localize(row.toString());
		}
		// Only used to name the earlier form in the continuation message.
		String lastFormId = null;
		columns = null;

		// Pass 1 - form subdivision ------------------------------------------------------------
		
		// split out any contiguous forms that are hidden within the rows 
		ArrayList pages = layout.getAllPages();
		// Receives each original page in order, each followed by any pages split off it.
		ArrayList jointPages = new ArrayList();
		for (Iterator p = pages.iterator(); p.hasNext(); ) {
			PdfPage page = (PdfPage) p.next();
			jointPages.add(page);
			int rowNo = 0;
			ArrayList spannnerRows = new ArrayList();
			for (Iterator r = page.items.iterator(); r.hasNext();) {
				Row row = (Row) r.next();
				rowNo++;
				// A schedule heading in the first three rows belongs to the page's own header;
				// only a heading from the fourth row onward marks a second form hidden inside this
				// page.
				if ((row.cells.size() > 0)
					&& ((TextCell) row.cells.first()).text.matches(scheduleHeading)
					&& (rowNo > 3)) {
					// The split-off page is numbered one after the page it came from.
					PdfPage fixedPage = new PdfPage(layout, page.pageNumber+1);
					// The inclusive tail set takes the heading row and every row below it; they
					// are recorded in spannnerRows so they can be removed once the iteration over
					// page.items has ended.
					for (Iterator k = page.items.tailSet(row, true).iterator(); k.hasNext();) {
						Row fixedRow = (Row) k.next();
						fixedRow.moveBy(PageTextAnalyzer.LEVEL_OFFSET);
						fixedPage.addItem(fixedRow);
						spannnerRows.add(fixedRow);
					}

					// Starts at the current page's index, so rows still on this page, including
					// those just copied, are shifted by the same offset along with every row on
					// later pages.
					for (int n = pages.indexOf(page); n < pages.size(); n++) {
						PdfPage otherPage = (PdfPage) pages.get(n);
						for (Iterator k = otherPage.items.iterator(); k.hasNext();) {
							Row fixedRow = (Row) k.next();
							fixedRow.moveBy(PageTextAnalyzer.LEVEL_OFFSET);
						}
						
					}
					// Called after the rows are added so the label can be resolved from them.
					fixedPage.resolvePageLabel();
					jointPages.add(fixedPage);
				}
			}
			// drop the rows that moved to new pages
			for (Iterator r = spannnerRows.iterator(); r.hasNext();) {
				// Removal is deferred to here because removing from page.items while its iterator
				// is open would break that iteration.
				Row row = (Row) r.next();
				page.items.remove(row);
			}
		}
		
		// ---- Main Processing Loops -------------------------------------------------------------------
		
		ArrayList forms = new ArrayList();
		// State that survives from page to page: the open form, the form ID and schedule last
		// seen, the year (9999 until a year cell is read), and the column and letter code reached
		// at the end of the previous page.
		ItemTemplate currentForm = null;
		int col = 0;
		int prefixCode = -1;
		int currentColumn = 0;
		String formId = null;
		String schedule = null;
		int year = 9999;
		for (Iterator p = jointPages.iterator(); p.hasNext(); ) {
			PdfPage page = (PdfPage) p.next();
			settings.translate(" ================== PAGE " + page +1 + "  ================== ");
			int rowNo = 0;
			boolean hasForm = false;
			boolean hasSchedule = false;
			boolean hasYear = false;
			// Per-page flags; continuedForm is only set when a "page N" label with N of 2 or more
			// is found.
			boolean continuedForm = false;
			
			// Pass 1A - Header capture ------------------------
			
			for (Iterator r = page.items.iterator(); r.hasNext();) {
				Row row = (Row) r.next();
				rowNo++;
				// A page with no form found in its first five rows is abandoned here; once a form
				// is found, the remaining rows still pass through the tax ID and sequence checks
				// below.
				if (rowNo > 5 && !hasForm) break;
				boolean foundTitle = false;
				TextWord word = null;
				
				if (!hasForm && (rowNo <= 5)) {
					// Look for page number
					if (currentForm != null && row.cells.size() >= 2) {
						// A row counts as a page label when its last cell is a quantity and the
						// cell before it reads "page"; the check of at least two cells ensures
						// that cell exists.
						TextCell cell =  (TextCell) row.cells.last();
						TextCell cell2 = (TextCell) row.cells.lower(cell);
						if (cell.isQuantity && cell2.lowerOutput.equals("page")) {
							int pageNo = ImportUtils.parseAmount(cell.plainText());
							// "Page 2" or later marks a continuation of the open form; page 1 or
							// an unparsable number does not.
							if (pageNo >= 2) {
								continuedForm = true;
								hasYear = true;
								hasForm = true;
								settings.translate("Found page number " + cell.text);
							}
						}
					}

					/// Look for name of form 
					if (row.description.contains(converter.formPrefix)) {
						TextCell header = (TextCell) row.cells.first();
						if (converter.formPattern.matcher(header.lowerOutput).find()) {
							word = (TextWord) header.words.first();
							// When the first word is longer than four characters, the name comes
							// from splitting it at four; otherwise it is the word after the header
							// cell's first word.
							word = (word.text.length() > 4) ? word.split(4, true) : row.findNextWord(header, header.firstWord());
							if (word != null) {
								String itemName = word.text;
								// Drops one trailing comma or period, so "1040," becomes "1040".
								if (StringUtils.endsWithAny(itemName, ",", ".")) itemName = itemName.substring(0, itemName.length()-1);
								foundTitle = true;
								formId = itemName;
							} else {
								settings.translate("Can't find form name in " + row);
							}			
						}
					}
					// Only reached when the page label check on this same row set hasForm, since
					// the enclosing test requires hasForm to be false on entry.
					if (hasForm) {
						columns = new TreeSet();
						if (!continuedForm) currentColumn = 0;
					}
				}

				/// Look for name of Schedule
				if (!hasSchedule && (rowNo <= 5) && row.description.contains(converter.schedulePrefix)) {
					TextCell col0 = (TextCell) row.cells.first();
					if (converter.schedulePattern.matcher(col0.lowerOutput).find()) {
						word = row.findNextWord(col0, col0.firstWord());
						if (word != null) {
							settings.translate("Started schedule " + word.text);
							hasSchedule = true;
							// When the form has just started on this page and has no items yet,
							// the schedule is attached to that form rather than opening another
							// one.
							if (hasForm && currentForm.items.size() == 0) {
								currentForm.schedule = word.text;
								continuedForm = false;
							} else {
								foundTitle = true;
								schedule = word.text;
								// A schedule other than the open form's ends any continuation, so
								// a new form is started below.
								if (currentForm == null || !schedule.equals(currentForm.schedule)) continuedForm = false;
							}
						} else {
							settings.translate("Can't find schedule name in " + row);
						}
					}
				}

				// foundTitle is only set when word is non-null, so the messages below can read
				// word.text.
				if (foundTitle) {
					if (continuedForm) {
						settings.translate("Continuing form " + word.text + " from " + lastFormId);
						// Continuing a form resumes item numbering from where the previous page
						// ended.
						currentColumn = col;
					} else {
						currentForm = new ItemTemplate(formId, schedule, year);
						forms.add(currentForm);
						settings.translate("Started form " + word.text);
						hasForm = true;
						log.onInfo("Found " + currentForm.getFormTitle());
						lastFormId = formId;
						currentColumn = 0;
					}
				}

				// look for year
				if (!hasYear && (rowNo <= 5)) {
					for (Iterator c = row.cells.iterator(); c.hasNext();) {
						TextCell cell = (TextCell) c.next();
						// Matches a whole cell text from 2000 to 2029; the cell's digit, date and
						// currency flags are cleared so the year is not picked up as a value
						// later.
						if (cell.text.matches("20[012]\\d")) {
							cell.hasDigits = cell.isDate = cell.isCurrency = false;
							if (cell.text.length() == 5) cell.text = cell.text.substring(0, 4);
							year = ImportUtils.parseAmount(cell.text);
							if (currentForm != null) {
								// On a continued page a different year is only reported; the form
								// keeps the year it already has.
								if (continuedForm) {
									if (currentForm.index != year)
										settings.translate("Year " + cell.text + 
											" does not match tax form year of " + currentForm.index);
								} else {
									currentForm.index = ImportUtils.parseAmount(cell.text);
								}
							}
							hasYear = true;
						}
					}
				}
				
				// For a form whose number contains "1040", the cell next to the SSN label is taken
				// as the tax ID; a later match on the page overwrites an earlier one.
				if (currentForm != null && currentForm.formNumber !=null &&
						currentForm.formNumber.contains("1040") && 
						converter.ssnPattern.matcher(row.descriptionText).find()) {
					for (Iterator c = row.cells.iterator(); c.hasNext();) {
						TextCell cell = (TextCell) c.next();
						if (converter.ssnPattern.matcher(cell.lowerOutput).find()) {
							TextCell ssn = pageLayout.findNeighbour(cell, row, 1);
							if (ssn != null) {
								settings.translate("Found ss as " + ssn.toString());
								currentForm.taxId = ssn.text;
							}
						}
					}					
				}

				// Same lookup for forms whose number contains "1120", using the EIN pattern.
				if (currentForm != null && currentForm.formNumber != null &&
						currentForm.formNumber.contains("1120") && 
						converter.einPattern.matcher(row.descriptionText).find()) {
					for (Iterator c = row.cells.iterator(); c.hasNext();) {
						TextCell cell = (TextCell) c.next();
						if (converter.einPattern.matcher(cell.lowerOutput).find()) {
							TextCell ssn = pageLayout.findNeighbour(cell, row, 1);
							if (ssn != null) {
								settings.translate("Found id as " + ssn.toString());
								currentForm.taxId = ssn.text;
							}
						}
					}					
				}

				// Remove extraneous items due to sequence
				if (row.hasTotal) {
					boolean removed = false;
					TextCell previous = null;
					for (Iterator c = row.cells.iterator(); c.hasNext();) {
						TextCell cell = (TextCell) c.next();
						if (cell.isAmount) {
							// An amount cell is demoted when its number is more than 10 from the
							// running number (both nonzero), when the cell before it matches the
							// exclusion pattern, or when its top coordinate modulo 1000 is below
							// 100; for example with currentColumn 12 a cell numbered 30 differs by
							// 18 and is dropped, while a kept cell moves currentColumn to its own
							// number.
							if ((currentColumn > 0 && cell.column > 0 && Math.abs(cell.column - currentColumn) > 10)
									|| (previous != null && converter.itemExclusionPattern.matcher(previous.lowerOutput).find())
									|| cell.top % 1000.0f < 100.0f) {
								settings.localize("Removing extraneous item due to sequence "
										+ cell.toString() + "  in  " + row.toString());
								cell.isAmount = false;
								cell.column = 0;
								removed = true;
							} else {
								currentColumn = cell.column;
							}
						}
						previous = cell;
					}
					// Bounds are recomputed only when a cell lost its amount flag.
					if (removed) row.refreshBounds();
				}
			}
			// A skipped page leaves col and prefixCode unchanged, so numbering carries over it to
			// the next page.
			if (!hasForm) {
				log.onInfo("Nothing found on page " + 
					(page.items.size() > 0 ? String.valueOf(((Row) page.items.first()).pageIndex + 1) : ""));
				settings.translate("Nothing found on page " + (page.pageNumber+1));
				continue;
			}
			
			// ---------- Pass 1B - Fix up item labels from the line number column -------------
			
			parseFormPass(page.items, "1", page.getWidth());
			boolean hasMissing = false;
			// Only the first line number column, in COLUMN_ORDER, holding at least two items is
			// used; the labelled break ends the loop after it.
			col0: for (Iterator p5 = valueColumns.iterator(); p5.hasNext();) {
				Column lineNumberColumn = (Column) p5.next();
				if (lineNumberColumn.items.size() < 2)
					continue;
				// We have a column of numbersOrLetters
				Row lastRow = null;
				for (Iterator r = page.items.iterator(); r.hasNext();) {
					Row row = (Row) r.next();
					TextCell split = null;
					cell: for (Iterator i = row.cells.iterator(); i.hasNext();) {
						TextCell cell = (TextCell) i.next();
						// Non-amount cells aligned with that column are repaired: a lone lowercase
						// letter becomes an item label, a letter followed by text is split off
						// with splitAt(0), and a two-word cell starting with a number from 1 to 99
						// is split with splitAt(1).
						if (!cell.isAmount && lineNumberColumn.aligns(cell, -1)) {
							if (cell.text.matches("^[a-z]$")) {
								settings.localize("Found single letter that turned into an item: "
										+ cell.toString() + " at " + row.toString());
								cell.isAmount = true;
								hasMissing = true;
								break cell;
							}
							if (cell.text.matches("^[a-z] .*")) {
								settings.localize("Splitting prefix letter into an item: "
										+ cell.toString() + " at " + row.toString());
								split = cell.splitAt(0);
								split.isAmount = true;
								split.classify();
								break cell;
							}
							if (cell.words.size() == 2 && cell.text.matches("^[1-9][0-9]? ?[a-z]? .*")) {
								settings.localize("Splitting prefix full item out : "
										+ cell.toString() + " at " + row.toString());
								split = cell.splitAt(1);
								split.isAmount = true;
								split.classify();
							}
						}
						// A letter-only item with no number takes the number of the first other
						// cell on the last row holding an item that overlaps it, so a "b" below
						// "7a" becomes item 7.
						if (cell.isAmount && cell.column == 0 && 
								cell.prefix.matches("^[a-z]$") && lastRow != null) {
							for (Iterator c = lastRow.cells.iterator(); c.hasNext();) {
								TextCell compare = (TextCell) c.next();
								if (!compare.equals(cell) && compare.overlapsWith(cell)) {
									settings.translate("Filled in number " + compare.column + 
											" for cell with letter " + cell.prefix);
									cell.column = compare.column;
									break;
								}
							}
						}
						if (cell.isAmount) 
							lastRow = row;
					}
					// The split cell is added after iterating the row's cells, since adding during
					// that iteration would disturb it.
					if (split != null) {
						row.addCell(split);
						row.refreshBounds();
						hasMissing = true;
					}
				}

				break col0;
			}
			// Columns are rebuilt so that the newly created item cells are filed.
			if (hasMissing) {
				settings.translate("Redoing Pass 1 for page " + page);
				parseFormPass(page.items, "1A", page.getWidth());
			}
			// Pass 2 - Item Parsing
			
			settings.translate(" ===========  PASS 2 ===================");
			// Pass 2 pairs each item's opening label with its closing label; lastLetter and
			// lastItem are set and cleared together when an item opens or closes, so lastItem is
			// non-null whenever lastLetter is.
			TextCell lastLetter = null;
			TextCell lastColAmount = null;
			currentColumn = col;
			int lastCode = prefixCode;
			RowItem lastItem = null;
			for (Iterator p12 = page.items.iterator(); p12.hasNext();) {
				Row row = (Row) p12.next();
				TextCell firstLetter = null;
				boolean needMarginText = false;
				if (row.hasTotal) {
					for (Iterator c = row.cells.iterator(); c.hasNext();) {
						TextCell cell = (TextCell) c.next();
						if (cell.isRefNo) continue;
						if (cell.isAmount) {
							// A code of -1 is treated below as an item number with no letter.
							int valueCode = BaseParser.lookupCode(cell.prefix);
							boolean foundExistingLine = false;
							boolean enteringTerminator = false;
							// With an item open, a cell repeating its number and code closes it; a
							// bare number matching an earlier letterless item closes that item
							// across its sub-items; and the next number, or the same number with
							// the next code, ends the open item and opens a new one; with item 7
							// and code n open, a cell numbered 8, or 7 with code n+1, falls in
							// that last case.
							if (lastLetter != null) {// look for existing 
								if (cell.column == currentColumn && 
										valueCode == lastCode) {
									settings.translate("Item " + cell.column + 
											BaseParser.formatCode(valueCode) + " matched up");
									enteringTerminator = true;
									lastItem.endWord = cell;
									lastItem.endRow = row;
									foundExistingLine = true;
								} else if (cell.column == currentColumn && 
										valueCode == -1 && lastCode >= 0 && lastColAmount!=null && 
										lastColAmount.column == cell.column) {
									RowItem existingItem = lastColAmount.format;
									if (existingItem != null) {
										settings.translate("Item " + cell.column + 
												BaseParser.formatCode(valueCode) + " matched up with intervening subitems");
										existingItem.endWord = cell;
										existingItem.endRow = row;
										foundExistingLine = true;
										TextCell nextCell = existingItem.row.nextCell(existingItem.word);
										if (nextCell!= null) existingItem.description = nextCell.text;
									} else {
										settings.localize("** null item for base item at " + row.toString());
									}
								} else if ((cell.column == currentColumn + 1) ||
										((cell.column == 0 || cell.column == currentColumn) && 
												(valueCode == lastCode + 1))) {
									settings.translate("Terminating item number " + currentColumn + 
											BaseParser.formatCode(lastCode).toLowerCase());
									if (cell.column == 0) cell.column = currentColumn;
									enteringTerminator = true;
								} else {
									settings.translate("Item number " + cell.column + 
											BaseParser.formatCode(valueCode) + 
											" does not match item number " + currentColumn + 
											BaseParser.formatCode(lastCode).toLowerCase());
								}
								// The description is gathered from the cells after the opening
								// label on the item's row, stopping at the current cell, a single
								// lowercase letter or "G", or any currency or quantity cell; text
								// is added while each cell starts within five average character
								// widths of the previous one's right edge and stops after a word
								// ending in a period.
								if (enteringTerminator && lastItem!= null) {
									String description = "";
									TextCell endCell = null;
									TextCell p5Cell = null;
									boolean finishedDescription = false;
									for (Iterator i = lastItem.row.cells.tailSet(lastLetter, false).iterator(); i.hasNext();) {
										TextCell item = (TextCell) i.next();
										if (cell.equals(item)) break;
										if (item.text.matches("^[a-zG]$")) break;
										if (item.isCurrency || item.isQuantity) break;

										if (lastItem.endWord == null) endCell = item;
										float charWidth = row.avgCharWidth;
										if (!finishedDescription && (p5Cell == null || 
												item.left < (p5Cell.right + (charWidth * 5)))) {
											description += (item.text + " ");
											if (item.text.endsWith(".")) finishedDescription = true;
										} else {
											finishedDescription = true;
										}								
										p5Cell = item;
									}
									lastItem.description = description.trim();
									if (lastItem.endWord == null) {
										lastItem.endWord = endCell;
										lastItem.endRow = row;
									}
								}
								// Reached in every case, including a mismatch, so an item that
								// fails to match is closed without a description.
								firstLetter = null; lastItem = null;
								lastLetter = null;
							}
							// An unnumbered item label takes the running number; the sync messages
							// are informational and the item is opened in every case.
							if (!foundExistingLine && lastLetter == null) {
								if (cell.column == 0) 
									cell.column = currentColumn;
								if (cell.column == currentColumn && 
										valueCode == lastCode + 1) {
									settings.translate("Got item letter in sync " 
											+ cell.column + 
											BaseParser.formatCode(valueCode).toLowerCase());
								} else if (cell.column == currentColumn + 1) {
									settings.translate("Got item number/letter in sync " 
											+ cell.column + 
											BaseParser.formatCode(valueCode).toLowerCase());
								} else {
									settings.translate("Item number " + cell.column + cell.prefix +
											" is out of sync with " + currentColumn + 
											BaseParser.formatCode(lastCode).toLowerCase());
								}
								
								lastItem = cell.format = new RowItem(row, cell);
								currentColumn = cell.column;
								lastCode = valueCode;
								lastLetter = cell;
								// Only letterless items are remembered, so a later bare repeat of
								// the number can close them after their sub-items.
								if (lastCode < 0) lastColAmount = cell;
							}
						} else {
							if (cell.text.matches("^[a-z]$")) {
								firstLetter = cell;
							} 
						}
						// accepts returns false here, so needMarginText only becomes true when a
						// subclass overrides it.
						if (reporter.locked && titleColumn!= null && 
							cell.left > titleColumn.left && !cell.isDate) 
							needMarginText |= accepts(row, titleColumn);
					}
				}
				if (lastLetter != null) {
					// A standalone letter whose code equals the open item's letter rebuilds the
					// item to start at that letter and end at the open label; clearing
					// lastLetter.format stops pass 3 from adding the old item too.
					if (firstLetter != null) {
						// an item letter standing before the item it belongs to
						if (BaseParser.lookupCode(firstLetter.text) == 
								BaseParser.lookupCode(lastLetter.prefix)) {
							lastLetter.format = null;
							firstLetter.column = lastLetter.column;
							firstLetter.prefix = firstLetter.text;
							firstLetter.isAmount = true;
							firstLetter.format = new RowItem(row, firstLetter);
							firstLetter.format.endWord = lastLetter;
							firstLetter.format.endRow = row;							
							
							TextCell nextCell = (TextCell) 
								row.cells.higher(firstLetter);
							if (nextCell != null) firstLetter.format.description = nextCell.plainText();
							
							currentColumn = firstLetter.column;
							lastCode = BaseParser.lookupCode(firstLetter.prefix);
							lastLetter = null;
							settings.translate("Item " + firstLetter.column + firstLetter.prefix +
								" matched up in arrears");
						}
					} else if (row.cells.size() > 0) {
						TextCell last = (TextCell) row.cells.last();
						if (last.isCurrency || last.isQuantity) {
							if (row.equals(lastItem.row)) {
								NavigableSet prior = row.cells.headSet(last, false);
								lastItem.endWord = prior.size() == 0 ? null : (TextCell) prior.last();
								lastItem.endRow = row;
								TextCell nextCell = lastItem.row.nextCell(lastItem.word);
								if (nextCell!= null) lastItem.description = nextCell.text;
								settings.localize("Fixed up unterminated line in " + row.toString());
							} else {
								settings.localize("** Unterminated multiline item at " + row.toString());
							}
						}
					}
				} 
				if (needMarginText) {
					for (Iterator i = row.cells.iterator(); i.hasNext();) {
						TextCell cell = (TextCell) i.next();
						// Cells flagged as reference numbers are removed through the iterator so
						// the loop over the row's cells continues.
						if (cell.isRefNo) {
							i.remove();
						}
					}
					row.refreshBounds();
				}
			}

			// Pass 3 - collect the values of the items

			settings.translate(" ===========  PASS 3 ===================");

			// Pass 3 walks each item's row: cells up to and including its closing label (stopCell)
			// are skipped, and the cells after it supply the value.
			RowItem orphanItem = null;
			TextCell stopCell = null;
			for (Iterator p6 = page.items.iterator(); p6.hasNext();) {
				Row row = (Row) p6.next();
				if (row.hasTotal) {
					for (Iterator i = row.cells.iterator(); i.hasNext();) {
						TextCell cell = (TextCell) i.next();
						if (cell.isAmount && cell.format != null) {
							// An item with no closing label makes the previous item a text item,
							// except that a lettered sub-item following a letterless item is
							// skipped without being added.
							if (cell.format.endWord == null && orphanItem!= null) {
								if (orphanItem.letter.length() == 0 && cell.prefix.length() > 0) {
									settings.translate("Skipping sub-item " + cell.format.toString());
									continue;
								}
								settings.translate("*** Unterminated Item at row " + row.text);
								orphanItem.sequence = RowItem.TEXT_ITEM;
							}
							if (cell.format.number == 0) {
								settings.translate("** Skipping invalid item number"
									+ cell.format.toString());
								continue;
							}
							
							orphanItem = cell.format;
							stopCell = orphanItem.endWord;
							// currentForm is set whenever hasForm is, since both header paths that
							// set hasForm require or create it.
							currentForm.addItem(orphanItem);
						}

						if ((stopCell!= null) && !cell.equals(stopCell)) continue;

						if (stopCell!= null) {
							stopCell = null;
							continue;
						}
						
						if (orphanItem!= null && row.equals(orphanItem.endRow)) {							
							// When the item already holds a monetary value, or holds a positive
							// sequence and another currency or quantity cell follows, a new item
							// is added for that cell with the letter code one past the previous
							// item's.
							if (orphanItem.sequence > 0 && (cell.isCurrency || cell.isQuantity) || 
									orphanItem.sequence == RowItem.MONETARY_ITEM
									|| orphanItem.sequence == RowItem.MONETARY_ITEM) {
								String priorLetter = orphanItem.letter;
								orphanItem = new RowItem(row, cell);
								orphanItem.letter = BaseParser.formatCode(BaseParser.lookupCode(priorLetter) + 1);							
								currentForm.addItem(orphanItem);							
								settings.translate("Had to add phantom tax item for " + cell.toString());
							}
							if (cell.isCurrency) {
								orphanItem.sequence = RowItem.MONETARY_ITEM;
								// Ceiling rounding goes toward positive infinity, so 12.341
								// becomes 12.35 and -12.349 becomes -12.34.
								orphanItem.amount = BigDecimal.valueOf(cell.getValue()).
										setScale(2, RoundingMode.CEILING);
							} else if (cell.isQuantity) {
								orphanItem.sequence = RowItem.QUANTITY_ITEM;
								orphanItem.rank = new Integer(cell.isQuantity
										? ImportUtils.parseAmount(cell.text) : 0);
							} else {
								orphanItem.sequence = RowItem.TEXT_ITEM;
								orphanItem.note = (orphanItem.note != null ? orphanItem.note + " " : "") +
									cell.plainText();
							}
						} else {
							// Cells that are not on the open item's closing row are only reported.
							settings.translate("Orphan cell : " + cell.toString());
						}
					}
				} else if (row.hasCurrency) settings.localize("Need to add currency items from " + row.toString());
			}
			// Saved so the next page can resume numbering on a continued form.
			col = currentColumn;
			prefixCode = lastCode;
		}
		
		// pass 5 - Main output
		
		int maxYear = 0;
		String taxId = "";
		// Header and value rows go to the exporter only when it has an output stream; transactions
		// are started and finished for each form either way.
		boolean makeHeader = exporter.out != null;
		for (Iterator f = forms.iterator(); f.hasNext();) {
			ItemTemplate form = (ItemTemplate) f.next();
			String headerTitle = form.getFormTitle();
			exporter.startTransactions(headerTitle, log);
			log.onInfo("\n" + form.index + " " + form.getFormTitle() + 
					(form.getTaxId().length() > 0 ? " for tax ID " + form.getTaxId() : ""));
			// maxYear takes the year of the first form whose year is nonzero, and taxId the first
			// non-empty tax ID.
			if (maxYear == 0) {
				maxYear = form.index;
			}
			if (taxId.length() == 0) {
				taxId = form.getTaxId();
			}
			String[] headers = new String[] {headerTitle, String.valueOf(form.index), 
					form.getTaxId()
			};
			if (makeHeader) {
				exporter.writeHeader(headers);
				exporter.writeHeader(new String[] {"Item","Description","Value"});
			}

			for (Iterator it = form.items.iterator(); it.hasNext();) {
				String value = "";
				RowItem item = (RowItem) it.next();
				String[] row = new String[] {item.getKey(),item.description,""};
				
				// Picks the value by item type; amounts use the default locale's currency format.
				value = item.sequence == RowItem.TEXT_ITEM ? item.note :
					item.sequence == RowItem.MONETARY_ITEM ? NumberFormat.getCurrencyInstance().
							format(item.amount) :
					item.sequence == RowItem.QUANTITY_ITEM ? item.rank + "" : "";
				
				// Items with neither description nor value are dropped when settings.skipBlank is
				// false and kept when it is true.
				if (item.description == null && item.sequence <= 0 && !settings.skipBlank) continue;
				// Every kept item, including one whose value was not found, goes through writeRow
				// before its exporter row.
				super.writeRow(item.row, exporter.transactionCount);
				
				String logLine = "Line item " + item.getKey() + " " + 
					(item.description == null ? " - " : item.description);
				// A sequence of 0 means no value was ever attached, so the exporter row is not
				// written.
				if (item.sequence == 0) {
					row[2] = "not found";
				} else {
					logLine = logLine + " - " + value;
					row[2] = value;
					if (makeHeader) exporter.writeHeader(row);
				}
				log.onDebug(logLine);
			}
			if (makeHeader) exporter.writeBlankLine();
			exporter.finishTransactions();
			log.onSuccess("Finished " + headerTitle + " with " + exporter.recordCount + " line items");
		}
		// With no form found nothing was written, and the output stays open for text recognition.
		if (forms.size() > 0) exporter.finish(null);
	
		log.onFailure("A total of " + exporter.transactionCount + " line items with values were saved.\n");
		// With no forms maxYear is still 0, giving a start date of January 1 of year 0.
		Statement result = new Statement(exporter.transactionCount, null, "");
		result.pageCount = 1;
		result.startDate = new LocalDate(maxYear, 1,1);
		result.accountId = taxId;
		result.bankName  = null;
		
		return result;
	}
	
	/* 
	 * Groups item and currency cells into columns and drops item cells outside the range of the value columns.
	 */
	private void parseFormPass(TreeSet rows, String pass, float pageWidth) {
		settings.translate("Getting columns on pass " + pass);
		
		// File cells into columns
		columns = new TreeSet();
		String segmentType = "tax";
		// Each currency or amount cell joins the first column that fits it, with the stricter fit
		// used for non-item columns, or starts a new column; letter-only items with no number take
		// the number of the neighbour that findNeighbour returns for -1.
		for (Iterator i = rows.iterator(); i.hasNext();) {
			Row row = (Row) i.next();
			for (Iterator j = row.cells.iterator(); j.hasNext();) {
				TextCell cell = (TextCell) j.next();
				
				if (cell.isCurrency || cell.isAmount) {
					boolean found = false;
					for (Iterator k = columns.iterator(); k.hasNext();) {
						Column column = (Column) k.next();
						if (column.fits(cell, !column.isItem)) {
							found = true;
							column.addItem(row, cell, segmentType);
							break;
						}
					}
					if (cell.isAmount && cell.column == 0 && 
							cell.prefix.matches("[a-z]")) {
						TextCell nextCell = pageLayout.findNeighbour(cell, row, -1);
						if (nextCell!= null) {
							cell.column = nextCell.column;
						}
					}
					if (!found) {
						Column newColumn = new Column(pageLayout, row, cell, segmentType);
						columns.add(newColumn);
					}
				}
			}
		}
		
		settings.translate("====> All columns found on pass " + pass + " (by position)");

		for (Iterator c3 = columns.iterator(); c3.hasNext();) {
			Column column = (Column) c3.next();
			if (column.items.size() > 0) settings.localize(column.toString());
		}

		// Collect the currency columns
		headerColumns = new TreeSet();
		// Currency columns go into headerColumns, item columns into valueColumns ordered by
		// COLUMN_ORDER.
		for (Iterator p6 = columns.iterator(); p6.hasNext();) {
			Column column = (Column) p6.next();
			if (column.isCurrency)
				headerColumns.add(column);
		}

		// Collect the item columns

		valueColumns = new TreeSet(PageTextAnalyzer.COLUMN_ORDER);
		for (Iterator c3 = columns.iterator(); c3.hasNext();) {
			Column column = (Column) c3.next();
			if (column.isItem)
				valueColumns.add(column);			
		}
		float valueLeft = 0.0f;
		float valueRight = 9999f;

		// With a rightmost currency column starting beyond 75% of the page width, item cells must
		// end 12 character widths left of its decimal point; with width 612, decimalX 560 and
		// charWidth 5 that limit is 500.
		if ((headerColumns.size() > 0) &&
			(((Column) headerColumns.last()).left > pageWidth * 0.75)) {
			titleColumn = (Column) headerColumns.last();
			valueRight = titleColumn.decimalX - (12f * titleColumn.charWidth);
		}
		// The left limit is the left edge of the first item column, in COLUMN_ORDER, starting in
		// the left quarter of the page, or 0 when there is none.
		if ((valueColumns.size() > 0)) {
			for (Iterator c3 = valueColumns.iterator(); c3.hasNext();) {
				Column column = (Column) c3.next();
				if (column.left < pageWidth * 0.25) {
					valueLeft = column.left;
					break;
				}

			}
		}

		// Item columns lying wholly outside the limits are removed through the descending view's
		// iterator, which also removes them from valueColumns; their out-of-range cells lose the
		// amount flag.
		Iterator c4 = valueColumns.descendingSet().iterator();
		while (c4.hasNext()) {
			Column decCol = (Column) c4.next();
			if ((decCol.right <= valueLeft) || (decCol.left >= valueRight)) {
				for (Iterator r4 = decCol.items.iterator(); r4.hasNext();) {
					Row row = (Row) r4.next();
					for (Iterator j = row.cells.iterator(); j.hasNext();) {
						TextCell cell2 = (TextCell) j.next();
						if (cell2.right <= valueLeft || cell2.left >= valueRight) {
							cell2.isAmount = false;
							settings.localize("Removed extraneous item due to position: "
								+ cell2.toString() + "  in  "
								+ row.toString());
						}
					}
					row.refreshBounds();
				}
				c4.remove();
			}
		}
	}

	/**
	 * Hook for cells to the right of the title column; does nothing by default.
	 * @return true if the row has cells flagged for removal
	 */
	protected boolean accepts(Row row, Column column) {
		// Returning false keeps every reference number cell in pass 2.
		return false;
	}	
}
