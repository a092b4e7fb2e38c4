/*
 * Converts a PDF statement into a list of StatementResult objects, choosing a path by
 * settings.documentType. For type 0 it reloads the PDF at rising text spacing factors and strips
 * positioned text into a TextPhraseCollector. It keeps the first pass whose phrase densities clear
 * fixed thresholds, then splits phrases into groups and candidate statements that ResultBuilder
 * turns into results. Type 1 does a single stripping pass into a LineTextCollector for
 * ScannedTextReader. When no usable text comes out, the work passes to ReopenedStatementReader if
 * PDF+ is enabled, otherwise to a no-text error. The shared document field is nulled after each
 * close, and input is taken again from inputSource before each reload.
 */
package com.dalmezo.convert;

import com.dalmezo.common.LanguageNames;
import com.dalmezo.common.LicenseFlags;
import com.dalmezo.convert.about.AppInfo;
import com.dalmezo.convert.options.AppSettings;
import com.dalmezo.convert.text.PageTextIndex;
import com.dalmezo.convert.text.ParseLimits;
import com.dalmezo.convert.text.TextCache;
import com.dalmezo.convert.text.TextSorters;
import com.dalmezo.convert.util.AccountTypes;
import com.dalmezo.convert.util.ConversionSettings;
import com.dalmezo.convert.util.ExtractionOptions;
import com.dalmezo.convert.util.InputSource;
import com.dalmezo.convert.util.ProgressListener;
import com.dalmezo.convert.util.StatementResult;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

public final class PdfStatementReader extends StatementReader {

	/**
	 * PDF currently open; nulled right after each close so the finally block in readStatement
	 * closes only a document left open by an exception.
	 */
	private PDDocument document;
	private TextStripperEngine textStripper;
	/**
	 * Spacing factor of the current text-only pass; readStatement uses it as its loop variable.
	 */
	private float spacingFactor;
	private String password;
	private ConversionSettings settings;
	private OutputStream output;
	/**
	 * Ten compiled patterns, one per entry of settings.patternStrings, filled in by the
	 * constructor and shared with ResultBuilder and ReopenedStatementReader.
	 */
	private Pattern[] statementPatterns = new Pattern[10];
	/**
	 * Account names taken from the filter argument; stays empty when no filter is given.
	 */
	private String[] accountFilters = new String[0];
	static String decodeErrorMessage = "Unspecified error decoding the PDF file.\n" +
		"This can often be corrected by re-saving the file from a program such as Adobe Acrobat Pro";
	/**
	 * Tolerance handed to every TextStripperEngine; it is shifted left by one before reaching
	 * buildResult, so 10 becomes 20.
	 */
	private static int textTolerance = 10;

	public static int minPageCount = 10;
	public static int maxLineGap = 30;
	public static  int maxWordGap = 30;
	public static int minCreditScore = 75;
	public static int minDebitScore = 75;
	public static int highConfidenceScore = 85;
	public static int maxConfidenceScore = 95;

