/*
 * Reads a PDF bank statement or tax document with PDFBox and turns its text into a list of
 * StatementResult objects. The constructor fixes per-run options on a copy of the settings,
 * compiles the ten column patterns and turns PDFBox logging off unless debug is on. convert
 * branches on documentType. Type 0 retries text extraction at several spacing factors and takes
 * the first one whose text is dated and dense enough, then splits sections and accounts for
 * CoreConverter. Type 1 extracts once into a Document for TaxFormParser; when neither path yields
 * usable text and PDF+ is enabled, PdfStatementConverter takes over. The document field is shared
 * by convert, collectPageData and detectSearchablePdf, so collectPageData needs a loaded document
 * and convert's finally block closes whatever is still open.
 */
package com.dalmezo.convert;

import com.dalmezo.common.Account;
import com.dalmezo.common.Licence;
import com.dalmezo.common.LanguageNames;
import com.dalmezo.convert.settings.SettingsKeys;
import com.dalmezo.convert.layout.ConversionState;
import com.dalmezo.convert.layout.LayoutComparators;
import com.dalmezo.convert.layout.LayoutConstants;
import com.dalmezo.convert.layout.LineGroups;
import com.dalmezo.convert.app.AppInfo;
import com.dalmezo.convert.util.AccountTypes;
import com.dalmezo.convert.util.ConversionOptions;
import com.dalmezo.convert.util.ExtractionOptions;
import com.dalmezo.convert.util.FileSource;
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

public final class PdfStatementReader extends Logger2 {

	/**
	 * One compiled pattern per entry of settings.columnPatterns; the constructor compiles all ten,
	 * so that array needs at least ten valid regular expressions or construction throws.
	 */
	private Pattern[] columnPatterns = new Pattern[10]; 
	private OutputStream output;
	/**
	 * Doubles as the loop variable of the spacing-factor retry in convert, so after that loop it
	 * holds the last factor tried.
	 */
	private float spacingFactor;
	/**
	 * Payee names split from the comma list given to the constructor; stays empty when no list is
	 * given.
	 */
	private String[] excludedPayees = new String[0];
	private ConversionOptions settings;
	private String password;

	static String decodeErrorMessage = "Unspecified error decoding the PDF file.\n" +
"This can often be corrected by re-saving the file from a program such as Adobe Acrobat Pro";
	/**
	 * Loaded once per extraction attempt and set to null right after closing, so convert's finally
	 * block only closes a document that an exception left open.
	 */
	private PDDocument document;
	/**
	 * Passed to every text stripper; convert passes it doubled (minSpacing << 1, i.e. 20) to
	 * CoreConverter.convert.
	 */
	private static int minSpacing = 10;
	private PositionTextStripper textStripper;
	/**
	 * Public static tunables; of these only bestQuality is read in this class, as the last
	 * argument of CoreConverter.convert.
	 */
	public static int fastResolution = 10;
	public static int standardResolution = 30;
	public static int highResolution = 30;
	public static int mediumQuality = 75;
	public static int goodQuality = 75;
	public static int highQuality = 85;
	public static int bestQuality = 95;
	
