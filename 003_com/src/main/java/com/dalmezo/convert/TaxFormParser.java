package com.dalmezo.convert;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.joda.time.LocalDate;

import com.dalmezo.common.Account;
import com.dalmezo.common.NumberUtil;
import com.dalmezo.convert.util.ConversionOptions;
import com.dalmezo.convert.util.FormType;
import com.dalmezo.convert.util.ProgressListener;
import com.dalmezo.convert.util.StatementResult;

/**
 * Extracts the line items of tax forms from the rows of a document and writes them to a result sink.
 */
public class TaxFormParser extends PdfConverter {

	Document document;

	private TreeSet columns; // all columns found on the current pass
	private TreeSet labelColumns; // columns holding item labels
	private TreeSet valueColumns; // columns holding values
	private Column amountColumn;

	static {
		NumberFormat.getCurrencyInstance();
	}
	/**
	 * Whole-text, case-sensitive match: "Schedule " plus a capital letter and up to three
	 * capitals, digits or hyphens, e.g. "Schedule C" or "Schedule K-1".
	 */
	private static String schedulePattern = "^Schedule [A-Z][0-9A-Z\\-]{0,3}$";

	public TaxFormParser(Logger2 logger, ProgressListener listener, Account reporter, ConversionOptions options,
			OutputStream outputStream) {

		super(logger, listener, reporter, outputStream, options);
	}

