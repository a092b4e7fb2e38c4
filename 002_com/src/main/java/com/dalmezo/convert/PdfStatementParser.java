/*
 * Adds statement-level analysis to PageTextAnalyzer: splitting pages into statements by page
 * label, finding account numbers in heading rows, choosing the statement year from year and month
 * tallies, picking the most used date pattern, flagging repeated header and footer rows, and
 * regrouping rows into pages. The methods share analyzer state such as bankPatterns, fontInfo,
 * years and groups, and they log through textSink. yearsAndMonths is the inherited pairCounts
 * array itself, so detectStatementYears writes its results there.
 */
package com.dalmezo.convert;

import static java.lang.Math.abs;
import static java.lang.Math.min;

import com.dalmezo.convert.dates.ConvertOptions;
import com.dalmezo.convert.dates.DateParser;
import com.dalmezo.convert.dates.ParserSettings;
import com.dalmezo.convert.util.ConverterOptions;
import com.dalmezo.util.StatusListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;

public final class PdfStatementParser extends PageTextAnalyzer {

	/** The statement year and the runner-up year (the analyzer's pairCounts). */
	int[] yearsAndMonths = pairCounts;

	public PdfStatementParser(BaseParser baseParser, float pageWidth, final ParserSettings parserSettings,
			final BankStatementPatterns convertLog, TreeSet<Row> statementItems, ConvertOptions options, 
			DateParser dateParser, ConverterOptions converterOptions, StatusListener statusListener) {
		super(baseParser, pageWidth, parserSettings, convertLog, statementItems, options, dateParser, converterOptions, statusListener);
	}

	/**
	 * A positive page label that is not above the last positive label starts a new statement, so
	 * labels 1, 2, 3, 1 split before the fourth page. Pages labelled 0 or below neither split nor
	 * update that label. The last range ends on the final page, so pages must not be empty.
	 */
	public final ArrayList<StatementRange> splitStatements(List<PdfPage> pages) {
		int previousPageLabel = -1;
		ArrayList<StatementRange> statements = new ArrayList<StatementRange>();
		StatementRange thisStatement = null;
		
		Iterator<PdfPage> iter = pages.iterator();
		while (iter.hasNext()) {
			final PdfPage thisItem = (PdfPage)iter.next();
            textSink.translate(thisItem.toString());
            
			boolean newStatement = false;

			if (thisStatement == null) {
				thisStatement = new StatementRange(this, thisItem);
				statements.add(thisStatement);
			}

			if (thisItem.lineStats != null) {
	            textSink.translate("CheckImage DY Stats: median " + oneDecimalFormat.format(thisItem.lineStats.median()) + " stdev " + oneDecimalFormat.format(thisItem.lineStats.standardDeviation()));
			}

			if (thisItem.pageLabel > 0  &&  thisItem.pageLabel <= previousPageLabel) {
                textSink.translate("Into new statement on " + thisItem.toString());
				newStatement = true;
			}

			// if we are starting a new statement, close off the previous one
			if (newStatement) {
				PdfPage pdfItem = (PdfPage)thisItem;
				int pageNo = pages.indexOf(pdfItem);
				PdfPage blankPage = (PdfPage)pages.get(pageNo - 1);

				// When the new page is labelled above 1 and the page before it is unlabelled, that
				// earlier page opens the new statement and the old one ends a page sooner. For
				// example, labels 1, 2, -1, 2 give one range ending at the second page and another
				// starting at the third.
				if (pdfItem.pageLabel > 1  &&  blankPage.pageLabel < 0  && pageNo >= 2) {
					pdfItem = blankPage;
					thisStatement.to = (PdfPage)pages.get(pageNo - 2);
				} else {
					thisStatement.to = blankPage;
				}
				
				thisStatement = new StatementRange(this, pdfItem);
				statements.add(thisStatement);
			}

			if (thisItem.pageLabel > 0) {
				previousPageLabel = thisItem.pageLabel;
			}
		}

		thisStatement.to = pages.get(pages.size() - 1);

		if (statements.size() > 1) {
            textSink.translate("Found " + statements.size() + " statements in the PDF file");
		}

		return statements;
	}