	/**
	 * The multipleResults and multipleFiles flags are written to the caller's settings before the
	 * copy is taken, so the caller's object changes too, while fileType and separator are set only
	 * on the private copy.
	 */
	public PdfStatementReader(FileSource fileSource, String fileName, ConversionOptions settings,
			OutputStream outputStream, boolean isFileType, String excludedPayeesList, String password) {
		super(fileSource, fileName);
		// A payee list means a single result, so both flags become false; a null list makes both
		// true.
		if (excludedPayeesList != null) {
			settings.multipleResults = settings.multipleFiles = false;
		} else {
			settings.multipleResults = settings.multipleFiles = true;
		}
		sourceName = settings.sourceName;
		this.password = password;
		this.settings = settings.copy();
		this.settings.fileType = isFileType;
		output = outputStream;
		// The separator is empty only when multiple results are on and the file name is at most
		// LayoutConstants.shortNameLength characters long; otherwise it is a comma.
		if (this.settings.multipleResults && this.fileName.length() <= LayoutConstants.shortNameLength) {
			this.settings.separator = "";

		} else {
			this.settings.separator = ",";
		}
		if (excludedPayeesList != null) {
			// Drops the ",OrigPayee" entry before splitting, so "A,OrigPayee,B" yields the
			// excluded payees {"A","B"}.
			excludedPayeesList = excludedPayeesList.replace(",OrigPayee", "");
			excludedPayees = excludedPayeesList.split(",");
		}

		// Debug is on for an activated developer licence, or when the MTDEBUG environment variable
		// is exactly "on".
		_doDebug = (Licence.isActivated() && Licence.isDeveloper());
		try {
			if ("on".equals(System.getenv("MTDEBUG"))) {
				source.setDebug(true);
				_doDebug = true;
				source.log("\n====================== Starting PDFReader\n\n");
			}
			// Exceptions from reading the environment or setting this colour-management property
			// are swallowed, so construction goes on with the defaults.
			System.setProperty("sun.java2d.cmm", "sun.java2d.cmm.kcms.KcmsServiceProvider");
		} catch (Exception ex) {}
		// Without debug, these PDFBox and JBIG2 loggers are set to OFF so their messages stay out
		// of the output.
		if (!_doDebug) {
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
		for (int i = 0; i < 10; i++) {
			columnPatterns[i] = Pattern.compile(this.settings.columnPatterns[i]);
		}

	}
	
	@Override
	public final ArrayList convert(ResultSink sink, ProgressListener parent) {
		reporter = source.reporter;
		// False for the first attempt because the source is already open; each later attempt must
		// reopen it, since the previous attempt closed the document.
		boolean reopenFile = false;
		if (parent != null) parent.setIndeterminate(false);
		// The page range applies only when both bounds are non-negative and last >= first;
		// otherwise both become -1, so first 4 and last 2 gives -1 and -1. The message shows pages
		// 1-based.
		if (settings.firstPage >= 0 && settings.lastPage >= 0 && settings.lastPage >= settings.firstPage) reporter.info("Processing PDF document page " + (settings.firstPage + 1) + " through page " + (settings.lastPage + 1) + ".");
		else settings.firstPage = settings.lastPage = -1;
		// A null language, or one shorter than two characters, falls back to "en".
		if (this.settings.language == null || this.settings.language.length() < 2) {
			this.settings.language = "en";
		}
		ConversionState state = new ConversionState(this.settings.language, sourceName, this.settings.locale);
		// Forcing OCR is only honoured when PDF+ is enabled.
		if (!settings.pdfPlus) {
			this.settings.forceOcr = false;
		}	
		try {	
			if (this.settings.documentType == 0) {

				StatementPatterns patterns;
				BankStatementParser ofxExtractor = null;
				ExtractionOptions extractOptions = new ExtractionOptions(false, true, true, false);
				source.log("Processing statement as a " + AccountTypes.describe(this.settings.accountType) +" account");
				// Statement numbers above 1 select one statement, negative numbers select all, and
				// 0 or 1 report nothing.
				if (settings.statementNumber > 1) {
					reporter.info(formatNotice("Processing monthly statement number " + this.settings.statementNumber + " found in the PDF"));
				} else if (settings.statementNumber < 0) {
					reporter.info(formatNotice("Processing all monthly statements found in the PDF"));
				}
				if (settings.accountNumber > 1) reporter.info(formatNotice("Processing account number " + this.settings.accountNumber + " found in the statement"));
				if (this.settings.pageWidth > 5) reporter.info("PDF page width set to " + this.settings.pageWidth);
				if (this.settings.dotMatrixLevel > 5 && this.settings.pdfPlus) reporter.info("Text recognition set for dot matrix fonts");
				if (this.settings.yearOverride > 1960 && this.settings.yearOverride < 2050) reporter.info("Year override set to " + this.settings.yearOverride);
				// Each message drops the pattern's first character and appears only when the
				// pattern is longer than five characters.
				if (settings.startPattern != null && settings.startPattern.length() > 5) reporter.info("Starting processing at line matching " + settings.startPattern.substring(1));
				if (settings.stopPattern != null && settings.stopPattern.length() > 5) reporter.info("Stopping processing at line matching " + settings.stopPattern.substring(1));
				if (settings.otherDebitsPattern != null && settings.otherDebitsPattern.length() > 5) reporter.info("Matching Other Debits section to " + settings.otherDebitsPattern.substring(1));
				if (settings.debitsPattern != null && settings.debitsPattern.length() > 5) reporter.info("Matching Debits section to " + settings.debitsPattern.substring(1));
				if (settings.creditsPattern != null && settings.creditsPattern.length() > 5) reporter.info("Matching Credits section to " + settings.creditsPattern.substring(1));
				if (settings.transactionsPattern != null && settings.transactionsPattern.length() > 5) reporter.info("Matching Transactions section to " + settings.transactionsPattern.substring(1));
				if (!this.settings.language.equalsIgnoreCase("en")) reporter.info("Processing statement in " + LanguageNames.displayName(this.settings.language));
				if (this.settings.singleColumnCurrency) reporter.info("Using single column currency option.");
				// Credit-card patterns are chosen when accountType equals "CCard", ignoring case.
				patterns = new StatementPatterns(this.settings.language, "CCard".equalsIgnoreCase(this.settings.accountType));
				CoreConverter core = new CoreConverter(this, parent, reporter, output, this.settings, patterns, columnPatterns, excludedPayees);
				int searchThresh = 0;
				List pageLines = new ArrayList<>();
				float[] densities;
				
				if (!settings.forceOcr) {
					settings.imageProcessed = false;
					if (settings.pdfPlus) reporter.status("Starting text-only PDF processing (without PDF+)");
					if (parent != null) parent.setStep(1);
				    // By default the factors 1.0, 1.5, 2.0, 2.5 and 3.0 are tried. A non-zero
				    // settings.spacingFactor sets both the start and the upper bound to its
				    // absolute value, so -2 tries only 2.0.
				    float baseFactor = 1F;
				    float howManyFactors = 3F;
				    if (this.settings.spacingFactor != 0f) {
				    	howManyFactors = Math.abs(this.settings.spacingFactor);
				    	baseFactor = Math.abs(this.settings.spacingFactor);
				    }
				    for (spacingFactor = baseFactor; spacingFactor <= howManyFactors; spacingFactor = (float) (spacingFactor + 0.5)) {
			            // When reopening fails, the whole conversion ends with a failure result.
			            if (reopenFile) {
			            	if (!source.reopen()) return singleResultList(core.reportFailure("File could not be reopened"));
							file = source.file;
	            		}
			            reopenFile = true;
						
						try {
							// A load failure, such as a wrong password, ends the conversion with
							// the decode alert; no further factors are tried.
							document = PDDocument.load(file, password);
						} catch (Exception e) {
							e.printStackTrace();
							reporter.alert(decodeErrorMessage);
							return singleResultList(core.reportFailure("\nPDF Statment could not be interpreted.\n "));
						}
						// collectPageData reads the document that was just loaded, so it must run
						// after the load; with true it gathers only the sorted words of each page.
						ofxExtractor = new BankStatementParser(this, spacingFactor, this.settings,
							patterns, null, collectPageData(true), state, extractOptions, reporter);
			        	
						textStripper = new PositionTextStripper(source, ofxExtractor, spacingFactor, pageData,
								parent, 1, minSpacing);
						textStripper.setSortByPosition( true );
						textStripper.setStartPage( 0 );
						textStripper.setEndPage( document.getNumberOfPages() );

						try {
							textStripper.getText(document);
						} catch (IOException ex) {
							// A truncated file, whose IOException text contains "End-of-File,
							// expected line", becomes a warning and keeps the partial text; any
							// other IOException goes on to the outer Throwable handler.
							if (ex.toString().contains("End-of-File, expected line")) {
								reporter.warn("PDF file ended unexpectedly.  Results may be incomplete.");
							} else {
								throw ex;
							}
						}
						
						searchThresh = ofxExtractor.textCount();
						document.close();
						document = null;

						// With fewer than 50 text items, no spacing factor is tried further, and
						// control falls through to the no-text and PDF+ handling below.
						if (searchThresh < 50) break;
						if (ofxExtractor.maxPageLength > 1000) {
							reporter.warn("Found page(s) which exceed maximum page length of 14\"");
						}
						
						// average phrase and word lengths at this spacing factor
						PositionTextStripper stripper = textStripper;
						// For example, 500 phrase characters in 100 phrases gives 5.0; a zero
						// count divides by 1, so the density becomes 0.
						densities = new float[2];
						densities[0] = (float) stripper.phraseChars / (stripper.phraseCount > 0.0F ? stripper.phraseCount : 1);
						densities[1] = (float) stripper.wordChars / (stripper.wordCount > 0.0F ? stripper.wordCount : 1);
						source.log("\n** Phrase densites are " + densities[0] + ", " + densities[1] + " with spacing factor of " + spacingFactor + "\n");
						// only accept this spacing factor when enough dated lines and dense enough text were found
						if ((pageLines = ofxExtractor.linesInRange(settings.firstPage, settings.lastPage)).size() > 0
						&& ofxExtractor.dates.size() > 10
						&& (densities[0] > 4.0 && densities[1] > 4.5
						|| densities[0] > 6.0 && densities[1] > 4.0
						|| densities[0] > 3.8 && densities[1] > 6.0)) {
							reporter.info("Using a text spacing factor of " + spacingFactor);
							ArrayList<StatementResult> multi = new ArrayList<StatementResult>();
							ArrayList<AccountSection> sects = ofxExtractor.splitSections(pageLines);
							for (AccountSection tret : sects) {
								// indexOf gives the position of the first element equal to tret;
								// that position is passed to isSelected with the section count.
								int traverse = sects.indexOf(tret);
								if (tret.isSelected(traverse, sects.size())) {
									List sectionData = tret.lines();
									ArrayList<ParsedText> ab = ofxExtractor.findAccounts(sectionData, false);
									// When a selected section has no selected account, failure is
									// returned at once and later sections are not examined.
									boolean found = false;
									for (ParsedText act : ab) {
										int accountIndex = ab.indexOf(act);
										if (act.isSelectedAccount(accountIndex, settings.accountNumber, settings.accountMatchMode)) {
											found = true;
											StatementResult result = core.convert(sink, ofxExtractor,
												act.collectLines(ab.get(0), ofxExtractor.headerLines(sectionData)),
												minSpacing << 1, bestQuality);
											// Only when the first pass finds transactions is the
											// result replaced by convertAccount, using the section
											// and account counts and indexes.
											if (result.transactionCount > 0) {
												result = core.convertAccount(null, sects.size(), traverse,
												ab.size(), accountIndex, act);
											}
											// Reconciled results with transactions are always
											// published. Any other result is published only when
											// detectSearchablePdf returns false; that call also
											// reopens the source and reassigns file.
											if (result.transactionCount > 0 && result.reconciled) {
												ResultSink.publish(this, result);
											} else {
												if (!detectSearchablePdf("Statement")) {
													ResultSink.publish(this, result);
												}
											}
											multi.add(result);
											// A result that is not final gets a fresh
											// CoreConverter, and continue moves on to the next
											// account in the same section.
											boolean finished = isFinalResult(this.settings, result);
											if (!finished) {
												core = new CoreConverter(this, parent, reporter,
														output, this.settings, patterns, columnPatterns, excludedPayees);
												continue;
											}
											// The first result carries the account info from the
											// sink, and totals are logged before returning.
											multi.get(0).accountInfo = sink.lookupAccount((Account) null);
											logMultiMonthTotals(multi);
											return multi;
										}
									}
									if (!found) {
										return singleResultList(core.reportFailure("Specified account was not found"));
									}
								}
							}
							if (multi.isEmpty()) {
								return singleResultList(core.reportFailure("Specified statement was not found"));
							}
							multi.get(0).accountInfo = sink.lookupAccount((Account) null);
							logMultiMonthTotals(multi);
							return multi;
						}
					}
			    }

				// This uses the last attempt's extractor. When it held real text (at least 10
				// dates or 100 text items) and lines in the page range, no factor was dense
				// enough, so failure is reported rather than going to PDF+.
				if (ofxExtractor != null && (ofxExtractor.dates.size() >= 10 || searchThresh >= 100)
				&& pageLines.size() > 0) {
					return singleResultList(core.reportFailure("\nPDF Statment could not be interpreted.\n "));
				}
		
				// The last attempt closed the document, so the source is reopened before file is
				// passed on.
				if (reopenFile) {
	    			if (!source.reopen()) {
	        			return singleResultList(core.reportFailure("File could not be reopened"));
	    			}
					file = source.file;
				}
				if (!settings.pdfPlus) return noTextResult(core);

				return new PdfStatementConverter(this, source, file, this.settings, patterns, output,
						core, state, columnPatterns, extractOptions, excludedPayees,
						sink, reporter, parent).convert();
			
			} else if (this.settings.documentType == 1) {
				
				// Type 1 extracts only once, at spacing factor 1, and collectPageData(false) also
				// gathers the sorted lines of each page.
				ExtractionOptions options = new ExtractionOptions(true, false, false, true);
				int searchThresh = 0;
				Document docData = null;
				TaxFormParser extractor =
						new TaxFormParser(this, parent, reporter, this.settings, output);
				StatementPatterns2 patterns = new StatementPatterns2("en");

				if (!settings.forceOcr) {

					// Unlike type 0, a load failure here is not caught locally and reaches the
					// Throwable handler.
					document = PDDocument.load(file, password);
					LineGroups pageGroups = collectPageData(false);
					docData = new Document(this,
							this.settings, patterns, null, pageGroups, state, options, reporter);
					textStripper = new PositionTextStripper(source, docData, 1f, pageData, parent,
		    				1, minSpacing);
		
					textStripper.setSortByPosition( true );
					textStripper.setStartPage( 0 );
					textStripper.setEndPage( document.getNumberOfPages() );

			    	try {
			    	textStripper.getText(document);
			        } catch (IOException ex) {
			        	if (ex.toString().contains("End-of-File, expected line")) {
							reporter.warn("PDF file ended unexpectedly.  Results may be incomplete.");
			        	} else {
			        		throw ex;
			        	}	
			        }
			        searchThresh = docData.textCount();
			        document.close();
			        document = null;

					StatementResult result = extractor.convertDocument(sink, docData);

					// More than three transactions counts as success; anything less falls back to
					// the checks below.
					if (result.transactionCount > 3) {
				        return singleResultList(result);
					}
				}
				// Same text threshold as type 0, but without the page-line condition.
				if (docData != null && (docData.dates.size() >= 10 || searchThresh >= 100)) {
					return singleResultList(extractor.reportFailure("\nPDF Document could not be interpreted.\n "));
				}
				if (!settings.pdfPlus) return noTextResult(extractor);

				return new PdfStatementConverter(this, source, file, this.settings, patterns, output,
								extractor, state, columnPatterns, options, excludedPayees,
								sink, reporter, parent).convert();					
				
			} else if (this.settings.documentType == 2) {
				// Type 2 returns an empty result without opening the file.
				return singleResultList(new StatementResult(0));
			} else {
				reporter.warn("Invalid Document");
				return singleResultList(new StatementResult(0, null, ""));
			}
			
		} catch (Throwable status) {
			reporter.info("Version " + AppInfo.version() + " unknown termination error.");
			reporter.info(status.toString());
			StackTraceElement[] stacktrace = status.getStackTrace();
			if (_doDebug) {
				for (StackTraceElement s : stacktrace) {
					source.log(s.toString());
				}
				status.printStackTrace();
			}
			if (stacktrace.length > 0) reporter.info("  at " + stacktrace[0].toString());
			if (stacktrace.length > 1) reporter.info("     " + stacktrace[1].toString());
			if (parent == null) {
				if (stacktrace.length > 2) reporter.info("     " + stacktrace[2].toString());
				if (stacktrace.length > 3) reporter.info("     " + stacktrace[3].toString());
			}
			reporter.info("Please report at support.dalmezo.com\n");
			return singleResultList(new StatementResult(0, null, ""));
		} finally {
			// Closes a document left open by an exception between load and close; a close failure
			// is only reported.
			try {
				if (document != null) {
					document.close();
				}
			} catch (IOException e) {
				reporter.warn("Close error\n");
				reporter.detail(e.toString() + '\n');
				if (_doDebug) {
					e.printStackTrace();
					for (StackTraceElement s : e.getStackTrace()) {
						reporter.detail(s.toString() + '\n');
					}
				}
			}
			// Runs on every exit, including early returns, so reporter output is always flushed.
			reporter.flush();
		}

	}


	/**
	 * Logs the combined totals when more than one monthly statement was converted.
	 * @param results - the converted statements
	 */
	
	final void logMultiMonthTotals(ArrayList<StatementResult> results) {
		// Runs only for more than one result: the start balance comes from the first result, the
		// end balance from the last, and the counts and totals are summed over all of them. For
		// example, three statements with two reconciled print "Reconciled 2 of 3 statements."
		if (results.size() > 1) {
			reporter.highlight("=============== Multi-Month Totals ===============");
			StatementResult firstMonth = results.get(0);
			reporter.info("\nStarting balance on " + firstMonth.startDate.toString(ResultSink.dateFormat) + " is " + ResultSink.amountFormat.format(results.get(0).startBalance));
			double totalCredits = 0;
			double totalDebits = 0;
			int creditsCount = 0;
			int debitsCount = 0;
			int manualFixes = 0;
			int numOfCleanest = 0;
			for (StatementResult cleanest : results) {
				if (cleanest.reconciled) numOfCleanest++;
				totalCredits += cleanest.creditTotal;
				totalDebits += cleanest.debitTotal;
				creditsCount += cleanest.creditCount;
				debitsCount += cleanest.debitCount;
				// flaggedCount is summed, and the manual-correction line is printed only when the
				// sum is above zero.
				manualFixes += cleanest.flaggedCount;
			}
			reporter.info("Reconciled " + numOfCleanest + " of " + results.size() + " statements.");
			reporter.info("Found " + creditsCount + " credits totaling " + ResultSink.amountFormat.format(totalCredits));
			reporter.info("Found " + debitsCount + " debits totaling " + ResultSink.amountFormat.format(totalDebits));
			if (manualFixes > 0) reporter.info(
				"Found " + manualFixes + " transactions that may need to be manually corrected.");
	
			StatementResult lastMonth = results.get(results.size() - 1);
			reporter.info("Ending balance on " + lastMonth.endDate.toString(ResultSink.dateFormat) +
			" is " + ResultSink.amountFormat.format(results.get(results.size() - 1).endBalance));
			reporter.highlight("\n===============\n");
		}
	}
	
	/**
	 * With multipleResults on this is never true, so convert keeps converting every selected
	 * account.
	 */
	static boolean isFinalResult(ConversionOptions settings, StatementResult result) {
		return !result.hasMore && !settings.multipleResults;
	}

	/**
	 * Needs document to be loaded. Returns one word list per page, sorted with
	 * LayoutComparators.d, and, when sortWords is false, one line list per page sorted with
	 * LayoutComparators.e.
	 */
	private LineGroups collectPageData(boolean sortWords) {
		
		LineGroups data;

		data = new LineGroups();
		data.words = new ArrayList<>();
		if (!sortWords) {
			data.lines = new ArrayList<>();
		}
		PageItemCollector pageOgf;
		ArrayList lines, words;
		PDPage page;
	    int pages = document.getNumberOfPages();
		for (int i = 0; i < pages; i++) {
			page = document.getPage(i);
			pageOgf = new PageItemCollector(page, i, sortWords);
			try {
				pageOgf.collect();
				Collections.sort(pageOgf.words, LayoutComparators.d);
				words = pageOgf.words;
				data.words.add(words);
				if (!sortWords) {
					Collections.sort(pageOgf.lines, LayoutComparators.e);
					lines = pageOgf.lines;
					data.lines.add(lines);
				}
			} catch (Exception e) {
				// maintain array length (page numbers) on error
				if (data.words.size() <= i) data.words.add(new ArrayList());
				if (!sortWords && data.lines.size() <= i) data.lines.add(new ArrayList());
			}
		}
		return data;
	}

	/**
	 * Returns a fixed string; the error report in convert uses AppInfo.version() instead.
	 */
	public static String getVersion() {
		return "5.0.00";
	}

	/**
	 * Reopens the source (reassigning file), counts images page by page, ignoring per-page errors,
	 * and closes the document. Returns true when largeImages is at least the page count or
	 * imageCount exceeds 1000 per page; for example, 3 pages with 3 large images gives true. A
	 * failed reopen or an IOException gives false.
	 */
	private boolean detectSearchablePdf(String documentTypeDesc) {
		try {

			if (source.reopen()) {
				file = source.file;
				document = PDDocument.load(file, password);
			} else {
				return false;
			}
			ImageCountingEngine imgCount = new ImageCountingEngine();
			int pageCount = document.getNumberOfPages();
		    // Get all the PDPages of the document and process each one
			Iterator<PDPage> iterator = document.getPages().iterator();
	    
		    while (iterator.hasNext()) {
	    		PDPage page = iterator.next();
				try {
	            	imgCount.processPage(page);
				} catch (Exception e) {}
	    	}
			document.close();
			document = null;

			if (imgCount.largeImages >= pageCount || imgCount.imageCount > (pageCount * 1000))  {
				reporter.alert(documentTypeDesc + " was processed as a searchable PDF.");
				reporter.highlight("To process as a scanned image " + (settings.pdfPlus ?
						"select Settings option for '" + SettingsKeys.scannedImageOption + "'" :
							"please upgrade to PDF+"));
				return true;
			}
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The second half of the message depends on whether the os.name property contains "win".
	 */
	private ArrayList noTextResult(PdfConverter converter) {
		return singleResultList(converter.reportFailure(
					"\nNo text was found in the PDF file" +
					(System.getProperty("os.name").toLowerCase().contains("win") ?
						".\nTo process scanned or encrypted PDF's please purchase the PDF+ AddOn"
						: ", it may be scanned or encrypted") + ".\n"));

	}

	/**
	 * Wraps one result so that every return in convert has the same list type.
	 */
	static ArrayList singleResultList(StatementResult result) {
		ArrayList<StatementResult> list = new ArrayList<StatementResult>();
		list.add(result);
		return list;
	}

}