	public final StatementResult convertDocument(ResultSink sink, Document document) {

		this.document = document;

		List<Row> rows = null;
		StatementPatterns2 constants = new StatementPatterns2("es");

		rows = document.extractRows(rows);
		for (Row row0 : rows) {
			logger.warn(row0.toString());
		}

		// now go through the rows and move each schedule heading below the third row to a new page
		this.columns = null;
		Document doc2 = this.document;
		ArrayList pages2 = this.document.pages;
		ArrayList tempPages = new ArrayList();
		for (Object element : pages2) {
			Page2 page = (Page2) element;
			tempPages.add(page);
			int pass = 0;
			ArrayList remove = new ArrayList();
			for (Object element2 : page.rows) {
				Row row = (Row) element2;
				pass++;
				// insert a break right before any schedule
				Cell lead = null;
				if (row.cells.size() > 0) {
					lead = (Cell) row.cells.first();
					if (lead.text.matches(schedulePattern)) {
						// pass counts rows from 1, so a heading among the first three rows stays
						// where it is.
						if (pass > 3) {
							Page2 newPape = new Page2(doc2, page.pageNumber + 1);
							// tailSet(row, true) includes the heading row, so the new page starts
							// with the schedule heading. A later schedule heading on the same page
							// also passes this test and builds another page from its own tail, so
							// rows after it go onto both new pages.
							for (Object element1 : page.rows.tailSet(row, true)) {
								Row row2 = (Row) element1;
								row2.setFlag(Config.EXCLUDED);
								newPape.addRow(row2);
								remove.add(row2);
							}
							
							int index = pages2.indexOf(page);
                            // Every row on this page and on all later original pages is flagged
                            // excluded, not only the moved rows.
                            for (int i = index; i < pages2.size(); i++) {
                                Page2 subpage = (Page2) pages2.get(i);
    							for (Object element1 : subpage.rows) {
    								Row row2 = (Row) element1;
    								row2.setFlag(Config.EXCLUDED);
    							}							    
							}
							
							newPape.sortRows();
							// The new page follows the page it came from in tempPages, keeping
							// document order.
							tempPages.add(newPape);
						}
					}
				}
			}

			
			// Rows are removed only after the row loop, because removing from page.rows during its
			// iteration would make the TreeSet iterator throw ConcurrentModificationException.
			for (Object element2 : remove) {
				Row goodBye = (Row) element2;
				page.rows.remove(goodBye);
			}
		}
		// Only the local list is replaced; this.document.pages keeps the original pages, whose row
		// sets were trimmed above.
		pages2 = tempPages;
		TaxForm taxForm = null;
		ArrayList taxForms = new ArrayList();

		String formName = null;
		String scheduleName = null;

		boolean scheduleStarted = false;
		boolean formStarted = false;
		boolean pageBreak = false;
		boolean fountYear = false;

		int carryNumber = 0;
		int carryLetterIndex = -1;
		int itemNumber = 0;
		String lastFormName = null;

		// tax year, kept until a year is found on a page
		int year = 9999;

		for (Page2 page : (ArrayList<Page2>) pages2) {

			logger.info(" ================== PAGE " + (page.pageNumber + 1) + "  ================== ");

			int n = 0;

			// find forms and schedules and match them up with those found in the documents
			formStarted = false;
			scheduleStarted = false;
			fountYear = false;

			pageBreak = false;
			for (Object element2 : page.rows) {
				Row row = (Row) element2;
				n++;
				// Only the first five rows of a page can start or continue a form; if none does,
				// the rest of the page is not scanned and the page is skipped below.
				if (n > 5 && !formStarted)
					break;
				boolean foundForm = false;

				Word foundWord = null;
				if (!formStarted && n <= 5) {

					// try to pick up any following pages
					if (taxForm != null && row.cells.size() >= 2) {
						// With at least two cells, lower(lastCell) always finds a cell. A row
						// ending in "page" and a value of 2 or more, such as "Page 2", continues
						// the current form.
						Cell lastCell = (Cell) row.cells.last();
						Cell preCell = (Cell) row.cells.lower(lastCell);

						int npage = 0;
						if (lastCell.multiline && preCell.lowerText.equals("page")
								&& (npage = NumberUtil.parseInt(lastCell.getValue())) >= 2) {
							// continued
							pageBreak = true;
							fountYear = true; // we already know it
							formStarted = true;
							logger.info("Found page number " + lastCell.text);
						}
					}
					// is there a form name on this line?
					if (row.labels.contains(constants.formWord)) {
						Cell cell = (Cell) row.cells.first();
						if (constants.formPattern.matcher(cell.lowerText).find()) {
							// next adjacent cell should contain the form name (combination of character
							// and numbers)
							// tolerate up to 4 chars in there:
							Word mainWord = (Word) cell.words.first();
							if (mainWord.text.length() > 4) {
								foundWord = mainWord.split(4, true);
							} else {
								foundWord = row.findWord(cell, cell.getRegion());
							}
							if (foundWord != null) {
								foundForm = true;
								formName = foundWord.text;
							} else {
								logger.info("Can't find form name in " + row);
							}
						}
					}

					// new form: clear it for further use:
					if (formStarted) {
						columns = new TreeSet();
						if (!pageBreak)
							itemNumber = 0;
					}

				}

				// is there a schedule on this line?
				if (!scheduleStarted && n <= 5 && row.labels.contains(constants.scheduleWord)) {
					Cell cell = (Cell) row.cells.first();
					if (constants.schedulePattern.matcher(cell.lowerText).find()) {
						// next adjacent cell should contain the schedule name (combination of character
						// and numbers)
						foundWord = row.findWord(cell, cell.getRegion());
						if (foundWord != null) {
							// schedule start found.
							logger.info("Started schedule " + foundWord.text);
							scheduleStarted = true;

							// formStarted is set only where taxForm is non-null, so taxForm can be
							// dereferenced here. A schedule on a page whose form has no items yet
							// renames that form's schedule instead of starting a new form.
							if (formStarted && taxForm.items.size() == 0) {
								// this is a continuation, so just give the line item a new name:
								taxForm.scheduleName = foundWord.text;
								pageBreak = false;
							} else {
								foundForm = true;
								scheduleName = foundWord.text;

								// a page-by-page rendering may show a new form preceded by the same
								// schedule instead of a continued form; only a different schedule
								// ends the page break
								if (taxForm == null || !scheduleName.equals(taxForm.scheduleName)) {
									pageBreak = false;
								}
							}
						} else {
							logger.info("Can't find schedule name in " + row);
						}
					}
				}
				if (foundForm) {
					if (pageBreak) {
						logger.info("Continuing form " + foundWord.text + " from " + (lastFormName == null ? "null" : lastFormName));
						itemNumber = carryNumber;
					} else {
						// declare the form type
						taxForm = new TaxForm(formName, scheduleName, year);
						taxForms.add(taxForm);
						
						logger.info("Started form " + foundWord.text);
						formStarted = true;

						reporter.info("Found " + taxForm.describe());
						lastFormName = formName;
						
						itemNumber = 0;
					}
				}

				// get the year from the first lines:
				if (!fountYear && n <= 5) { // allow up to five lines for the year

					for (Object element : row.cells) {
						Cell cell = (Cell) element;

						// turn off label detection for candidate year cells
						if (cell.text.matches("20[012]\\d")) {
							cell.hasOwner = false;
							cell.ocr = false;
							cell.currency = false;
							if (cell.text.length() == 5) {
								cell.text = cell.text.substring(0, 4);
							}
							// year is updated even on a continued page, so the next new form takes
							// it; the continued form keeps its own year and a mismatch is only
							// logged.
							year = NumberUtil.parseInt(cell.text);
							if (taxForm != null)
								if (pageBreak) {
									if (taxForm != null && taxForm.year != year) {
										logger.info("Year " + cell.text
												+ " does not match tax form year of " + taxForm.year);
									}
								} else {
									taxForm.year = NumberUtil.parseInt(cell.text);
								}
							fountYear = true;
						}
					}
				}

				// get any ID numbers
				if (taxForm != null && taxForm.formNames != null && taxForm.formNames.contains("1040")) {
					if (constants.ssnPattern.matcher(row.text).find())
						for (Object element : row.cells) {
							Cell cell = (Cell) element;
							Cell nextCell;
							if (constants.ssnPattern.matcher(cell.lowerText).find()) {
								// A later match on the same form overwrites an earlier tax ID.
								if ((nextCell = document.findCell(cell, row, 1)) != null) {
									logger.info("Found ss as " + nextCell.toString());
									taxForm.taxId = nextCell.text;
								}
							}
						}
				}
				if (taxForm != null && taxForm.formNames != null && taxForm.formNames.contains("1120")) {
					if (constants.einPattern.matcher(row.text).find())
						for (Object element : row.cells) {
							Cell cell = (Cell) element;
							Cell nextCell;
							if (constants.einPattern.matcher(cell.lowerText).find()) {
								if ((nextCell = document.findCell(cell, row, 1)) != null) {
									logger.info("Found id as " + nextCell.toString());
									taxForm.taxId = nextCell.text;
								}
							}
						}
				}

				// drop items that break the numbering sequence, follow a statement label or are badly placed
				if (row.hasItems) {
					boolean flag = false;
					Cell lastCell = null;
					for (Object element : row.cells) {
						Cell cell = (Cell) element;
						if (cell.isItem) {
							// double-check sequence numbers against our internal record
							if ((itemNumber > 0 && cell.number > 0 && Math.abs(cell.number - itemNumber) > 10)
									|| (lastCell != null && constants.statementPattern.matcher(lastCell.lowerText)
											.find())
									|| cell.x % 1000 < 100) {
								logger.warn("Removing extraneous item due to sequence " + cell.toString()
										+ "  in  " + row.toString());
								cell.isItem = false;
								cell.number = 0;
								flag = true;
							} else {
								itemNumber = cell.number;
							}
						}
						lastCell = cell;
					}

					// if the numbering scheme changed, we may need to refresh the row
					if (flag) {
						row.refresh();
					}
				}
			}
			if (!formStarted) {
				reporter.info("Nothing found on page "
						+ (page.rows.size() > 0 ? ((Row) page.rows.first()).index + 1 : ""));
				logger.info("Nothing found on page " + (page.pageNumber + 1));
				continue; // go to the next page
			}

			boolean corrected = false;

			// PASS 1. Identify value columns and label columns. Repeat if item cells were corrected.
			findColumns(page.rows, (corrected ? "1A" : "1"), page.getHeight());

			// Only the first label column with at least two rows is scanned, because of the break
			// after the row loop.
			for (Object element : labelColumns) {
				Column column = (Column) element;
				if (column.rows.size() < 2) {
					continue;
				}
				Row lastRowWithItem = null;
				for (Object rowElement : page.rows) {
					Row row = (Row) rowElement;

					Cell newCell = null;

					for (Object cellElement : row.cells) {
						Cell cell = (Cell) cellElement;

						if (!cell.isItem) {
							// tolerate closer tolerance. otherwise we pick up other columns
							if (column.accepts(cell, -1)) {
								if (cell.text.matches("^[a-z]$")) {
									logger.warn("Found single letter that turned into an item: "
											+ cell.toString() + " at " + row.toString());
									cell.isItem = true;
									corrected = true;
									break;
								}
								if (cell.text.matches("^[a-z] .*")) {
									// break out a prefix item into a new cell
									logger.warn("Splitting prefix letter into an item: "
											+ cell.toString() + " at " + row.toString());
									newCell = cell.split(0);
									newCell.isItem = true;
									newCell.normalize();
									break;
								}
								// This branch does not break, so a later cell can replace newCell;
								// only the last split per row is inserted.
								if (cell.words.size() == 2 && cell.text.matches("^[1-9][0-9]? ?[a-z]? .*")) {
									logger.warn("Splitting prefix full item out : "
											+ cell.toString() + " at " + row.toString());
									newCell = cell.split(1);
									newCell.isItem = true;
									newCell.normalize();
								}
							}
						}
						if (cell.isItem && cell.number == 0 && cell.letter.matches("^[a-z]$")
								&& lastRowWithItem != null) {
							// take the number from a joinable item of the last row with items
							for (Object itemElement : lastRowWithItem.cells) {
								Cell itemCell = (Cell) itemElement;
								// lastRowWithItem can be the current row when an earlier cell in
								// it is an item, so the cell itself is excluded from the search.
								if (!itemCell.equals(cell) && itemCell.canJoin(cell)) {
									logger.info("Filled in number " + itemCell.number
											+ " for cell with letter " + cell.letter);
									cell.number = itemCell.number;
									break;
								}
							}
						}
						if (cell.isItem) {
							lastRowWithItem = row;
						}
					}

					// The split cell is inserted only after the cell loop, since adding to
					// row.cells during its iteration would throw ConcurrentModificationException.
					if (newCell != null) {
						// if we got here, the row needs to be fixed up
						row.insert(newCell);
						row.refresh();
						corrected = true;
					}
				}
				break; // only need to do this for the first matching valid column
			}
			// Columns are rebuilt so Pass 2 sees the items created above.
			if (corrected) {
				logger.info("Redoing Pass 1 for page " + page);
				findColumns(page.rows, "1A", page.getHeight());
			}
			// PASS 2. Aggregate item labels and values into line items
			logger.info(" ===========  PASS 2 ===================");
			// now compute line items. Loop by row
			// look for items going up, then look for values on the same line

			Cell lastHeading = null;
			Cell lastSubHeading = null;
			Cell lastAnnotation = null;

			// Numbering continues from the last heading of the previous processed page.
			itemNumber = carryNumber;
			int letterIndex = carryLetterIndex; // -1 = no letter

			LineItem item = null;
			for (Row row : (TreeSet<Row>) page.rows) {

				lastAnnotation = null;
				boolean rowModified = false;
				if (row.hasItems) {

					for (Object element : row.cells) {
						Cell cell = (Cell) element;

						if (cell.consumed) {
							continue;
						}
						if (cell.isItem) {
							// check for number / letter combination matching up with the heading:
							boolean matched = false;
							boolean foundTerminator = false;
							int l = logger.positionOf(cell.letter);

							if (lastHeading != null) {
								// A cell repeating the open heading's number and letter is its end
								// cell; l and letterIndex use -1 for no letter.
								if (cell.number == itemNumber && l == letterIndex) {
									foundTerminator = true;
									logger.info("Item " + cell.number + logger.positionName(l) + " matched up");
									item.endCell = cell;
									item.endRow = row;
									matched = true;

								} else if (cell.number == itemNumber && l == -1 && letterIndex >= 0
										&& lastSubHeading != null && lastSubHeading.number == cell.number) {
									// this was intended as the start of a new line item group
									// see if we have any intervening subtotal rows
									LineItem subItem = lastSubHeading.item;
									if (subItem != null) {
										logger.info("Item " + cell.number + logger.positionName(l)
												+ " matched up with intervening subitems");
										subItem.endCell = cell;
										subItem.endRow = row;
										matched = true;
										Cell mainCell = subItem.row.cellAt(subItem.cellIndex);
										if (mainCell != null) {
											subItem.description = mainCell.text;
										}
									} else {
										logger.warn("** null item for base item at " + row.toString());
									}

								} else {
									// this may still turn out to be a terminator if the number + letter is
									// sequential:
									// note that the letter could be implied. Also the number could be empty

									if (cell.number == itemNumber + 1
											|| (cell.number == 0 || cell.number == itemNumber)
											&& l == letterIndex + 1) {
										logger.info("Terminating item number " + itemNumber
												+ logger.positionName(letterIndex).toLowerCase());
										foundTerminator = true;
										if (cell.number == 0)
											cell.number = itemNumber;
									} else {
										logger.info("Item number " + cell.number + logger.positionName(l) + " does not match item number "
												+ itemNumber + logger.positionName(letterIndex).toLowerCase());
									}

								}
								if (foundTerminator && item != null) {
									// fill in the description from the cells following the heading
									String subTitle = "";
									Cell endCell = null;
									Cell lastSubCell = null;
									boolean truncate = false;

									// Cells are joined while each starts within five average gaps
									// of the previous one; after a wide gap or a cell ending in
									// ".", later cells are walked but not added.
									for (Object element2 : item.row.cells.tailSet(lastHeading, false)) {
										Cell intermediateCell = (Cell) element2;
										// stop at:
										// - the terminating cell
										// - single letters
										// - currency and multi-line cells
										if (cell.equals(intermediateCell)
												|| intermediateCell.text.matches("^[a-zG]$")
												|| intermediateCell.currency || intermediateCell.multiline) {
											break;
										}
										if (item.endCell == null) {
											endCell = intermediateCell;
										}
										if (!truncate && (lastSubCell == null || intermediateCell.left < lastSubCell.right
												+ row.averageGap * 5)) {
											subTitle += intermediateCell.text + " ";
											if (intermediateCell.text.endsWith(".")) {
												truncate = true;
											}
										} else {
											truncate = true; // truncate at this point
										}
										lastSubCell = intermediateCell;
									}
									item.description = subTitle.trim();
									if (item.endCell == null) {
										item.endCell = endCell;
										item.endRow = row;
									}
								}
								// These resets run for any item cell met while a heading is open,
								// terminator or not, so an unmatched cell closes the open item and
								// then starts its own item just below.
								lastAnnotation = null;
								lastHeading = null;
								item = null;
							}
							// Every item cell that does not close an open heading starts a new
							// LineItem, in sync or not; the checks below only log. A number of 0
							// takes the current itemNumber.
							if (!matched && lastHeading == null) {
								// now see whether this should represent a new line item
								if (cell.number == 0) {
									cell.number = itemNumber; // fill in any missing numbers
								}
								// special case: no explicit text letter, just a number
								if (cell.number == itemNumber && l == letterIndex + 1) {
									logger.info("Got item letter in sync " + cell.number
											+ logger.positionName(l).toLowerCase());
								} else if (cell.number == itemNumber + 1) {
									logger.info("Got item number/letter in sync " + cell.number
											+ logger.positionName(l).toLowerCase());
								} else {
									logger.info("Item number " + cell.number + cell.letter
											+ " is out of sync with " + itemNumber + logger.positionName(letterIndex).toLowerCase());
								}

								// whether in sync or not, this marks the beginning of the last heading
								item = cell.item = new LineItem(row, cell);
								itemNumber = cell.number;
								letterIndex = l;
								lastHeading = cell;
								if (l < 0) {
									lastSubHeading = cell;
								}
							}

						} else {
							if (cell.text.matches("^[a-z]$")) {
								lastAnnotation = cell;
							}
						}

						// if we are filtering, let the row take cells right of the amount column
						if (options.columnFilter && amountColumn != null && cell.left > amountColumn.position
								&& !cell.ocr) {
							rowModified |= includeRow(row, amountColumn);
						}
					}
				}
				// a single letter with the heading's letter takes over the heading as an item
				if (lastHeading != null) {
					if (lastAnnotation != null) {
						int l = logger.positionOf(lastAnnotation.text);
						if (l == logger.positionOf(lastHeading.letter)) {
							// Clearing the old heading's item keeps Pass 3 from adding it; the
							// annotation's item ends at the old heading.
							lastHeading.item = null;
							lastAnnotation.number = lastHeading.number;
							lastAnnotation.letter = lastAnnotation.text;
							lastAnnotation.isItem = true;
							lastAnnotation.item = new LineItem(row, lastAnnotation);
							lastAnnotation.item.endCell = lastHeading;
							lastAnnotation.item.endRow = row;
							// the description is in the cell after the annotation:
							Cell subtitleCell = (Cell) row.cells.higher(lastAnnotation);
							if (subtitleCell != null) lastAnnotation.item.description = subtitleCell.getValue();
							itemNumber = lastAnnotation.number;
							letterIndex = logger.positionOf(lastAnnotation.letter);
							lastHeading = null;
							logger.info("Item " + lastAnnotation.number + lastAnnotation.letter
									+ " matched up in arrears");
						}
					} else if (row.cells.size() > 0) {
						Cell lastCell = (Cell) row.cells.last();
						if (lastCell.currency || lastCell.multiline) {
							// either match the value, or flag as uncompleted:
							if (row.equals(item.row)) {
								// fill in the end cell and description
								item.endCell = row.cells.headSet(lastCell, false).size() == 0 ? null
										: (Cell) row.cells.headSet(lastCell, false).last();
								item.endRow = row;
								Cell altCell = item.row.cellAt(item.cellIndex);
								if (altCell != null) {
									item.description = altCell.text;
								}
								logger.warn("Fixed up unterminated line in " + row.toString());
							} else {
								logger.warn("** Unterminated multiline item at " + row.toString());
							}
						}
					}
				}
				if (rowModified) {
					// remove consumed cells:
					for (Iterator iterator2 = row.cells.iterator(); iterator2.hasNext();) {
						Cell cell = (Cell) iterator2.next();
						if (cell.consumed)
							iterator2.remove();

					}
					row.refresh();
				}
			}

			// PASS 3. Add phantom items based on missing line item numbers
			// and extract data
			logger.info(" ===========  PASS 3 ===================");
			item = null;
			Cell lastItemOnLine = null;
			for (Row row : (TreeSet<Row>) page.rows) {
				if (row.hasItems) {
					for (Object element : row.cells) {
						Cell cell = (Cell) element;
						if (cell.isItem && cell.item != null) {
							if (cell.item.endCell == null && item != null) {
								// An unterminated lettered item right after an unlettered one is
								// not added, and the current item stays in effect for the cells
								// that follow.
								if (item.letter.length() == 0 && cell.letter.length() > 0) {
									logger.info("Skipping sub-item " + cell.item.toString());
									continue;
								}
								logger.info("*** Unterminated Item at row " + row.number);
								item.type = FormType.NORMAL;
							}
							if (cell.item.itemNumber == 0) {
								logger.info("** Skipping invalid item number" + cell.item.toString());
								continue;
							}
							item = cell.item;
							// Cells up to and including the item's end cell are label text and are
							// skipped below; only later cells on the end row are values.
							lastItemOnLine = item.endCell;
							taxForm.addItem(item);
						}

						if (lastItemOnLine != null && cell.equals(lastItemOnLine)) {
							lastItemOnLine = null; // reset for the next run
							continue;
						} else if (lastItemOnLine != null) {
							continue;
						}

						if (item == null || !row.equals(item.endRow)) {
							// no line item or not part of an item
							logger.info("Orphan cell : " + cell.toString());
							continue;
						}

						// the item already has a value, so add a phantom item for this cell:
						if ((item.type > 0 && (cell.currency || cell.multiline))
							|| item.type == FormType.CURRENCY
							|| item.type == FormType.CURRENCY) {
							String priorLetter = item.letter;
							item = new LineItem(row, cell);
							item.letter = logger.positionName(logger.positionOf(priorLetter) + 1);
							taxForm.addItem(item);
							logger
								.info("Had to add phantom tax item for " +
									cell.toString());
						}

						if (cell.currency) {
							item.type = FormType.CURRENCY;
							// CEILING rounds toward positive infinity: 12.341 becomes 12.35 and
							// -12.341 becomes -12.34.
							item.amount = BigDecimal.valueOf(cell.getAmount()).setScale(2, RoundingMode.CEILING);
						} else {
							if (cell.multiline) {
								item.type = FormType.MULTILINE; // yes -- we overwrite typecode
								int count = NumberUtil.parseInt(cell.text);
								item.count = new Integer(cell.multiline ? count : 0);
							} else {
								item.type = FormType.NORMAL; // yes -- we overwrite typecode
								item.valueText =
									(item.valueText == null ? "" : item.valueText + " ") +
										cell.getValue();
							}
						}

					}
				} else if (row.hasCurrency) {
					logger.warn("Need to add currency items from " + row.toString());
				}
			}

			// save ongoing heading information for next page:
			carryNumber = itemNumber;
			carryLetterIndex = letterIndex;
		}

		// write the forms out
		int firstYear = 0;
		String taxId = "";
		// Table rows go to the sink only when it has a writer; beginForm, endForm and reporter
		// messages happen either way.
		boolean autoStart = sink.writer != null;
		for (TaxForm form : (ArrayList<TaxForm>) taxForms) {

			String headings = form.describe();
			sink.beginForm(headings, reporter);

			// summary to message box
			reporter.info("\n" + form.year + " " + form.describe() +
				(form.getTaxId().length() > 0 ? " for tax ID " + form.getTaxId() : ""));

			if (firstYear == 0)
				firstYear = form.year;
			if (taxId.length() == 0)
				taxId = form.getTaxId();

			String[] headerRow = {
				headings,
				""
					+ form.year,
				form.getTaxId()
			};
			if (autoStart) {
				sink.writeRow(headerRow);
			}
			if (autoStart) {
				String[] labels = { "Item", "Description", "Value" };
				sink.writeRow(labels); // write the column labels
			}
			for (LineItem lineItem : (ArrayList<LineItem>) form.items) {

				String[] lineItems = {
					lineItem.getLabel(),
					lineItem.description,
					""
				};

				String itemValue = "";
				if (lineItem.type == FormType.NORMAL) {
					itemValue = lineItem.valueText;
				} else {
					if (lineItem.type == FormType.CURRENCY) {
						itemValue = NumberFormat.getCurrencyInstance().format(lineItem.amount);
					} else if (lineItem.type == FormType.MULTILINE) {
						itemValue = "" + lineItem.count;
					}

				}
				// Items with no description and no value appear only in verbose mode. Type 0 items
				// are reported as "not found", but no row is written to the sink.
				if (lineItem.description != null || lineItem.type > 0 || logger.verbose) {
					super.writeRow(lineItem.row, sink.itemCount);

					String reportLine =
						"Line item " + lineItem.getLabel() + " " +
							(lineItem.description == null ? " - " : lineItem.description);
					if (lineItem.type == 0) {
						lineItems[2] = "not found"; // enter into spreadsheet as well
					} else {
						reportLine += " - " + itemValue;
						lineItems[2] = itemValue;
						if (autoStart) {
							sink.writeRow(lineItems);
						}
					}
					reporter.item(reportLine);
				}
			}
			if (autoStart) {
				sink.endTable();
			}
			sink.endForm();
			reporter.finished("Finished " + headings + " with " + sink.savedCount + " line items");
		}

		sink.finish(null);

		reporter.summary("A total of " + sink.itemCount + " line items with values were saved.\n");
		StatementResult result = new StatementResult(sink.itemCount, null, "");
		new LocalDate(firstYear, 1, 1);
		return result;
	}