	/* *** The constructor *** */
	public PdfStatementReader(InputSource inputSource, String levelsPattern, ConversionSettings settings,
		OutputStream output, boolean lenient, String filter, String password) {
		super(inputSource, levelsPattern);
		// A null filter makes both destCsv and serverMode true; any non-null filter makes both
		// false.
		settings.destCsv = settings.serverMode = filter == null;
		sourceName = settings.sourceName;
		this.password = password;
		// From here on only the object returned by resolve() is used, not the settings argument.
		this.settings = settings.resolve();
		this.settings.lenientMode = lenient;

		this.output = output;
		// The separator is empty only when the destination is CSV and fileName is no longer than
		// ParseLimits.maxShortLength; otherwise it is a comma.
		this.settings.separator = this.settings.destCsv && fileName.length() <=
			ParseLimits.maxShortLength ? "" : ",";
		// The ",OrigPayee" entry is removed before splitting, so "A,B,OrigPayee" yields the two
		// filters A and B.
		if (filter != null) accountFilters = filter.replace(",OrigPayee", "").split(",");
		//Developer mode is only allowed with valid license key
		debugMode = LicenseFlags.isLicensed() && LicenseFlags.isPlus();
		// getenv and setProperty can throw SecurityException; the empty catch leaves the debug
		// state as already set and carries on.
		try {
			String flag = System.getenv("MTDEBUG");
			// Only the exact value "on" enables debug output, and it does so whatever the licence
			// state.
			if ("on".equals(flag)) {
				this.inputSource.setDebug(true);
				debugMode = true;
				this.inputSource.log("\n====================== Starting PDFReader\n\n");
			}
			//Force to use JDK's color management
			System.setProperty("sun.java2d.cmm", "sun.java2d.cmm.kcms.KcmsServiceProvider");
		} catch (Exception ex) {
		}

		//Suppress PDFBox messages if we're not in developer mode
		if (!debugMode) {
			// These are java.util.logging loggers looked up by name; turning them off hides PDFBox
			// and JBIG2 decoder chatter outside debug mode.
			Logger.getLogger("org.apache.pdfbox").setLevel(Level.OFF);
			Logger.getLogger("org.apache.pdfbox.util.PDFStreamEngine").setLevel(Level.OFF);
			Logger.getLogger("org.apache.pdfbox.pdmodel.font.PDFont").setLevel(Level.OFF);
			Logger.getLogger("org.apache.pdfbox.pdmodel.font.FontManager").setLevel(Level.OFF);
			Logger.getLogger("org.apache.pdfbox.pdfparser.PDFObjectStreamParser").setLevel(Level.OFF);
			Logger.getLogger("org.apache.pdfbox.contentstream.PDFStreamEngine").setLevel(Level.OFF);
	        Logger.getLogger("org.apache.pdfbox.contentstream.operator.graphics.CurveTo").setLevel(Level.OFF);
	        Logger.getLogger("org.apache.pdfbox.contentstream.operator.graphics.LineTo").setLevel(Level.OFF);
	        Logger.getLogger("org.apache.pdfbox.contentstream.operator.graphics.ClosePath").setLevel(Level.OFF);
			Logger.getLogger("org.apache.pdfbox.pdmodel.font.PDSimpleFont").setLevel(Level.OFF);
			Logger.getLogger("org.apache.pdfbox.pdmodel.graphics.xobject.PDPixelMap").setLevel(Level.OFF);
			Logger.getLogger("org.apache.pdfbox.contentstream.operator.graphics.ClosePath").setLevel(Level.OFF);
			Logger.getLogger("com.levigo.jbig2.util.log.JDKLogger").setLevel(Level.OFF);
			Logger.getLogger("com.levigo").setLevel(Level.OFF);
		}
		// Every pattern is compiled once here; a malformed pattern string throws
		// PatternSyntaxException out of the constructor.
		for (int k = 0; k < 10; k += 1) {
			statementPatterns[k] = Pattern.compile(this.settings.patternStrings[k]);
		}
	}