	/**
	 * Scans every page's rows in order and returns one AccountMatch per account section. Each
	 * found number either merges into an existing account through matchesNumber, or ends the last
	 * account at the previous row and opens a new one. If none is found, a placeholder starting at
	 * the first row is returned, so rows must exist. If several are found but fontInfo.accountSeq
	 * is 0, only the first is kept, with no end row.
	 */
	public final ArrayList<AccountMatch> buildAccounts(List<PdfPage> pages, boolean roughText) {
		Row prev = null;
		Row lastValidAccountTypeRow = null;
		Row lastBalanceRow = null;
		Row statContainer = null;
		Row statSpan = null;

		ArrayList<Row> items = new ArrayList<Row>();
		for (final PdfPage thisItem: pages) {
			final Iterator<Row> iter3 = thisItem.items.iterator();
			while (iter3.hasNext()) {
				items.add(iter3.next());
			}
		}

		ArrayList<AccountMatch> accounts = new ArrayList<AccountMatch>();
		final float modalFontSize = this.getModalFontSize();
		final float modalSpacing = this.getModalSpacing();

		for (final Row thisItem: items) {
			final Row pdfItem = (thisItem);

			if (prev != null) {
				// maxCellSize is reused here as the maxX gap to the previous row; the first row
				// gets twice the modal spacing.
				thisItem.maxCellSize = pdfItem.maxX - prev.maxX;
			} else {
				thisItem.maxCellSize = modalSpacing * 2;
			}

			String fontFilter = (pdfItem.maxFontSize == modalFontSize) ? "=" : ((pdfItem.maxFontSize < modalFontSize) ? "<" : ">");
			textSink.translate(fontFilter + thisItem.toString());

			prev = pdfItem;

			// The account-type and linked-balance contexts lapse once maxX moves more than six
			// font sizes past their row. The linked-balance context also lapses on a gap over 2.5
			// modal font sizes.
			if (lastValidAccountTypeRow != null  &&  thisItem.maxX - lastValidAccountTypeRow.maxX > 6 * thisItem.maxFontSize) {
				lastValidAccountTypeRow = null;
			}

			if (lastBalanceRow != null  &&  thisItem.maxX - lastBalanceRow.maxX > 6 * thisItem.maxFontSize
					||  thisItem.maxCellSize > 2.5f * modalFontSize) {
				lastBalanceRow = null;
			}

			String lAccountNo = null;
			currentMatcher = null;
			boolean foundClean = false;
			// A row whose two cells are separated by more than 55% of pageHeight counts as
			// continuing, which relaxes the spacing and transfer-note tests.
			boolean continuing = thisItem.cells.size() == 2  &&  (thisItem.secondCell().left - thisItem.firstCell().right) > (pageHeight * 0.55);

			// Cells are searched only in rows that meet all of these: at most ten words, a
			// description, no date, spaced apart from the previous row, not after a linked-balance
			// row, and no currency unless the row is a single-amount opening balance. The row must
			// also name or follow an account type and match none of the excluded patterns.
			if (thisItem.wordCount <= 10
					&&  thisItem.hasDescription
					&&  thisItem.minX % LEVEL_OFFSET < spaceWidth * .95
					&&  (thisItem.maxCellSize > modalSpacing + thisItem.maxWidthSpace * .5f  ||  continuing)
					&&  !thisItem.hasDate  &&  lastBalanceRow == null
					&&  ((!thisItem.hasCurrency || thisItem.quantityCount == 1 && thisItem.matchesDescription(bankPatterns.openingBalancePattern)))
					&&  (thisItem.matchesDescription(bankPatterns.accountTypePattern)  ||  lastValidAccountTypeRow != null)
					&&  (!thisItem.matchesDescription(bankPatterns.transferNotePattern)  ||  continuing)
					&&  !thisItem.matchesDescription(bankPatterns.utilPatternFirst)
					&&  !thisItem.matchesDescription(bankPatterns.utilPatternSecond)
					&&  !bankPatterns.accountNumberLinePattern.matcher(thisItem.text).find()) {
				// Cells with currency, a date or a comma are skipped, and a reference cell over 30
				// characters stops the search. foundClean is set when the general account-number
				// pattern fails on a cell, so a value from the id patterns tried next is later
				// treated as a branch rather than as a number.
				for (final TextCell thisCell: thisItem.cells) {
					TextCell pdfCell = (thisCell);
					if (!pdfCell.hasCurrency && !pdfCell.hasDate && !pdfCell.text.contains(",")) {
						foundClean = false;

						if (!pdfCell.isRefNo || pdfCell.text.length() <= 30) {
							if (pdfCell.text.length() > 4  &&  (currentMatcher = AccountNumberExtractor.accountNumberPattern.matcher(pdfCell.text)).find()) {
								lAccountNo = currentMatcher.group("ac");
							}

							if (lAccountNo == null) {
								foundClean = true;
							}

							if (lAccountNo == null  &&  (currentMatcher = bankPatterns.idSuffixPattern.matcher(pdfCell.text)).find()) {
								lAccountNo = currentMatcher.group("id");
							}

							if (lAccountNo == null  &&  (currentMatcher = bankPatterns.idWithNamePattern.matcher(pdfCell.lowerText)).find()) {
								lAccountNo = currentMatcher.group("id");
							}

							if (lAccountNo == null  &&  (currentMatcher = bankPatterns.idPrefixPattern.matcher(pdfCell.lowerText)).find()) {
								lAccountNo = currentMatcher.group("id");
							}

							if (lAccountNo != null) {
								break;
							}
						} else {
							break;
						}
					}
				}

				if (lAccountNo == null  &&  (currentMatcher = bankPatterns.idWithNamePattern.matcher(thisItem.descriptionText)).find()) {
					lAccountNo = currentMatcher.group("id");
				}
			}

			if (lAccountNo == null  &&  lastValidAccountTypeRow != null  &&  thisItem.cells.size() == 1  &&  bankPatterns.accountNumberDigitsPattern.matcher(thisItem.cells.first().text).find()) {
				lAccountNo = thisItem.cells.first().text;
			}

			// If there is still no number, foundClean is cleared. The data text is then tried with
			// the prefix pattern when the row's gap is at least the modal spacing, and after that
			// with the suffix pattern when maxRight passes 90% of pageHeight.
			if (lAccountNo == null) {
				foundClean = false;

				if (thisItem.maxCellSize >= modalSpacing  ||  prev == null) {
					if ((currentMatcher = bankPatterns.accountNumberPrefixPattern.matcher(thisItem.dataText)).find()) {
						lAccountNo = currentMatcher.group("ac");
					}
				}

				if (lAccountNo == null  &&  thisItem.maxRight > pageHeight * .9) {
					if ((currentMatcher = bankPatterns.accountNumberSuffixPattern.matcher(thisItem.dataText)).find()) {
						lAccountNo = currentMatcher.group("ac");
					}
				}
			}

			if (lAccountNo != null) {
				String lBranchNo = null;
				AccountMatch lastAccount = null;

				// The last account-type row's label is passed on as the sort code, both to
				// matchesNumber and to any new account.
				if (lastValidAccountTypeRow != null) {
					lBranchNo = lastValidAccountTypeRow.label;
				}

				if (accounts.size() > 0) {
					final int itemNo = items.indexOf(thisItem) - 1;
					final Row lastItem = (Row)items.get(itemNo);

					lastAccount = (AccountMatch) accounts.get(accounts.size() - 1);

					// If any account's start row carries the number marker and this row does not,
					// the number is dropped. An account other than the last that matches a
					// non-clean number is removed, unless the description looks like a page
					// number, in which case the number is dropped instead. A last account with an
					// empty number takes the new number.
					Iterator<AccountMatch> accountIter = accounts.iterator();
					while (accountIter.hasNext()) {
						final AccountMatch pdfImporterAccount = accountIter.next();
						if (!thisItem.matchesDescription(bankPatterns.numberMarkerPattern)  &&  pdfImporterAccount.startStatement.matchesDescription(bankPatterns.numberMarkerPattern)) {
							lAccountNo = null;
						} else {
							if (!pdfImporterAccount.equals(lastAccount)  &&  !foundClean  &&  pdfImporterAccount.matchesNumber(lAccountNo, foundClean, lBranchNo)) {
								if (bankPatterns.pageNumberPattern.matcher(thisItem.description).find()) {
									lAccountNo = null;
								} else {
									accountIter.remove();
								}
							}
							if (!foundClean  &&  pdfImporterAccount.equals(lastAccount)  &&  lastAccount.number.equals("")) {
								lastAccount.number = lAccountNo;
								lAccountNo = null;
							}
						}
					}

					// A match with the last account keeps whichever number has more digits: 001234
					// replaces XX1234 (six digits against four). Any other number ends the last
					// account at the row before this one.
					if (lastAccount.matchesNumber(lAccountNo, foundClean, lBranchNo)) {
						if (lAccountNo.replaceAll("\\D", "").length() > lastAccount.number.replaceAll("\\D", "").length()) {
							lastAccount.number = lAccountNo;
						}
						lAccountNo = null;
					} else if (lAccountNo != null) {
						lastAccount.endStatement = lastItem;
					}
				}

				if (lAccountNo != null) {
					// A clean value becomes the branch under the last account's number, or under
					// an empty number if there is no account yet; otherwise the value is a new
					// account number.
					if (foundClean) {
						accounts.add(new AccountMatch(this, pdfItem, lastAccount != null ? lastAccount.number : "", lAccountNo, lBranchNo));
					} else {
						accounts.add(new AccountMatch(this, pdfItem, lAccountNo, null, lBranchNo));
					}
				}
			}

			if (bankPatterns.transferNotePattern.matcher(thisItem.dataText).find()) {
			} else if (bankPatterns.savingsAccountPattern.matcher(thisItem.label).find()
					||  bankPatterns.checkingAccountPattern.matcher(thisItem.label).find()
					||  bankPatterns.brokeragePattern.matcher(thisItem.label).find() 
					||  bankPatterns.creditLinePattern.matcher(thisItem.label).find()) {
				lastValidAccountTypeRow = pdfItem;
			}

			if (thisItem.matchesDescription(bankPatterns.linkedAccountPattern)) {
				lastBalanceRow = pdfItem;
			}

			if (statContainer == null  &&  thisItem.descriptionText.matches(fontInfo.startPattern)) {
				statContainer = pdfItem;
			}

			if (statSpan == null  &&  thisItem.descriptionText.matches(fontInfo.endPattern)) {
				statSpan = pdfItem;
			}
		}

		if (accounts.size() == 0) {
			accounts.add(new AccountMatch(this, items.get(0), "", "", ""));
		} else if (accounts.size() > 1  &&  fontInfo.accountSeq == 0) {
			AccountMatch statSpanAcct = accounts.get(0);
			statSpanAcct.endStatement = null;
			accounts = new ArrayList<AccountMatch>();
			accounts.add(statSpanAcct);
		}

		for (AccountMatch thisAccount: accounts) {
			textSink.translate(thisAccount.toString());
		}

		if (accounts.size() > 1) {
            textSink.translate("Found " + accounts.size() + " accounts in this statement.");
		}

		return accounts;
	}

