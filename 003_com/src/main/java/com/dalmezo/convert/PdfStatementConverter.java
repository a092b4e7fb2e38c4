/*
 * Drives image-based conversion of a PDF statement. It loads the PDF with PDFBox, renders the
 * selected pages to temporary PNG files, runs an OCR engine on them and groups the ruling lines
 * the engine reports. The recognized words go to a parser chosen by options.conversionType (0 or
 * 1), and the result is a list of StatementResult objects. Both run() and call() go through
 * convert() and then close the document, the input stream and the page-list stream; call returns
 * the results, while run only signals completion. The converter and handler are replaced as the
 * work proceeds, so each failure report goes through whichever converter is current at that point.
 */
package com.dalmezo.convert;

import com.dalmezo.a.Account;
import com.dalmezo.a.Licence;
import com.dalmezo.convert.b.ConversionState;
import com.dalmezo.convert.b.LayoutComparators;
import com.dalmezo.convert.b.LineGroups;
import com.dalmezo.convert.util.ConversionOptions;
import com.dalmezo.convert.util.ExtractionOptions;
import com.dalmezo.convert.util.FileSource;
import com.dalmezo.convert.util.Finishable;
import com.dalmezo.convert.util.PDFProgressOCR;
import com.dalmezo.convert.util.ProgressListener;
import com.dalmezo.convert.util.StatementResult;
import com.dalmezo.ocr.AbstractOCR;
import com.dalmezo.ocr.PageOCR;
import com.dalmezo.ocr.WordOCR;
import com.cybemex.nicomsoft.NicomOCR;

import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * The PDF+ conversion controller.
 */
public final class PdfStatementConverter implements Runnable, Callable {

	// ---- ui ----
	private Account status;
	/**
	 * Optional UI progress sink; every direct update in this class is guarded by a null check.
	 */
	private ProgressListener progress;
	/**
	 * Receives converted results and later supplies the account label for the first result.
	 */
	private Page resultSaver;
	// ---- batch output ----
	private OutputStream pageListOut;
	// ---- input ----
	private InputStream input;
	/**
	 * Opened by convert() and read by saveImages, so saveImages only works after convert has
	 * loaded it; run and convertSafely close it.
	 */
	private PDDocument document;
	/**
	 * Set true just before rendering and cleared by saveImages for image-heavy pages; passed to
	 * the OCR engine.
	 */
	private boolean textFound;
	// ---- config ----
	private ConversionOptions options;
	/**
	 * For conversionType 1 this is cast to StatementPatterns2, so it must be that subtype in that
	 * mode.
	 */
	private StatementPatterns context;
	private String[] accountNames;
	private Pattern[] patterns;
	/**
	 * Used for debug logging, result recording and multi-month totals.
	 */
	private PdfStatementReader resultHelper;
	/**
	 * Receives one line for each page image written.
	 */
	private FileSource logger;
	private ConversionState state;
	private ExtractionOptions settings;
	// ---- progress ----
	private PDFProgressOCR ocrProgress;
	// ---- results ----
	private PdfConverter converter;

	/**
	 * Instantiates a new PDF+ converter.
	 *
	 * @param ml
	 *            the calling class
	 * @param pr
	 *            the log writer
	 * @param in
	 *            the input stream
	 * @param options
	 *            the conversion options
	 * @param context
	 *            the context for parsing transactions
	 * @param pageListOut
	 *            the page list output stream
	 * @param converter
	 *            the initial converter
	 * @param state
	 *            the state
	 * @param patterns
	 *            the regular expression patterns
	 * @param settings
	 *            the settings
	 * @param accountNames
	 *            the list of account names
	 * @param resultSaver
	 *            the data structure for the converted results
	 * @param status
	 *            for UI status messages
	 * @param progress
	 *            for UI progress
	 */
	public PdfStatementConverter(PdfStatementReader ml, FileSource pr, InputStream in, ConversionOptions options,
			StatementPatterns context, OutputStream pageListOut, PdfConverter converter, ConversionState state,
			Pattern[] patterns, ExtractionOptions settings, String[] accountNames, Page resultSaver, Account status,
			ProgressListener progress) {
		resultHelper = ml;
		logger = pr;
		input = in;
		this.progress = progress;
		// Wraps the same, possibly null, listener so that OCR engine progress reaches the UI.
		ocrProgress = new PDFProgressOCR(progress);

		this.options = options;
		// The caller's options object is mutated in place, so the flag is visible outside this
		// class too.
		this.options.ocrActive = true;
		this.context = context;
		this.converter = converter;
		this.state = state;
		this.patterns = patterns;
		this.settings = settings;
		this.accountNames = accountNames;
		this.status = status;
		this.pageListOut = pageListOut;
		this.resultSaver = resultSaver;
		// Marks the shared conversion state active as soon as the converter is built, before any
		// run.
		state.setActive(true);
	}