	/* *** Locate, decode and process one or more statements in PDF file *** */
	@Override
	final public ArrayList readStatement(ReadContext readContext, ProgressListener progress) {
		StatementResult readResult = null;
		boolean opened = false;
		int phraseHits = 0;
		// The logger is taken from inputSource on each call, so it must be ready before
		// readStatement runs.
		log = inputSource.logger;
		progress.setIndeterminate(false);
		// A negative or reversed page range resets both bounds to -1 before they reach
		// collectGroups. A valid range is logged one-based, so pages 0 to 4 appear as 1 through 5.
		if (settings.startPage < 0 || settings.endPage < 0 ||
			settings.endPage < settings.startPage) {
			settings.startPage = settings.endPage = -1;
		} else {
			log.info("Processing PDF document page " + (settings.startPage + 1) +
					" through page " + (settings.endPage + 1) + ".");
		}
		// A locale code that is null or shorter than two characters falls back to English.
		if (settings.localeCode == null || settings.localeCode.length() < 2) {
			settings.localeCode = "en";
		}
		TextCache textCache = new TextCache(settings.localeCode, sourceName, settings.noSeparators);

		// Related property changes
		if (!settings.pdfPlusEnabled) {
			// Without PDF+ there is no OCR, so the text-only pass always runs in that case.
			settings.ocrEnabled = false;
		}
		// Everything below is wrapped so that any Throwable becomes a single empty StatementResult
		// rather than escaping the caller.
		try {
			if (settings.documentType == 0) {
				TextPhraseCollector phraseCollector = null;
				ExtractionOptions extractionOptions = new ExtractionOptions(false, true, true, false);
				inputSource.log("Processing statement as a " + AccountTypes.describe(settings.accountType) + " account");
				if (settings.statementNumber > 1) {
					log.info(formatMessage("Processing monthly statement number " + settings.statementNumber + " found in the PDF"));
				} else if (settings.statementNumber < 0) {
					log.info(formatMessage("Processing all monthly statements found in the PDF"));
				}
				if (settings.accountNumber > 1) {
					log.info(formatMessage("Processing account number " + settings.accountNumber + " found in the statement"));
				}
				if (settings.pageWidth > 5) {
					log.info("PDF page width set to " + settings.pageWidth);
				}
				if (settings.dotMatrixLevel > 5 && settings.pdfPlusEnabled) {
					log.info("Text recognition set for dot matrix fonts");
				}
				if (settings.yearOverride > 1960 && settings.yearOverride < 2050) {
					log.info("Year override set to " + settings.yearOverride);
				}
				// Each section pattern is logged only when it is longer than five characters, and
				// its first character is dropped by substring(1).
				if (settings.startPattern != null && settings.startPattern.length() > 5) {
					log.info("Starting processing at line matching " + settings.startPattern.substring(1));
				}
				if (settings.stopPattern != null && settings.stopPattern.length() > 5) {
					log.info("Stopping processing at line matching " + settings.stopPattern.substring(1));
				}
				if (settings.otherDebitsPattern != null && settings.otherDebitsPattern.length() > 5) {
					log.info("Matching Other Debits section to " + settings.otherDebitsPattern.substring(1));
				}
				if (settings.debitsPattern != null && settings.debitsPattern.length() > 5) {
					log.info("Matching Debits section to " + settings.debitsPattern.substring(1));
				}
				if (settings.creditsPattern != null && settings.creditsPattern.length() > 5) {
					log.info("Matching Credits section to " + settings.creditsPattern.substring(1));
				}
				if (settings.transactionsPattern != null && settings.transactionsPattern.length() > 5) {
					log.info("Matching Transactions section to " + settings.transactionsPattern.substring(1));
				}
				if (!settings.localeCode.equalsIgnoreCase("en")) {
					log.info("Processing statement in " + LanguageNames.displayName(settings.localeCode));
				}
				if (settings.singleCurrencyColumn) {
					log.info("Using single column currency option.");
				}
				if (settings.combinePayeeLines) {
					log.info("Combining multiple payee description lines into a long payee.");
				}
				if (settings.noSeparators) {
					log.info("Allowing dates without any separators.");
				}
				if (!settings.allowNumericDescriptions) {
					log.info("Allowing transaction descriptions that contain only a number.");
				}
				// Credit card date handling is chosen when accountType equals "CCard", ignoring
				// case.
				DateFormatter dateFormatter = new DateFormatter(settings.localeCode,
						"CCard".equalsIgnoreCase(settings.accountType));
				ResultBuilder resultBuilder = new ResultBuilder(this, progress, log,
						output, settings, dateFormatter, statementPatterns, accountFilters);
				// groups starts empty, so the checks after the loop see no groups when the
				// text-only loop never ran.
				List groups = new ArrayList<>();
				ArrayList<StatementResult> results;

				//Text-only processing when OCR is not enabled
				if (!settings.ocrEnabled) {
					settings.searchablePdf = false;
					if (settings.pdfPlusEnabled) {
						log.notice("Starting text-only PDF processing (without PDF+)");
					}
					progress.setStage(1);
					//Try spacing factors from the lower to the upper bound
					float lowerBound = 1.0F;
					float upperBound = 3.0F;
					//Fixed spacing factor override
					if (settings.spacingOverride != 0) {
						// The override uses its absolute value for both bounds, so -2.5 gives a
						// single pass at 2.5.
						lowerBound = upperBound = Math.abs(settings.spacingOverride);
					}
					// Without an override the passes use factors 1.0, 1.5, 2.0, 2.5 and 3.0, so at
					// most five. Steps of 0.5 are exact in float, so 3.0 is reached.
					for (spacingFactor = lowerBound; spacingFactor <= upperBound;
						spacingFactor += 0.5F) {
						// PDDocument.load consumes the stream, so every pass after the first needs
						// a fresh one; if the source cannot be reopened the whole read ends with
						// an error.
						if (opened) {
							if (inputSource.canReopen()) {
								input = inputSource.stream;
							} else {
								return wrapInList(resultBuilder.errorResult("File could not be reopened"));
							}
						}
						opened = true;
						try {
							// A load failure ends the read at once; no other spacing factor is
							// tried.
							document = PDDocument.load(input, password);
						} catch (Exception ex) {
							ex.printStackTrace();
							log.error(decodeErrorMessage);
							return wrapInList(resultBuilder.errorResult(
								"\nPDF Statment could not be interpreted.\n "));
						}
						// extractPageText reads the just-loaded document, so it must run after
						// load and before close.
						phraseCollector = new TextPhraseCollector(this,
							spacingFactor, settings, dateFormatter, null,
							extractPageText(true), textCache, extractionOptions, log);
						textStripper = new TextStripperEngine(inputSource,
							phraseCollector, spacingFactor, stripperConfig, progress,
							1, textTolerance);
						textStripper.setSortByPosition(true);
						textStripper.setStartPage(0);
						textStripper.setEndPage(document.getNumberOfPages());

						try {
							textStripper.getText(document);
						} catch (IOException ex) {
							//Catch exception if the PDF file wasn't decodable
							StackTraceElement[] stack = ex.getStackTrace();
							// Only an IOException whose top frame is inside PDFBox is treated as a
							// corrupt file, and the pass keeps whatever text was collected. Any
							// other IOException is rethrown to the Throwable handler.
							if (stack[0].toString().contains("org.apache.pdfbox")) {
								this.log.warn ("PDF file appears to be corrupt.");
								this.log.info ("If the file can be viewed in Adobe Acrobat " +
									"resaving or reprinting the file will often correct the problem.");
							} else {
								throw ex;
							}
						}

						phraseHits = phraseCollector.countHits();
						document.close();
						document = null;
						// With fewer than 50 hits, more spacing factors are not tried; the code
						// after the loop then decides between an error and the OCR fallback.
						if (phraseHits < 50) {
							break;
						}
						//Trap exceptional cases resulting from bad PDF
						if (phraseCollector.maxPageLength > 1000) {
							this.log.warn("Found page(s) which exceed maximum page length of 14\"");
						}

						float[] stats = new float[2];
						// Densities are phrases per row and per column, with a divisor of 1 when a
						// count is zero. For example, 90 row phrases over 20 rows gives 4.5.
						stats[0] = (float) textStripper.rowPhraseCount /
							(textStripper.rowCount > 0.0F ? textStripper.rowCount : 1);
						stats[1] = (float) textStripper.columnPhraseCount /
							(textStripper.columnCount > 0.0F ? textStripper.columnCount : 1);
						inputSource.log("\n** Phrase densites are "  +
							stats[0] + ", " + stats[1] + " with spacing factor of " + spacingFactor + "\n");

						groups = phraseCollector.collectGroups(settings.startPage,
							settings.endPage);
						// A pass is accepted when it has groups, more than 10 phrases and one of
						// three density pairs. For example, 4.5 and 5.0 passes the first test,
						// while 5.0 and 4.2 fails all three, so the next spacing factor is tried.
						if (groups.size() > 0 && phraseCollector.phrases.size() > 10 &&
							(stats[0] > 4.0 && stats[1] > 4.5 ||
							stats[0] > 6.0 && stats[1] > 4.0 ||
							stats[0] > 3.8 && stats[1] > 6.0)) {
							log.info("Using a text spacing factor of " + spacingFactor);
							results = new ArrayList<StatementResult>();
							ArrayList<PhraseGroup> phraseGroups = phraseCollector.buildPhraseGroups(groups);
							for (PhraseGroup phraseGroup : phraseGroups) {
								// The group's position is passed to isEligible and retryResult.
								int groupIndex = phraseGroups.indexOf(phraseGroup);
								//Decide if we can process this statement immediately or not
								if (!phraseGroup.isEligible(groupIndex, phraseGroups.size())) {
									continue;
								}
								List phrases = phraseGroup.getPhrases();
								ArrayList<PhraseCandidate> candidates = phraseCollector.buildCandidates(phrases, false);
								boolean resultFound = false;
								for (PhraseCandidate statement : candidates) {
									//Try to process and balance each statement until we find one that matches
									//and then process it
									int statementIndex = candidates.indexOf(statement);
									// A candidate is processed only if it matches the requested
									// account number and filter mode; others are skipped.
									if (!statement.matches(statementIndex, settings.accountNumber, settings.accountFilterMode)) {
										continue;
									}
									resultFound = true;
									StatementResult stmtResult = resultBuilder.buildResult(readContext, phraseCollector,
										statement.mergeWith(candidates.get(0), phraseCollector.measureGroup(phrases)),
										statement, textTolerance << 1, maxConfidenceScore);
									// A result with errors gets one retry through retryResult,
									// which is passed the group and candidate positions.
									if (stmtResult.errorCount > 0) {
										stmtResult = resultBuilder.retryResult(null,
											phraseGroups.size(), groupIndex, candidates.size(), statementIndex, statement);
									}
									// The result is registered when it has errors but still
									// reconciled. Otherwise it is registered only when
									// checkSearchablePdf returns false; that check reloads the
									// file and may mark the result searchable.
									if (stmtResult.errorCount > 0 && stmtResult.reconciled) {
										ReadContext.addResult(this, stmtResult);
									} else if (!checkSearchablePdf("Statement", stmtResult)) {
										ReadContext.addResult(this, stmtResult);
									}
									// Every built result joins the returned list, registered or
									// not.
									results.add(stmtResult);
									// When the result's columns are invalid and the destination is
									// not CSV, reading stops after this statement, and the
									// finished context is attached to the first result.
									if (isMultiAccountMatch(settings, stmtResult)) {
										results.get(0).readResult = readContext.finish(null);
										logMultiMonthTotals(results);
										return results;
									}
									// Each statement gets a fresh ResultBuilder, so later error
									// results come from the newest builder.
									resultBuilder = new ResultBuilder(this, progress, log,
										output, settings, dateFormatter, statementPatterns, accountFilters);
								}
								// One group with no matching candidate ends the whole read with an
								// error, even if earlier groups produced results.
								if (!resultFound) {
									return wrapInList(resultBuilder.errorResult("Specified account was not found"));
								}
							}
							// The list is empty here when every group was ineligible.
							if (results.isEmpty()) {
								return wrapInList(resultBuilder.errorResult("Specified account was not found"));
							}
							results.get(0).readResult = readContext.finish(null);
							logMultiMonthTotals(results);
							return results;
						}
					}
				}
				if (phraseCollector != null) {
					// Enough text, meaning 10 or more phrases or 100 or more hits, together with
					// some groups marks a text PDF that failed interpretation, so an error is
					// returned instead of trying OCR.
					if ((phraseCollector.phrases.size() >= 10 ||
						phraseHits >= 100) && groups.size() > 0) {
						readResult = resultBuilder.errorResult("\nPDF Statment could not be interpreted.\n ");
						return wrapInList(readResult);
					}
				}
				if (opened) {
					// The stream is renewed before it is handed to ReopenedStatementReader,
					// because an earlier pass consumed it.
					if (inputSource.canReopen()) {
						input = inputSource.stream;
					} else {
						return wrapInList(resultBuilder.errorResult("File could not be reopened"));
					}
				}
				// Without PDF+ there is no OCR fallback, only the no-text message.
				if (!settings.pdfPlusEnabled) {
					return noTextError(resultBuilder);
				} else return new ReopenedStatementReader(this, inputSource, input,
					settings, dateFormatter, output, resultBuilder, textCache, statementPatterns,
					extractionOptions, accountFilters, readContext, log, progress).read();
			}

			if (settings.documentType == 1) {
				// Type 1 runs one stripping pass at spacing factor 1.0, with a LineTextCollector
				// and a fixed English locale context.
				ExtractionOptions extractionOptions = new ExtractionOptions(true, false, false, true);
				LineTextCollector lineCollector = null;
				ScannedTextReader scannedReader = new ScannedTextReader(this,
					progress, log, settings, output);
				StatementResult scannedResult = null;
				LocaleContext locale = new LocaleContext("en");

				if (!settings.ocrEnabled) {
					document = PDDocument.load(input, password);
					// Passing false also builds the column-sorted page lists that the line
					// collector receives.
					PageTextIndex pageText = extractPageText(false);
					lineCollector = new LineTextCollector(this,
							settings, locale, null, pageText, textCache, extractionOptions, log);
					textStripper = new TextStripperEngine(inputSource,
						lineCollector, 1F, stripperConfig, progress,
						1, textTolerance);
					textStripper.setSortByPosition(true);
					textStripper.setStartPage(0);
					textStripper.setEndPage(document.getNumberOfPages());
					try {
						textStripper.getText(document);
					} catch (IOException ex) {
						// Only a truncated file is tolerated, with a warning; any other
						// IOException is rethrown.
						if (ex.toString().contains("End-of-File, expected line")) {
							log.warn("PDF file ended unexpectedly.  Results may be incomplete.");
						} else {
							throw ex;
						}
					}

					phraseHits = lineCollector.countHits();
					document.close();
					document = null;
					scannedResult = scannedReader.readScanned(readContext, lineCollector);
					// More than three errors returns the scanned result as is; with three or
					// fewer, flow continues to the checks below.
					if (scannedResult.errorCount > 3) {
						return wrapInList(scannedResult);
					}
				}
				if (lineCollector != null) {
					// The same text-amount test as in type 0 separates a failed text PDF from one
					// that may need OCR.
					if (lineCollector.phrases.size() >= 10 ||
							phraseHits >= 100) {
						scannedResult = scannedReader.errorResult("\nPDF Document could not be interpreted.\n ");
						return wrapInList(scannedResult);
					}
				}
				if (!settings.pdfPlusEnabled) {
					return noTextError(scannedReader);
				} else return new ReopenedStatementReader(this, inputSource, input,
					settings, locale, output, scannedReader, textCache, statementPatterns,
					extractionOptions, accountFilters, readContext, log, progress).read();
			}

			if (settings.documentType == 2) {
				// Type 2 returns a result built from zero alone.
				return wrapInList(new StatementResult(0));
			}

			log.warn("Invalid Document");
			return wrapInList(new StatementResult(0, null, ""));

		} catch (Throwable ex) {
			// The log shows the application version, the exception and its top two frames; the
			// full trace goes out only in debug mode.
			log.info("Version " + AppInfo.getVersion() + " unknown termination error.");
			log.info(ex.toString());
			StackTraceElement[] stack = ex.getStackTrace();
			if (debugMode) {
				for (StackTraceElement element : stack) {
					inputSource.log(element.toString());
				}
				ex.printStackTrace();
			}
			if (stack.length > 0) log.info("  at " + stack[0].toString());
			if (stack.length > 1) log.info("     " + stack[1].toString());
			log.info("Please report at support.vendor.example\n");
			return wrapInList(new StatementResult(0, null, ""));

		} finally {
			// The finally block closes any document left open by an early return or exception; a
			// close failure is only logged.
			try {
				if (document != null) {
					document.close();
				}
			} catch (IOException ex) {
				log.warn("Close error\n");
				log.trace(ex.toString() + "\n");
				if (debugMode) {
					ex.printStackTrace();
					StackTraceElement[] stack = ex.getStackTrace();
					for (StackTraceElement element : stack) {
						log.trace(element.toString() + "\n");
					}
				}
			}
			// The log is flushed on every exit path.
			log.flush();
		}
	}
	/* *** Log multi-month totals *** */
	final void logMultiMonthTotals(ArrayList results) {
		// Totals are summed only when there is more than one result; a single result logs nothing.
		double debitTotal = 0, creditTotal = 0;
		int creditCount = 0, debitCount = 0, validCount = 0,
			reviewCount = 0;
		if (results.size() > 1) {
			log.header("=============== Multi-Month Totals ===============");
			// The opening balance comes from the first result and the closing balance from the
			// last, so the list must be in statement order.
			log.info("\nStarting balance on " + ((StatementResult)results.get(0)).startDate.toString(
				ReadContext.dateFormat) + " is " +
				ReadContext.currencyFormat.format(((StatementResult)results.get(0)).startBalance));
			for (StatementResult result : (ArrayList<StatementResult>)results) {
				// Only reconciled results count toward the reconciled total, but every result adds
				// to the sums.
				if (result.reconciled) {
					validCount += 1;
				}
				creditTotal += result.creditTotal;
				debitTotal += result.debitTotal;
				creditCount += result.creditCount;
				debitCount += result.debitCount;
				reviewCount += result.manualReviewCount;
			}
			log.info("Reconciled " + validCount + " of " + results.size() + " statements.");
			log.info("Found " + creditCount + " credits totaling " + ReadContext.currencyFormat.format(creditTotal));
			log.info("Found " + debitCount + " debits totaling " + ReadContext.currencyFormat.format(debitTotal));
			if (reviewCount > 0) {
				log.info("Found " + reviewCount + " transactions that may need to be manually corrected.");
			}
			log.info("Ending balance on " + ((StatementResult)results.get(results.size() - 1)).endDate.toString(
				ReadContext.dateFormat) + " is " +
				ReadContext.currencyFormat.format(((StatementResult)results.get(results.size() - 1)).endBalance));
			log.header("\n===============\n");
			//Store manual review count in the last statement
			((StatementResult)results.get(results.size() - 1)).manualReviewCount = reviewCount;
		}
	}
	/**
	 * Returns true only when the result's columns are not valid and the destination is not CSV;
	 * readStatement then stops after that statement.
	 */
	final boolean isMultiAccountMatch(ConversionSettings settings, StatementResult stmtResult) {
		formatMessage(
			"Deciding on multiaccount with columnsvalid " + stmtResult.columnsValid + ", server false" +
			", destCSV " + settings.destCsv);
		return (!stmtResult.columnsValid && !settings.destCsv);
	}
	/* *** Extract text from PDF document *** */
	private PageTextIndex extractPageText(boolean natural) {
		// Builds one line list per page. With natural set, only line-sorted lists are built;
		// otherwise column-sorted lists are built as well.
		PageTextIndex pageText = new PageTextIndex();
		pageText.primaryPages = new ArrayList<>();
		if (!natural) {
			pageText.secondaryPages = new ArrayList<>();
		}
		int pages = document.getNumberOfPages();
		for (int page = 0; page < pages; page += 1) {
			PDPage docPage = document.getPage(page);
			PageLineCollector lines = new PageLineCollector(docPage, page, natural);
			try {
				lines.collect();
				Collections.sort(lines.rowsByLine, TextSorters.byLine);
				pageText.primaryPages.add(lines.rowsByLine);
				if (!natural) {
					Collections.sort(lines.rowsByColumn, TextSorters.byColumn);
					pageText.secondaryPages.add(lines.rowsByColumn);
				}
			} catch (Exception ex) {
				// A page that fails still gets an empty list, so list positions keep matching page
				// numbers. The size check avoids a second primary entry when only the column sort
				// failed.
				if (pageText.primaryPages.size() <= page) pageText.primaryPages.add(new ArrayList());  //empty page
				if (!natural) {
					pageText.secondaryPages.add(new ArrayList());
				}
			}
		}
		return pageText;
	}
	/**
	 * Returns a fixed version string, separate from AppInfo.getVersion used in the error log.
	 */
	final static public String getVersion() {
		return "5.0.00";
	}
	//Check whether the document has enough text to be treated as a searchable PDF
	private boolean checkSearchablePdf(String source, StatementResult result) {
		// A source that cannot be reopened is never treated as searchable, and the method returns
		// false.
		try {
			if (inputSource.canReopen()) {
				input = inputSource.stream;
				PDPage docPage;
				//Scan pages to see how many pages have text
				document = PDDocument.load(input, password);
				PdfPageScanner scanner = new PdfPageScanner();
				int pages = document.getNumberOfPages();
				// Every page is scanned, and errors on a single page are ignored so the count goes
				// on.
				for (Iterator i = document.getPages().iterator(); i.hasNext();) {
					docPage = (PDPage) i.next();
					try {
						scanner.processPage(docPage);
					} catch (Exception ex2) {}
				}
				document.close();
				document = null;
				//See if it looks like the text we've discovered is enough to treat
				//the document as searchable, and if so, take it
				if (scanner.textPages >= pages || scanner.operatorCount > pages * 1000) {
					log.error(source + " was processed as a searchable PDF.");
					log.header("To process as a scanned image " +
						(settings.pdfPlusEnabled ? "select Settings option for '" +
						AppSettings.optionLabel + "'" : "please upgrade to PDF+"));
					result.searchablePdf = true;
					return true;
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}
		return false;
	}
	/**
	 * Detects Windows by a case-insensitive "win" in the os.name property.
	 */
	private static boolean isWindows() {
		return System.getProperty("os.name").toLowerCase().contains("win");
	}
	//Emit the error message for a PDF without text
	private ArrayList noTextError(TextBlock render) {
		// The message offers the PDF+ purchase on Windows; elsewhere it only says the file may be
		// scanned or encrypted.
		return wrapInList(render.errorResult("\nNo text was found in the PDF file" + (
			isWindows() ?
			".\nTo process scanned or encrypted PDF's please purchase the PDF+ AddOn" : ", it may be scanned or encrypted") +
			".\n"));
	}
	/**
	 * Wraps one result in a new list, the return shape readStatement uses on every path.
	 */
	static ArrayList wrapInList(StatementResult result) {
		ArrayList readResults = new ArrayList<StatementResult>();
		readResults.add(result);
		return readResults;
	}
}