	/**
	 * Sets yearsAndMonths[0] to the statement's starting year and yearsAndMonths[1] to a
	 * runner-up, counting years 1980 to 2098, with maxYear kept as lastYear, the upper bound. When
	 * years is non-empty and differs from foundYears, found years within one of the most frequent
	 * year are added to years; otherwise years becomes foundYears. A thisYear from 1961 to 2049
	 * overrides the result.
	 */
	public final void detectStatementYears(int thisYear) {
		int maxMonthNo = 0;
		int maxMonth = 0;
		final int[] yearHighArray = new int[2];
		
		final int lastYear = yearsAndMonths[0] = maxYear;

		if (this.years.size() > 0  &&  !this.years.equals(foundYears)) {
			int strongestYear = 0;
			int strongestCount = 0;
			for (int i = 1980; i < 2099; i++) {
				final int yearHigh = Collections.frequency(this.years.size() > 0 ? this.years : foundYears, i);
				if (yearHigh > strongestCount) {
					strongestCount = yearHigh;
					strongestYear = i;
				}
			}

			for (Integer thisYear2: (ArrayList<Integer>) foundYears) {
				final Integer thisInt = (thisYear2);
				if (abs(thisInt - strongestYear) <= 1) {
					this.years.add(thisInt);
				}
			}
		} else {
			this.years = foundYears;
		}

		for (int c = 0; c < yearHighArray.length; c++) {
			for (int i = (c == 0 ? 1980 : 1980); i < 2099; i++) {
				if (c != 1  ||  i != yearsAndMonths[0]) {
					final int yearHigh = Collections.frequency(this.years.size() > 0 ? this.years : foundYears, i);
					if (yearHigh > yearHighArray[c]) {
						yearHighArray[c] = yearHigh;
						yearsAndMonths[c] = i;
					}
					if (c == 1  &&  yearHigh > 0  &&  yearHigh == yearHighArray[c]) {
						if (abs(i - yearsAndMonths[0]) < abs(yearsAndMonths[c] - yearsAndMonths[0])) {
							yearsAndMonths[c] = i;
						}
					}
				}
			}
		}

		// When the two years are more than one apart, a runner-up with five times the leader's
		// count wins, a leader with five times the runner-up's count stays, and otherwise the year
		// nearer lastYear is kept. For example, counts of 3 for 2015 and 2 for 2019 with lastYear
		// 2020 choose 2019.
		if (yearHighArray[1] > 0  &&  abs(yearsAndMonths[0] - yearsAndMonths[1]) > 1) {
			if (yearHighArray[1] >= yearHighArray[0] * 5) {
				yearsAndMonths[0] = yearsAndMonths[1];
			} else if (yearHighArray[0] >= yearHighArray[1] * 5) {
			} else {
				yearsAndMonths[0] = (abs(yearsAndMonths[0] - lastYear) < abs(yearsAndMonths[1] - lastYear)) ? yearsAndMonths[0] : yearsAndMonths[1];
			}
			yearHighArray[1] = 0;
		}

		for (int i = 0; i < 12; i++) {
			if (dateMonthCounts[i] > maxMonthNo) {
				maxMonthNo = dateMonthCounts[i];
				maxMonth = i;
			}
		}

		// Month indices 0–2 and 9–11 are the year's edges, and 3–8 are the middle. The statement
		// counts as crossing the calendar year in three cases: a runner-up year exists and the
		// edge months outnumber the middle more than fivefold; every counted month is January,
		// including when none is counted; or January (at least two) and December (over two) hold
		// more than 90% of the dates.
		int decembers = 0;
		int januarys = 0;
		int others = 0;
		for (int i = 0; i < 3; i++) {
			januarys += dateMonthCounts[i];
		}
		for (int i = 9; i < 12; i++) {
			decembers += dateMonthCounts[i];
		}
		for (int i = 3; i < 9; i++) {
			others += dateMonthCounts[i];
		}

		isLinked = yearHighArray[1] > 0 && januarys > 0 && decembers > 0 && januarys + decembers > others * 5
				||  dateMonthCounts[0] == januarys + decembers + others 
				||  (dateMonthCounts[0] >= 2 && dateMonthCounts[11] > 2  &&  dateMonthCounts[0] + dateMonthCounts[11] > (others + januarys + decembers) * .9);

		textSink.translate("Popular years " + yearsAndMonths[0] + ", " + yearsAndMonths[1] + ", split over calendar year " + isLinked);

		// A statement that crosses the year starts in the earlier year: adjacent years 2020 and
		// 2021 give 2020, and any other pair decrements the main year.
		if (isLinked) {
			if (abs(yearsAndMonths[0] - yearsAndMonths[1]) == 1) {
				yearsAndMonths[0] = min(yearsAndMonths[0], yearsAndMonths[1]);
			} else {
				yearsAndMonths[0]--;
			}
		}

		// The year is capped at lastYear, or at one year earlier when the statement crosses the
		// year. Then the zero-based busiest month is compared with the one-based current month, so
		// in March a lastYear statement busiest in May or later moves back a year.
		yearsAndMonths[0] = min(yearsAndMonths[0], lastYear - (isLinked ? 1 : 0));

		if (yearsAndMonths[0] == lastYear  &&  maxMonth > (new LocalDate()).getMonthOfYear()) {
			yearsAndMonths[0]--;
		}

		if (thisYear > 1960 && thisYear < 2050) {
			yearsAndMonths[0] = thisYear;
		}
	}