	@Override
	public final void run() {
		// Any Throwable, including one from closing a stream, is printed and swallowed, so a
		// failure before the end leaves status.complete() uncalled.
		try {
			ArrayList results = convert();
			if (document != null) {
				document.close();
			}
			if (input != null) {
				input.close();
			}
			if (pageListOut != null) {
				pageListOut.close();
			}
			// In run mode 3, a status that is also Finishable gets finish() before complete().
			if (options.runMode == 3 && status instanceof Finishable) {
				results.get(0);
				((Finishable) status).finish();
			}
			if (status != null) {
				status.complete();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Convert safely.
	 *
	 * @return the array list, or null on failure
	 */
	private ArrayList convertSafely() {
		// Same cleanup as run() but without the run-mode-3 finish step; returns null on any
		// Throwable.
		try {
			ArrayList results = convert();
			if (document != null) {
				document.close();
			}
			if (input != null) {
				input.close();
			}
			if (pageListOut != null) {
				pageListOut.close();
			}
			if (status != null) {
				status.complete();
			}
			return results;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Convert.
	 *
	 * @return the array list
	 */
	public final ArrayList convert() {
		// Five is the first progress step; saveImages later moves progress from fastResolution up
		// to standardResolution.
		if (progress != null) {
			progress.update(5);
		}

		// A null engine class skips all work and falls through to the installation message at the
		// end.
		Class loc = Delay.loadEngine();
		// Status is dereferenced here without a check, so convert requires a non-null status.
		status.log((options.textReadable ? "" : "Readable text not found. ") + "Starting PDF+ text recognition.");

		if (loc != null) {
			options.ocrActive = true;

			AbstractOCR ocr = null;
			TreeSet wordset = null;
			try {
				// Type 0 pairs OcrCorrectingConverter with BankStatementParser and type 1 pairs
				// SingleWordPinPoint with Document; any other value keeps the constructor's
				// converter and leaves handler null.
				switch (options.conversionType) {
				case 0:
					converter = new OcrCorrectingConverter(resultHelper, progress, status, pageListOut, options, context,
							state, patterns, accountNames);
					wordset = ((OcrCorrectingConverter) converter).buildWordSet();
					// Example: spacingFactor -2 gives stretch 2, scaleFactor 0.5 and ocrFlags 5;
					// spacingFactor 0 leaves scaleFactor unchanged and sets ocrFlags to 0.
					if (options.spacingFactor.floatValue() != 0) {
						float stretch = Math.abs(options.spacingFactor.floatValue());
						status.info("Recognizing with a spacing factor of " + stretch);
						options.scaleFactor = 1 / stretch;
					}
					options.ocrFlags = (options.spacingFactor.floatValue() < 0) ? 5 : 0;
					break;
				case 1:
					converter = new SingleWordPinPoint(resultHelper, progress, status, options, pageListOut);
					wordset = ((SingleWordPinPoint) converter).buildWordSet();
					break;
				}

				try {
					// A load failure is reported through the freshly built converter, and convert
					// returns before any rendering or OCR.
					document = PDDocument.load(input);
				} catch (Exception e) {
					e.printStackTrace();
					status.warn(PdfStatementReader.decodeErrorMessage);
					return PdfStatementReader
							.noTextResult(converter.reportFailure("\nPDF Statment could not be interpreted.\n "));
				}

				// Reset before rendering because saveImages may clear it page by page.
				textFound = true;

				// A null prefix makes renderPage name its temp files from "mt".
				List<PageOCR> ocrPages = saveImages(progress, null);

				// Numbering counts rendered pages only, so when pages are skipped the numbers
				// follow the rendered list, not the PDF's page order.
				int ip = 1;
				if (pageListOut != null) {
					for (PageOCR page : ocrPages) {
						pageListOut.write((Integer.toString(ip++) + "," + ((PageOCR) page).getfilename() + "\n")
								.getBytes());
					}
				}
				System.gc();

				try {
					// Single-word mode is switched on for conversionType 1; a NoSuchMethodError is
					// reported as an installation problem, and any other failure as an internal
					// error.
					ocr = new NicomOCR(RowFilter.lookup("sddfru_a_ddf"), options.ocrSetting, ocrProgress,
							options.scaleFactor, options.conversionType == 1, options.ocrFlags, textFound,
							Licence.current());
				} catch (NoSuchMethodError nsme) {
					nsme.printStackTrace();
					return PdfStatementReader
							.noTextResult(converter.reportFailure("PDF+ could not be invoked. Please check the installation"));
				} catch (Throwable nsme) {
					nsme.printStackTrace();
					return PdfStatementReader
							.noTextResult(converter.reportFailure("Internal Error - PDF+ could not be started."));
				}

				if (progress != null) {
					progress.update("Running text recognition");
				}
				List<WordOCR> ocrFirstPass = ocr.doOCR(ocrPages, PdfStatementReader.highResolution,
						PdfStatementReader.mediumQuality);
				// Fewer than ten recognized words counts as no text; temp images are marked for
				// deletion and the engine is closed before returning.
				if (ocrFirstPass == null || ocrFirstPass.size() < 10) {
					releaseOcr(ocr, ocrPages);
					ocr = null;
					return PdfStatementReader
							.noTextResult(converter.reportFailure("No text was found during text recognition"));
				}

				// Each group becomes horizontal lines sorted by X and vertical lines sorted by Y;
				// vertical lines are kept only for conversionType 1 and other lines are logged and
				// dropped. Both lists are added even when empty, so the two collections stay
				// index-aligned.
				ArrayList<ArrayList<Line2D.Float>> linelist = ocr.getLines();
				LineGroups lines = null;
				if (linelist != null) {
					lines = new LineGroups();
					for (ArrayList<Line2D.Float> group : linelist) {
						ArrayList<LayoutComparators> hlines = new ArrayList<LayoutComparators>();
						ArrayList<LayoutComparators> vlines = new ArrayList<LayoutComparators>();
						for (Line2D.Float l : group) {
							LayoutComparators nl = new LayoutComparators(l.x1, l.y1, l.x2, l.y2, false);
							if (nl.isHorizontal) {
								hlines.add(nl);
							} else if (nl.isVertical && options.conversionType == 1) {
								vlines.add(nl);
							} else {
								resultHelper.debug("Skipping line from " + Config.numberFormat.format(l.x1) + ", "
										+ Config.numberFormat.format(l.y1) + " to " + Config.numberFormat.format(l.x2)
										+ ", " + Config.numberFormat.format(l.y2));
							}
						}
						Collections.sort(hlines, LayoutComparators.byX);
						Collections.sort(vlines, LayoutComparators.byY);
						lines.horizontalLines.add(hlines);
						lines.verticalLines.add(vlines);
					}
				}

				if (progress != null) {
					progress.update("Processing data");
				}

				Config handler = null;
				float dateRatio = 1;
				switch (options.conversionType) {
				case 0:
					// dateRatio is the inverse of scaleFactor, so 0.5 gives 2; a zero scale is
					// treated as 1.
					dateRatio = options.scaleFactor.floatValue() == 0 ? 1 : 1 / options.scaleFactor.floatValue();
					handler = new BankStatementParser(resultHelper, dateRatio, options, context,
							wordset, lines, state, settings, status);
					break;
				case 1:
					handler = new Document(resultHelper, options, (StatementPatterns2) context,
							wordset, lines, state, settings, status);
					break;
				}

				// Words whose parse yields extra words are recorded together with the position
				// just after the source word (its index plus one).
				ArrayList commaLists = new ArrayList();
				ArrayList indexLists = new ArrayList();
				for (WordOCR page : ocrFirstPass) {
					Config bph = handler;
					ArrayList line = bph.parseWord(new Word(bph, page));
					if (line.size() > 0) {
						ArrayList commaLine = new ArrayList();
						for (Word commaWord : (ArrayList<Word>) line) {
							commaLine.add(commaWord.ocr);
						}
						commaLists.add(commaLine);
						indexLists.add(Integer.valueOf(ocrFirstPass.indexOf(page) + 1));
					}
				}
				// insert the extra words right after the word they came from
				int inc = 0;
				int countdown = 0;
				for (ArrayList rowlist : (ArrayList<ArrayList>) commaLists) {
					Integer rowindex = (Integer) indexLists.get(countdown++);
					int index = rowindex.intValue() + inc;
					ocrFirstPass.addAll(index, rowlist);
					inc += rowlist.size();
				}
				// The handler must be finished before rows are searched.
				handler.finish();
				ArrayList<StatementResult> results = new ArrayList<StatementResult>();
				switch (options.conversionType) {
				case 0:
					// An empty row list ends the conversion with a not-a-statement failure.
					List<Page2> rowlist = ((BankStatementParser) handler).findRows(-1, -1);
					if (rowlist.size() == 0) {
						releaseOcr(ocr, ocrPages);
						ocr = null;
						return PdfStatementReader.noTextResult(converter.reportFailure("Document does not appear to be a bank statement"));
					}
					for (Page2 row : rowlist) {
						if (row.pageIndex < ocrPages.size()) {
							int res = ((PageOCR) ocrPages.get(row.pageIndex)).resolution;
						}
					}

					// Sections are processed only when matchesPosition accepts their index within
					// the section count.
					ArrayList<AccountSection> setlist = ((BankStatementParser) handler).groupAccounts(rowlist);

					accountLoop: for (AccountSection set : setlist) {
						if (set.matchesPosition(setlist.indexOf(set), setlist.size())) {
							List<Page2> allrows = set.getRows();

							ArrayList<ParsedText> statements = ((BankStatementParser) handler).parseRows(allrows, false);
							boolean validData = false;
							for (ParsedText stmt : statements) {
								// The first statement valid for the selected account and match
								// mode is converted, using the first statement as the scale
								// reference.
								if (stmt.isValid(statements.indexOf(stmt), options.selectedAccount,
										options.accountMatchMode)) {
									validData = true;
									ArrayList sets = stmt.scalesFrom((ParsedText) statements.get(0), handler.wordsFor(allrows));

									StatementResult result = ((OcrCorrectingConverter) converter).convertResults(resultSaver,
											(BankStatementParser) handler, sets, PdfStatementReader.mediumQuality,
											PdfStatementReader.bestQuality);
									ArrayList lookups = null;
									// When the result does not flag refinement, the words on the
									// section's pages are re-examined with the engine; if any
									// values are recovered, the words are re-parsed by a fresh
									// parser and re-converted at highQuality.
									if (!result.needsRefinement) {
										ArrayList<WordOCR> highOcr = new ArrayList<WordOCR>();
										for (WordOCR pg : ocrFirstPass) {
											if (pg.pageno >= set.start.pageIndex && pg.pageno <= set.end.pageIndex) {
												highOcr.add(pg);
											}
										}
										if (progress != null) {
											progress.update("Refining values with PinPoint recognition", PdfStatementReader.goodQuality);
										}
										boolean isStandardless = ((OcrCorrectingConverter) converter).usesLayout;
										lookups = ((OcrCorrectingConverter) converter).recoverValues(highOcr, ocr);
										if (lookups != null && lookups.size() > 0) {
											Collections.sort(highOcr);
											handler = new BankStatementParser(resultHelper, dateRatio, options, context,
													wordset, lines, state, settings, status);
											for (WordOCR ow : highOcr) {
												Config bph = handler;
												bph.parseWord(new Word(bph, ow));
											}
											handler.finish();
											ArrayList allrows2 = handler.wordsFor(((BankStatementParser) handler).findRows(-1, -1));
											converter = new OcrCorrectingConverter(resultHelper, progress,
													status, pageListOut, options, context, state, patterns,
													accountNames);
											result = ((OcrCorrectingConverter) converter).convertResults(resultSaver,
													(BankStatementParser) handler, allrows2, PdfStatementReader.highQuality,
													PdfStatementReader.bestQuality);
										}
									}
									if (progress != null) {
										progress.update("Final processing", PdfStatementReader.bestQuality);
									}
									// Only results with transactions get scales applied, get
									// recorded and get file paths; the paths cover every rendered
									// page, not only this section's.
									if (result.transactionCount > 0) {
										result = ((OcrCorrectingConverter) converter).setScalesAndConvert(lookups, 0, 0, 0,
												0, stmt, ocrPages);
										result.filePaths = new ArrayList<>();
										Page.record(resultHelper, result);
										for (PageOCR pg : ocrPages) {
											result.filePaths.add(pg.getfilepath());
										}
									}
									results.add(result);
									// A non-final result continues with a fresh converter on the
									// next statement of this section, while a final result stops
									// all sections.
									if (!PdfStatementReader.isFinalResult(options, result)) {
										converter = new OcrCorrectingConverter(resultHelper, progress, status, pageListOut, options, context,
												state, patterns, accountNames);
										continue;
									}
									break accountLoop;
								}
							}
							// A section with no valid statement ends the whole conversion with
							// "account not found", and results gathered so far are dropped.
							if (!validData) {
								releaseOcr(ocr, ocrPages);
								ocr = null;
								return PdfStatementReader
										.noTextResult(converter.reportFailure("Specified account was not found"));
							}
						}
					}
					// Needs at least one result; with an empty list, get(0) throws and the
					// Exception handler below reports an internal error.
					results.get(0).accountLabel = resultSaver.describe(null);
					this.resultHelper.logMultiMonthTotals(results);
					break;
				case 1:
					StatementResult result = ((SingleWordPinPoint) converter).convertWithOcr(resultSaver,
							(Document) handler, lines, ocr);
					if (result.transactionCount > 0) {
						Page.record(resultHelper, result);
					}
					results.add(result);
					break;
				}

				// Temp images are only marked for deletion at JVM exit, so their paths in the
				// results stay readable until then.
				for (PageOCR page : ocrPages) {
					page.filename.deleteOnExit();
				}
				ocr.closeOCR();
				ocr = null;
				return results;
			} catch (OutOfMemoryError e) {
				// On running out of memory the engine is closed, but the page images are not
				// marked for deletion here.
				if (ocr != null) {
					ocr.closeOCR();
				}
				status.error("The conversion ran out of memory");
				status.info("Possible causes are that the pages are much bigger than typical size paper,\n or that the scanned resolution is over 600 DPI.");
				return PdfStatementReader.noTextResult(converter.reportFailure(""));
			} catch (Exception e) {
				e.printStackTrace();
				if (ocr != null) {
					ocr.closeOCR();
				}
				return PdfStatementReader.noTextResult(converter.reportFailure("Internal Error during OCR processing"));
			}
		}
		// Reached only when the engine class failed to load; the report goes through the converter
		// passed to the constructor.
		return PdfStatementReader
				.noTextResult(converter.reportFailure("PDF+ could not be started.  Please check the installation."));
	}

	/**
	 * Shared early-exit cleanup: marks every rendered image for deletion at exit, then closes the
	 * engine.
	 */
	private static void releaseOcr(AbstractOCR ocr, List<PageOCR> ocrPages) {
		for (PageOCR page : ocrPages) {
			page.filename.deleteOnExit();
		}
		ocr.closeOCR();
	}

	/**
	 * Save images.
	 *
	 * @param pl
	 *            the progress listener (for the UI)
	 * @param filePrefix
	 *            the file prefix
	 *
	 * @return the list of the PageOCR objects
	 */
	@SuppressWarnings("unchecked")
	private List<PageOCR> saveImages(ProgressListener pl, String filePrefix) {
		// The page range applies only when both bounds are non-negative; it is zero-based and
		// inclusive, so firstPage 1 and lastPage 2 render the second and third pages.
		PDPageTree pages = document.getDocumentCatalog().getPages();
		if (pl != null) {
			pl.update("Saving images");
		}

		List<PageOCR> ocrPages = new ArrayList<PageOCR>();
		int total = pages.getCount();

		ImageCountingEngine engine = new ImageCountingEngine();
		for (int i = 0; i < total; i++) {
			if (options.firstPage < 0 || options.lastPage < 0
					|| (i >= options.firstPage && i <= options.lastPage)) {
				PDPage pg = (PDPage) document.getPage(i);
				int size = engine.findLargestImageSide(pg);

				// A page with more logo-shaped images than other images, and fewer than three
				// others, is treated as check images and skipped without rendering.
				int[] args = { engine.logoShapedImages, engine.otherImages };
				resultHelper.debug("Check counts on page " + i + " " + args[0] + ", "
						+ args[1]);
				if (args[0] > args[1] && args[1] < 3) {
					status.info("Skipping page " + (i + 1) + " with check images");
					continue;
				} else if (engine.sizedImages == 0) {
					if (engine.imageCount > 10) {
						textFound = false;
					}
				}
				String message = "Resolution of page " + (i + 1) + " is " + size + " DPI.";
				// Above 275 DPI only informs, 1 to 275 warns, and 0 warns only when unreadable
				// images were seen.
				if (size > 275) {
					status.info(message);
				} else if (size > 0) {
					status.warn(message + " Recommended is 300 DPI.");
				} else if (size == 0) {
					if (engine.unreadableImages > 0) {
						status.warn("Incompatible image format found on page "
								+ (i + 1)
								+ ".\nThis can generally be corrected by doing a Print-to-image from a program such as Adobe Acrobat Pro");
					}
				}

				PageOCR ocrp = renderPage(document, filePrefix, i, size,
						options.scaleFactor.floatValue(), resultHelper);

				if (ocrp != null) {
					logger.write("Writing image:" + ocrp.getfilepath()
							+ " at " + ocrp.resolution + " dpi.");
					ocrPages.add(ocrp);
				}
			}
			if (pl != null) {
				// Progress moves linearly from fastResolution to standardResolution, so page 5 of
				// 10 lands halfway; skipped and out-of-range pages still advance it.
				double fraction = ((i + 1.0) / total);
				int percent = (int) (fraction * (PdfStatementReader.standardResolution - PdfStatementReader.fastResolution))
						+ PdfStatementReader.fastResolution;
				pl.update(percent);
			}
		}
		if (pl != null) {
			pl.update(PdfStatementReader.standardResolution);
		}
		return ocrPages;
	}

	/**
	 * Converts a given page to an image.
	 *
	 * @param input
	 *            the pdf file
	 * @param filePrefix
	 *            file prefix to use
	 * @param pageNo
	 *            the page number
	 * @return the image file, or null if failed
	 */
	public static File convertPage(File input, String filePrefix, int pageNo) {
		// Takes a 1-based page number, assumes 300 DPI and scale 1, and returns null if loading or
		// rendering fails.
		PageOCR ocr;
		try {
			PDDocument document = PDDocument.load(input);
			ocr = renderPage(document, filePrefix, pageNo - 1, 300, 1,
					null);
			document.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return ocr == null ? null : ocr.filename;
	}

	/**
	 * Renders a PDF page as an image.
	 *
	 * @param document
	 *            the pdf document
	 * @param filePrefix
	 *            the output file prefix, or null
	 * @param pageNo
	 *            the zero-based page index
	 * @param inputResolution
	 *            the resolution of the page's images, or 0 if unknown
	 * @param scalingFactor
	 *            the spacing scale
	 * @param debugger
	 *            receives the gray level statistics, or null
	 *
	 * @return PageOCR object, or null if failed
	 */
	private static PageOCR renderPage(PDDocument document, String filePrefix,
			int pageNo, int inputResolution, float scalingFactor,
			Logger2 debugger) {
		try {
			PDPage page = (PDPage) document.getPage(pageNo);
			float size = page.getMediaBox().getHeight();

			// Unknown resolution uses 300; 125 or below is doubled (100 gives 200); anything
			// higher is capped at 300 (400 gives 300).
			int startResolution = inputResolution == 0 ? 300
					: inputResolution <= 125 ? 2 * inputResolution : Math.min(
							inputResolution, 300);
			int resolution = startResolution;
			// The page height is divided by at least 0.5, so any factor from 0.1 to 0.5 doubles
			// the effective height.
			if (scalingFactor >= .1) {
				size /= Math.max(.5f, scalingFactor);
			}
			// Tall pages scale the DPI down; a 1584-point page at 300 gives 300 × 1000 / 1584,
			// truncated to 189.
			if (size > 1000) {
				float ratio = 1000f / size;
				resolution *= ratio;
			}
			BufferedImage bim = new PDFRenderer(document)
					.renderImageWithDPI(pageNo, resolution);
			if (bim == null) {
				return null;
			}

			// Pixels whose channel spread is under 30 go into ten brightness bins by sum × 10 /
			// 768, where the maximum sum 765 lands in bin 9; other pixels count as color.
			int r = 0;
			int g = 0;
			int b = 0;
			int colorPixels = 0;
			int[] scales = new int[10];
			float area = bim.getWidth() * bim.getHeight();
			for (int x = 0; x < bim.getWidth(); x++) {
				for (int y = 0; y < bim.getHeight(); y++) {
					int rgb = bim.getRGB(x, y);
					r = (rgb >> 16) & 0xff;
					g = (rgb >> 8) & 0xff;
					b = (rgb & 0xff);
					int lowest = Math.min(r, Math.min(g, b));
					int highest = Math.max(r, Math.max(g, b));
					int variance = highest - lowest;
					// near-gray pixels are binned by brightness
					if (variance < 30) {
						int sum = r + g + b;
						int value = sum * 10 / 768;
						scales[value] = scales[value] + 1;
					} else {
						colorPixels++;
					}
				}
			}
			float[] sizes = new float[10];
			int countResets = 0;
			for (int i = 0; i < scales.length; i++) {
				// Bins 0 to 6 above 15 percent lose 15 points, which are moved into whites; for
				// example, a bin at 40 percent becomes 25.
				sizes[i] = scales[i] * 100 / area;
				if (i <= 6 && sizes[i] > 15) {
					sizes[i] -= 15;
					countResets++;
				}
			}
			// Blacks are bins 0–3, grays 4–7, and whites 8–9 plus the moved points.
			float darks = sizes[0] + sizes[1] + sizes[2] + sizes[3];
			float mids = sizes[4] + sizes[5] + sizes[6] + sizes[7];
			float lites = sizes[8] + sizes[9] + countResets * 15;
			String listing = "";
			for (int i = 0; i < sizes.length; i++)
				listing = listing + Config.numberFormat.format(sizes[i])
						+ ", ";
			listing = listing + " non-gray "
					+ Config.numberFormat.format(colorPixels * 100.0 / area)
					+ ", blacks " + Config.numberFormat.format(darks)
					+ ", grays " + Config.numberFormat.format(mids)
					+ ", whites " + Config.numberFormat.format(lites);
			if (debugger != null)
				debugger.debug("Page " + pageNo + " grays " + listing);

			// A prefix is used only if longer than one character; prefix "acct" on page index 0
			// gives a name starting "acct__1_", while a null prefix gives "mt_1_".
			String filename = "mt";
			if (filePrefix != null && filePrefix.length() > 1) {
				filename = filePrefix + "_";
			}
			File file = File.createTempFile(filename + "_" + (pageNo + 1) + "_", ".png");
			ImageIO.write(bim, "png", file);

			// Records the starting resolution, not the height-reduced one actually rendered.
			return new PageOCR(file, startResolution, darks, mids, lites,
					100f * colorPixels / area);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public final Object call() {
		return convertSafely();
	}

}