	/**
	 * Find which cells form columns and mark that on the actual cells.
	 * 
	 * @param rows
	 * @param passName
	 * @param totalHeight
	 */
	private void findColumns(TreeSet rows, String passName, float totalHeight) {
		logger.info("Getting columns on pass " + passName);
		this.columns = new TreeSet();
		String tax = "tax";
		for (Iterator iterator = rows.iterator(); iterator.hasNext();) {
			Row row = (Row) iterator.next();
			for (Object element : row.cells) {
				Cell cell = (Cell) element;
				boolean hasColumn = false;
				// Only currency and item cells form columns; each joins the first column that
				// aligns with it, or else starts a new one.
				if (cell.currency || cell.isItem) {
					for (Object element2 : columns) {
						Column column = (Column) element2;
						if (column.aligns(cell, !column.isLabel)) {
							hasColumn = true;
							column.addCell(row, cell, tax);
							break;
						}
					}

					// a letter without a number takes the number of the linked cell:
					if (cell.isItem && cell.number == 0 && cell.letter.matches("[a-z]")) {
						Cell linkedCell = document.findCell(cell, row, -1);
						if (linkedCell != null) {
							cell.number = linkedCell.number;
						}
					}

					if (!hasColumn) {
						columns.add(new Column(document, row, cell, tax));
					}
				}
			}
		}

		logger.info("====> All columns found on pass " + passName + " (by position)");
		for (Object element : columns) {
			Column column = (Column) element;

			if (column.rows.size() > 0)
				logger.warn(column.toString());
		}

		valueColumns = new TreeSet();
		for (Object element : columns) {
			Column column = (Column) element;
			if (column.isValue)
				valueColumns.add(column);
		}

		labelColumns = new TreeSet(Config.COLUMN_ORDER);
		for (Object element : columns) {
			Column column = (Column) element;
			if (column.isLabel)
				labelColumns.add(column);
		}

		// remove label columns lying outside the limits set by the discovered columns

		float lowLimit = 0; // for detecting a column far to the left
		float highLimit = 9999; // for detecting a column far to the right
		Column column = null;

		// the amount column is the last value column, if it lies in the last quarter
		if (valueColumns.size() > 0) {
			// The last value column is the amount column only when its position exceeds three
			// quarters of totalHeight, e.g. above 594 for 792. highLimit then lies 12 font sizes
			// before its top: top 600 and size 10 give 480. amountColumn keeps its earlier value
			// when no column qualifies.
			column = (Column) valueColumns.last();
			if (column.position > totalHeight * 0.75) {
				amountColumn = column;
				highLimit = column.top - 12 * column.fontSize;
			}
		}
		if (labelColumns.size() > 0) {
			// lowLimit is the position of the first label column in COLUMN_ORDER that lies before
			// a quarter of totalHeight.
			for (Object element : labelColumns) {
				column = (Column) element;
				if (column.position < totalHeight * 0.25) {
					lowLimit = column.position;
					break;
				}
			}
		}
		// Removing through the descending view's iterator also removes the column from
		// labelColumns.
		for (Iterator iterator = labelColumns.descendingSet().iterator(); iterator.hasNext();) {
			column = (Column) iterator.next();
			if (column.maxX <= lowLimit || column.position >= highLimit) {
				// demote the items outside the limits to regular text cells and drop the column
				for (Iterator rowIterator = column.rows.iterator(); rowIterator.hasNext();) {
					Row row = (Row) rowIterator.next();
					for (Object element : row.cells) {
						Cell cell = (Cell) element;

						// Only cells wholly outside the limits lose item status; every row of the
						// column is refreshed.
						if (cell.right <= lowLimit || cell.left >= highLimit) {
							cell.isItem = false; // this appears to be extraneous
							logger.warn("Removed extraneous item due to position: " + cell.toString() + "  in  "
									+ row.toString());
						}
					}
					row.refresh();
				}
				iterator.remove();
			}
		}
	}

	protected boolean includeRow(Row row, Column column) {
		return false;
	}
}