	/**
	 * Counts each seen pattern in pendingWords using Pattern's identity equality, and returns the
	 * most frequent one (the earliest on ties) or null when none occurs.
	 */
	public final Pattern preferredDatePattern() {
		Pattern lastDateStyle = null;
		int styleCount = 0;

		final Iterator<Pattern> iter = seenKeys.iterator();
		int thisCount;
		while (iter.hasNext()) {
			final Pattern thisPattern = iter.next();
			thisCount = Collections.frequency(pendingWords, thisPattern);
			if (thisCount > styleCount) {
				styleCount = thisCount;
				lastDateStyle = thisPattern;
			}
		}
		textSink.translate("Preferred date pattern" + (lastDateStyle == null ? "null" : lastDateStyle.toString()));
		return lastDateStyle;
	}

	/**
	 * After the base class collects rows, flags rows that repeat at the same spot as headers or
	 * footers. A row is a candidate when its maxX modulo 1000 exceeds 88% of spaceWidth, or when
	 * its minX modulo 1000 is under a quarter of spaceWidth while no credit, debit or activity
	 * header has appeared yet on its page. A candidate without currency is compared with other
	 * rows whose maxX is within 1 and whose cell count is equal; a Levenshtein distance of 3 or
	 * less flags both rows.
	 */
	@Override
	public final ArrayList<Row> collectSegments(List statementPDFs) {
		ArrayList<Row> pdfItems = super.collectSegments(statementPDFs);

		int thisPageNo = 0;
		boolean debitTableEmpty = true;
		for (final Row thisItem: pdfItems) {
			final Row pdfItem = (thisItem);
			if (pdfItem.pageIndex != thisPageNo) {
				debitTableEmpty = true;
				thisPageNo = pdfItem.pageIndex;
			}
			if (bankPatterns.creditHeaderPattern.matcher(thisItem.label).find()
					||  bankPatterns.debitHeaderPattern.matcher(thisItem.label).find()
						||  bankPatterns.activityHeaderPattern.matcher(thisItem.label).find()) {
				debitTableEmpty = false;
			}

			// rows near the top or bottom of the page that repeat on other pages are headers or footers
			if (!thisItem.hasFooter
					&&  (debitTableEmpty  &&  thisItem.minX % 1000 < spaceWidth * .25f
							||  thisItem.maxX % 1000 > spaceWidth - spaceWidth * .12f)) {
				for (final Row otherItem: pdfItems) {
					final Row pdfOtherItem = otherItem;
					if (!thisItem.equals(pdfOtherItem)) {
						if (abs(thisItem.maxX % 1000 - pdfOtherItem.maxX % 1000) > 1) {
							continue;
						} else if (thisItem.cells.size() == pdfOtherItem.cells.size()
								&& !thisItem.hasCurrency) {
							final int distance = StringUtils.getLevenshteinDistance(thisItem.text, pdfOtherItem.text);
							if (distance <= 3) {
								thisItem.hasFooter = true;
								pdfOtherItem.hasFooter = true;
								textSink.translate("Header/Footer diff " + distance + ", on page " + thisPageNo + " " + oneDecimalFormat.format((thisItem.maxX % 1000 / spaceWidth) * 100.) + "% : " + thisItem.text);
							} else {
								// A differing row at the same position ends the near-start test
								// for the rest of this page.
								debitTableEmpty = false;
								continue;
							}
						} else {
							debitTableEmpty = false;
						}
					}
				}
			}
		}

		return pdfItems;
	}

	/**
	 * Removes pages from groups, together with their rows from columns, when left is 0, when they
	 * are outside firstPage..lastPage (a negative bound is open), or when their right/left ratio
	 * is below 0.004 after a page has already been kept. For example, a first in-range page with
	 * ratio 0.002 is still kept. Kept pages get consecutive blockCount values from 0, and if any
	 * page was removed these values become the page numbers.
	 */
	public final List<PdfPage> filterPagesByDensity(int firstPage, int lastPage) {
		boolean filtered = false;
		int isDense = 0;
		int pageNo = 0;

		Iterator<PdfPage> iter = groups.iterator();
		while (iter.hasNext()) {
			PdfPage p = iter.next();
			float density = (p.left == 0) ? 0 : p.right / (float)p.left;
            textSink.translate("Density on Page " + p.pageNumber + ".  Currency: " + density);

			if (p.left != 0  &&  (!(density < 0.004f)  ||  isDense == 0)  &&  (firstPage < 0 || p.pageNumber >= firstPage)) {
				if (lastPage < 0 || p.pageNumber <= lastPage) {
					p.blockCount = pageNo++;
					isDense++;
					continue;
				}
			}

			filtered = true;
			Iterator<Row> iter2 = p.items.iterator();
			while (iter2.hasNext()) {
				columns.remove(iter2.next());
			}

			iter.remove();
		}

		if (filtered) {
			iter = groups.iterator();
			while (iter.hasNext()) {
				PdfPage p = iter.next();
				if (p.pageNumber != p.blockCount) {
					p.setPageNumber(p.blockCount);
				}
			}
		}
		return groups;
	}

	/**
	 * Starts a new PdfPage whenever pageIndex differs from the previous row's, so rows must arrive
	 * grouped by page and the list must not be empty. A currency row that also has a date, a
	 * quantity or a reference number records its maxX gap from the previous such row in xScale
	 * when the gap exceeds 100. The word and quantity totals passed to setBounds are counted from
	 * the first row.
	 */
	public final ArrayList<PdfPage> rebuildPages(ArrayList<Row> pdfItems) {
		Row offsetItem = null;
		int spanning = -1;
		int thisPageNumber;
		int simple = 0;
		int complex = 0;

		textSink.translate("\n**********  Rebuilding Pages");

		PdfPage currentBlock = null;
		ArrayList<PdfPage> blocks = new ArrayList<PdfPage>();
		ArrayList<Float> xScale = new ArrayList<Float>();
		for (final Row pdfItem: pdfItems) {
			textSink.translate(pdfItem.toString());

			if ((thisPageNumber = pdfItem.pageIndex) != spanning) {
				if (currentBlock != null) {
					currentBlock.setBounds(complex, simple, xScale);
				}

				currentBlock = new PdfPage(this, thisPageNumber);
				blocks.add(currentBlock);
				spanning = thisPageNumber;
				offsetItem = null;
				xScale = new ArrayList<Float>();
			}

			if (pdfItem.hasCurrency) {
				if (pdfItem.hasDate || pdfItem.hasQuantity || bankPatterns.referenceNumberPattern.matcher(pdfItem.dataText).find()) {
					if (offsetItem != null) {
						float offset;
						if ((offset = pdfItem.maxX - offsetItem.maxX) > 100) {
							xScale.add(offset);
						}
					}
					offsetItem = pdfItem;
				}
			}
			simple += pdfItem.quantityCount;
			complex += pdfItem.wordCount;
			currentBlock.addItem(pdfItem);
			pdfItem.pageInfo = currentBlock;

			if (thisPageNumber < blocks.size()) {
				blocks.get(thisPageNumber).addItem(pdfItem);
			}
		}

		currentBlock.setBounds(complex, simple, xScale);
		return blocks;
	}

}
