/*
 * Runs OCR over a PDF bank statement: it renders the selected pages to temporary PNG files,
 * recognizes words and ruling lines with a NicomOCR engine, and hands them to a parser chosen by
 * settings.docType (0 for the column converter, 1 for the row converter). In column mode, words
 * are grouped into statement ranges and accounts, and each matching account becomes a Statement,
 * sometimes refined by a second recognition pass over that range's words. Callers start the work
 * through run() or call(); both call recognize() and then close the document, input and index
 * streams and notify the log. Failures come back as an error statement built by
 * PdfStatementReader.noTextFound instead of being thrown.
 */
package com.dalmezo.convert;

import com.dalmezo.convert.dates.ConvertOptions;
import com.dalmezo.convert.dates.DateParser;
import com.dalmezo.convert.dates.Gap;
import com.dalmezo.convert.dates.ParserSettings;
import com.dalmezo.convert.util.ConverterOptions;
import com.dalmezo.convert.util.HtmlLog;
import com.dalmezo.convert.util.PDFProgressOCR;
import com.dalmezo.convert.util.ProgressCallback;
import com.dalmezo.convert.util.Statement;
import com.dalmezo.convert.util.StatementSource;
import com.dalmezo.ocr.AbstractOCR;
import com.dalmezo.ocr.PageOCR;
import com.dalmezo.ocr.WordOCR;
import com.dalmezo.util.AppLocation;
import com.dalmezo.util.StatusListener;
import com.cybemex.nicomsoft.NicomOCR;

import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.rendering.PDFRenderer;

public final class PdfOcrTask implements Runnable, Callable
{

	private ProgressCallback progress;    
    private PDFProgressOCR ocrProgress;
	private ParserSettings settings;
	/**
	 * Replaced inside recognize() with a converter matching docType, and again after each account,
	 * so an error message is reported by whichever converter is current.
	 */
	private ConverterBase recognizer;
	private StatusListener log;
	private OutputStream indexStream;
	/**
	 * Loaded in recognize() and closed by run() or runAndClose() after recognition ends.
	 */
	private PDDocument document;
	private InputStream pdfInput;
	/**
	 * Set true before pages are rendered here; renderPages clears it for a page with more than 10
	 * images and none sized, and the final value is passed to the OCR engine.
	 */
	private boolean rasterInput;
	private StatementSource debugLog;
	private BaseExporter formatter;	
	private Pattern[] patterns;
	private String[] keywords;
	private PdfStatementReader listener;
	private ConverterOptions options;	
	private BankStatementPatterns layout;
	private DateParser control;
	

	/**
	 * Stores the collaborators, locks the settings and turns on the date model's enableIToJ option
	 * before any parsing starts.
	 */
	public PdfOcrTask(PdfStatementReader listener,
					  StatementSource codepagename,
					  InputStream pdfInput,
					  ParserSettings settings,
					  BankStatementPatterns layout,
					  OutputStream indexStream,				  
					  ConverterBase converter,
					  DateParser datemodel,
					  Pattern[] patterns,
					  ConverterOptions options,
					  String[] keywords,
					  BaseExporter ofx,
					  StatusListener caller,
					  ProgressCallback progress)
	{
		this.listener = listener;		
		this.debugLog = codepagename;
		this.pdfInput = pdfInput;       
        this.progress = progress;
        // The OCR engine reports through this wrapper, so its progress reaches the same callback.
        this.ocrProgress = new PDFProgressOCR(progress);
		this.settings = settings;
		settings.locked = true;
		this.layout = layout;
		this.recognizer = converter;
		this.control = datemodel;
		this.patterns = patterns;
		this.options = options;
		this.keywords = keywords;
		log = caller;
		this.indexStream = indexStream;
		formatter = ofx;
		datemodel.enableIToJ(true); 
	}

	@Override
	public final void run()
	{
		try
		{
			ArrayList results = recognize();
			if(document != null)
				document.close();
			if(pdfInput != null)
			{
				pdfInput.close();
			}
			
			if(indexStream != null)
			{
				indexStream.close();
			}
			
			// With pageStep 3 and an HtmlLog, the log's bytes are attached to the first returned
			// statement.
			if(settings.pageStep == 3 && log instanceof HtmlLog)
			{
				Statement firststmt = (Statement)results.get(0);
				firststmt.fileBytes = ((HtmlLog)log).toByteArray2();
			}
			
			if(log != null)
			{
				log.onDone();
			}
		}
		catch (Throwable exception)
		{
			exception.printStackTrace();
		}
	}
	
	// Runs the recognition for call(), closes the streams and returns the statements.
	private ArrayList runAndClose()
	{
		try
		{
			ArrayList results = recognize();
			if(document != null)
				document.close();
			if(pdfInput != null)
			{
				pdfInput.close();
			}
			
			if(indexStream != null)
			{
				indexStream.close();
			}
			
			if(log != null)
			{
				log.onDone();
			}
			
			return results;
		}
		catch (Throwable exception)
		{
			exception.printStackTrace();
			// Any failure during recognition or while closing the streams makes call() return
			// null.
			return null;
		}
	}
	
	public final ArrayList recognize()
	{
		if(progress != null)
			progress.reportProgress(5);
		Class engine = OcrAvailability.loadOcrClass();
		// The prefix is added only when OCR was not explicitly requested; the message is sent
		// before the engine check.
		log.onFailure((settings.doOcr ? "" : "Readable text not found. ") + "Starting PDF+ text recognition.");
		if(engine == null)
		{
			Statement message = recognizer.reportError("PDF+ could not be started.  Please check the installation.");
			return PdfStatementReader.noTextFound(message);
		}
		OcrAvailability.isOcrInstalled();
		settings.locked = true;
		List words = null;
		TreeSet columns = null;
		List pages = null;
		ConvertOptions geometry = null;
		AbstractOCR engine2 = null;
		try
		{
			switch(settings.docType)
			{
			case 0:			
												
				recognizer = new PinPointConverter(listener, progress, log, indexStream, settings, layout, control, patterns, keywords);
				columns = (((PinPointConverter)recognizer).getColumns());
				// checksThreshold is read as a signed spacing factor: -2 gives ocrAspect 0.5 and
				// blur 5, 2 gives ocrAspect 0.5 and blur 0, and 0 leaves ocrAspect as it is with
				// blur 0.
				if(settings.checksThreshold.floatValue() != 0)
				{
					float spacing = Math.abs(settings.checksThreshold.floatValue());
					log.onInfo("Recognizing with a spacing factor of " + spacing);
					settings.ocrAspect = (1/spacing);
				}
				settings.ocrBlur = settings.checksThreshold.floatValue() < 0 ? 5 : 0;
				break;	
				
			case 1:
	
				recognizer = new PinPointRowConverter(listener, progress, log, settings, indexStream);
				// The row converter supplies the word set that is later given to PageNumberRule in
				// the place of columns.
				columns = ((PinPointRowConverter)recognizer).getWords();
	
				break;
			}
			
			// restore cached points if available
			if(settings.includeList != null && settings.pages != null)
			{
				// The cache is taken only when both includeList and pages are set; a null cached
				// geometry is rebuilt from the engine's lines below.
				words = settings.includeList;				
				geometry = settings.ocrOptions;
				pages = settings.pages;
				// only applies the first time
				settings.includeList = null;
				settings.ocrOptions = null;
				settings.pages = null;
			}
			
			try
			{
				// The PDF is loaded even when pages are cached; a load failure ends the run with a
				// decode caution and an error statement.
				document = PDDocument.load(pdfInput);
			}
			catch(Exception badPDF)
			{
				badPDF.printStackTrace();
				log.onCaution(PdfStatementReader.decodeErrorMessage);
				Statement message = recognizer.reportError("\nPDF Statment could not be interpreted.\n ");
				return PdfStatementReader.noTextFound(message);	
			}
			
			if(pages == null)
			{
				rasterInput = true;
				document.getDocumentCatalog().getPages().getCount();
				pages = renderPages(progress, null);
				int pageCounter = 1;				
				// Each index line pairs a running number from 1 with the image file name; pages
				// skipped by renderPages are not counted, so the number follows the rendered list,
				// not the PDF page number.
				if(indexStream != null)
				{
					Iterator pagist = pages.iterator();
					while(pagist.hasNext())
					{
						PageOCR page = (PageOCR)pagist.next();
						indexStream.write((pageCounter++ + "," + page.getfilename() + "\n").getBytes());
					}
				}
			}
			
			System.gc(); 
			try
			{
				String decoded = ColumnFinder.shiftCharacters("sddfru_a_ddf");
				engine2 = new NicomOCR(decoded, settings.language,
						ocrProgress, settings.ocrAspect,
						settings.docType == 1, settings.ocrBlur, rasterInput, AppLocation.isSettingsPresent());
			}
			catch(NoSuchMethodError noClass)
			{
				noClass.printStackTrace();
				Statement message = recognizer.reportError("PDF+ could not be invoked. Please check the installation");
				return PdfStatementReader.noTextFound(message);
			}
			catch(Throwable ocrError)
			{		
				ocrError.printStackTrace();
				Statement message = recognizer.reportError("Internal Error - PDF+ could not be started.");
				return PdfStatementReader.noTextFound(message);
			}
			
			if(progress != null)
			{
				progress.showMessage("Running text recognition");
			}
			// Fresh runs OCR every page at mediumDpi and creditQuality; with cached words, only
			// savePages is called, so the cached words are kept.
			if(words == null)
			{
				words = engine2.doOCR(pages, PdfStatementReader.mediumDpi, PdfStatementReader.creditQuality);
			}
			else
			{
				engine2.savePages(pages);
			}
	
			// Fewer than 10 recognized words count as no text.
			if(words == null || words.size() < 10)
			{
				for (Object page : pages) ((PageOCR)page).filename.deleteOnExit();
				engine2.closeOCR();
				Statement message = recognizer.reportError("No text was found during text recognition");
				return PdfStatementReader.noTextFound(message);
			}
			
			// capture line points
			if(geometry == null)
			{
				ArrayList geometryLines = engine2.getLines();
				if(geometryLines != null)
				{
					geometry = new ConvertOptions();
					Iterator pageRanges = geometryLines.iterator();
					while(pageRanges.hasNext())
					{
						ArrayList<Line2D.Float> segments = (ArrayList<Line2D.Float>)pageRanges.next();

						ArrayList vertical = new ArrayList<Gap>();
						ArrayList horizontal = new ArrayList<Gap>();
						Iterator segiter = segments.iterator();
						while(segiter.hasNext())
						{
							Line2D.Float segment = (Line2D.Float)segiter.next();
							Gap linepoints = new Gap(segment.x1, segment.y1, segment.x2, segment.y2, false);
							if(linepoints.isVertical)
							{
								vertical.add(linepoints);
								continue;
							}
							
							if(linepoints.isHorizontal && settings.docType == 1)
							{
								horizontal.add(linepoints);
								continue;
							}
							
							// ignore other lines							
							listener.translate("Skipping line from " + PageTextAnalyzer.oneDecimalFormat.format(segment.x1) + ", " + PageTextAnalyzer.oneDecimalFormat.format(segment.y1) + 
									" to " + PageTextAnalyzer.oneDecimalFormat.format(segment.x2) + ", " + PageTextAnalyzer.oneDecimalFormat.format(segment.y2));
						}

						Collections.sort(vertical, Gap.VERTICAL_ORDER);
						Collections.sort(horizontal, Gap.HORIZONTAL_ORDER); 
						
						geometry.verticalLines.add(vertical);
						geometry.horizontalLines.add(horizontal);
					}
				}
			}
					
			if(progress != null)
			{
				progress.showMessage("Processing data");
			}
			PageTextAnalyzer transactions = null;
			float discountFactor = 1;
			switch(settings.docType)
			{
				case 0:
			
					// Inverse of ocrAspect, e.g. 0.5 gives 2; an aspect of 0 gives 1 instead of
					// dividing by zero.
					discountFactor = settings.ocrAspect == 0 ? 1 : 1 / settings.ocrAspect;
					transactions = new PdfStatementParser(listener, discountFactor, settings, layout, columns, geometry,
											control, options, log);
					break;
					
				case 1:
			
					// Row mode casts layout to StatementConverter; a failed cast ends in the
					// generic Exception handler.
					transactions = new PageNumberRule(listener, settings, (StatementConverter)layout, columns, geometry,
											control, options, log);
					break;
			}

			// split words and insert the pieces after their source word
			ArrayList<ArrayList<WordOCR>> prespanwords = new ArrayList<ArrayList<WordOCR>>();
			// Each entry is the position just after the source word in the unmodified list;
			// insertion waits until iteration ends, since adding to words while iterating it would
			// break the iterator.
			ArrayList<Integer> pieceInserts = new ArrayList<Integer>();
			Iterator ocrpieces = words.iterator();
			while(ocrpieces.hasNext())
			{
				TextWord strippedWord;
				WordOCR wordimage = (WordOCR)ocrpieces.next();
				strippedWord = new TextWord(transactions, wordimage);
				ArrayList<TextWord> spanwords = transactions.splitWord(strippedWord);
				if(spanwords.size() > 0)
				{
					ArrayList<WordOCR> xwords = new ArrayList<WordOCR>();
					Iterator columnPieces = spanwords.iterator();
					while(columnPieces.hasNext())
					{
						TextWord ocrWord = (TextWord)columnPieces.next();
						xwords.add(ocrWord.ocrWord);
					}
					prespanwords.add(xwords);
					pieceInserts.add(1+words.indexOf(wordimage));
				}
			}

			// add shifts later positions by pieces already inserted: 2 pieces after index 3 go in
			// at 4, then 1 piece after index 7 goes in at 8 + 2 = 10, relying on positions being
			// ascending.
			int add = 0;
			int at = 0;
			Iterator adds = prespanwords.iterator();
			while(adds.hasNext())
			{
				ArrayList<WordOCR> more = (ArrayList<WordOCR>)adds.next();
				int where = pieceInserts.get(at++);
				words.addAll(where + add, more);
				add += more.size();
			}
			
			// Must follow the last splitWord call so the parser closes its final page before
			// density filtering.
			transactions.finishPage();
	
			// get melange from converter and split into accounts
			ArrayList results = new ArrayList();
			switch(settings.docType)
			{				

				case 0:
				
					PdfStatementParser purifier = (PdfStatementParser)transactions;
					// An empty result means no page range looks like a statement.
					List splitranges = purifier.filterPagesByDensity(-1, -1);
					if(splitranges.size() == 0)
					{
						for (Object page : pages) ((PageOCR)page).filename.deleteOnExit();
						engine2.closeOCR();
						Statement message = recognizer.reportError("Document does not appear to be a bank statement");
						return PdfStatementReader.noTextFound(message);	
					}			
					Iterator sorted = splitranges.iterator();
					while(sorted.hasNext())
					{
						PdfPage sortpage = (PdfPage)sorted.next();
						// The first page's scanned resolution is stored in columnCount when that
						// index lies within the rendered list.
						if(sortpage.startPage < pages.size())
						{
							PageOCR scannedPage = (PageOCR)pages.get(sortpage.startPage);
							sortpage.columnCount = scannedPage.resolution;
						}
					}
					
					ArrayList<StatementRange> arrngs = purifier.splitStatements(splitranges);
					// The label lets a multi-account result stop all remaining ranges at once.
					statements:
					for(StatementRange arrng : arrngs)
					{
						int arrngidx = arrngs.indexOf(arrng);
						// A range for which logProgress returns false is skipped without account
						// checks.
						if(!arrng.logProgress(arrngidx, arrngs.size()))
						{
							continue;
						}
						List fileranges = arrng.sliceStatements();
						ArrayList accounts = purifier.buildAccounts(fileranges, false);
						Iterator accountlist = accounts.iterator();
						boolean accountDetected = false;
						while(accountlist.hasNext())
						{
							AccountMatch account = (AccountMatch)accountlist.next();
							int acctidx = accounts.indexOf(account);
							// An account is converted only when matchesPage accepts its position
							// against settings.accountSeq and settings.accountNo.
							if(account.matchesPage(acctidx, settings.accountSeq, settings.accountNo))
							{
								accountDetected = true;
								// selected account
								ArrayList sections = purifier.collectSegments(fileranges);
								// filter segments that do not match target index
								
								sections = account.filterStatements((AccountMatch)accounts.get(0), sections);
								
								// First pass at creditQuality; debitsOnly on the result skips the
								// refinement below.
								Statement stmt = ((PinPointConverter)recognizer).findColumns(formatter, purifier, sections, account, PdfStatementReader.creditQuality, PdfStatementReader.maxQuality);
								
								ArrayList sections2 = null;
								if(!stmt.debitsOnly)
								{
									ArrayList morewords = new ArrayList();
									Iterator scan = words.iterator();					
									while(scan.hasNext())
									{
										WordOCR ocrWord = (WordOCR)scan.next();
										// Only words whose page lies between the range's first and
										// last start page, inclusive, are rescanned.
										if(ocrWord.pageno < arrng.from.startPage || ocrWord.pageno > arrng.to.startPage)
										{
											continue;
										}
										morewords.add(ocrWord);
									}
									
									// refine values using the words of this statement's pages
									if(progress != null)
									{
										progress.showMessageWithProgress("Refining values with PinPoint recognition", PdfStatementReader.debitQuality);
									}
									
									sections2 = ((PinPointConverter)recognizer).recoverValues(morewords, engine2);
									// When recovery returns sections, the sorted words are parsed
									// again by a new parser and a new converter runs at
									// highQuality; purifier keeps pointing at this new parser for
									// later ranges too.
									if(sections2 != null && sections2.size() > 0)
									{
										Collections.sort(morewords);
										purifier = new PdfStatementParser(listener, discountFactor, settings, layout, columns,
																geometry, control, options, log);
										Iterator words2 = morewords.iterator();
										while(words2.hasNext())
										{
											TextWord dispatch;
											WordOCR other = (WordOCR)words2.next();
											dispatch = new TextWord(purifier, other);								
											purifier.splitWord(dispatch);
										}
										
										purifier.finishPage();
										List moresplits = purifier.filterPagesByDensity(-1, -1);
										sections = purifier.collectSegments(moresplits);								
										recognizer = new PinPointConverter(listener, progress, log, indexStream, settings, layout, control, patterns, keywords);
										stmt = ((PinPointConverter)recognizer).findColumns(formatter, purifier, sections, account, PdfStatementReader.highQuality, PdfStatementReader.maxQuality);
									}
								}
								
								if(progress != null)
								{
									progress.showMessageWithProgress("Final processing", PdfStatementReader.maxQuality);
								}
								
								// Page scales are applied only to a statement with transactions;
								// its warnings list is replaced and then filled with every page
								// image path.
								if(stmt.transactionCount > 0)
								{
									stmt = ((PinPointConverter)recognizer).setPageScales(sections2, arrngs.size(), arrngidx, accounts.size(), acctidx, account, pages);
									
									stmt.warnings = new ArrayList();
									stmt.hasSecurity = true;
									BaseExporter.passThrough(listener, stmt);
									Iterator image = pages.iterator();
									while(image.hasNext())
									{
										PageOCR pgi = (PageOCR)image.next();
										stmt.warnings.add(pgi.getfilepath());
									}
								}
								results.add(stmt);
								// A multi-account statement keeps geometry, words and pages so
								// they can be reused, and no further ranges are processed;
								// otherwise a fresh converter is created for the next account.
								if(listener.isMultiAccount(settings, stmt))
								{
									// keep the recognition data and stop processing statements
									stmt.converter = geometry;
									stmt.mappedRows = words;
									stmt.pendingTransactions = pages;
									break statements;
								}
								else
								{
									recognizer = new PinPointConverter(listener, progress, log, indexStream, settings, layout, control, patterns, keywords);
								}
							}
						}
						// A range in which no account matches ends the whole conversion,
						// discarding statements already collected.
						if(!accountDetected)
						{
							for (Object page : pages) ((PageOCR)page).filename.deleteOnExit();
							engine2.closeOCR();
							Statement message = recognizer.reportError("Specified account was not found");
							return PdfStatementReader.noTextFound(message);	
						}
					}
					
					((Statement)results.get(0)).resultMessage = formatter.finish((StatusListener)null);
					break;
					
				case 1:
					
					// Row mode converts everything in one call and adds one statement, with or
					// without transactions.
					Statement stmt2 = ((PinPointRowConverter)recognizer).recognize(formatter, (PageNumberRule)transactions, geometry, engine2);
					if(stmt2.transactionCount > 0)
					{
						BaseExporter.passThrough(listener, stmt2);
					}
					results.add(stmt2);
					
					break;
			}
					
	
			// page images are removed when the program exits
			Iterator images = pages.iterator();		
			while(images.hasNext())
			{
				PageOCR page = (PageOCR)images.next();
				page.filename.deleteOnExit();
			}
			
			// Reset to null so the OutOfMemoryError handler does not close the engine a second
			// time.
			engine2.closeOCR();
			engine2 = null;
			return results;
		}
		catch (OutOfMemoryError overdrive)
		{
			// Out-of-memory cases log likely causes and return an error statement with empty text.
			if(engine2 != null)
				engine2.closeOCR();
			log.onError("The conversion ran out of memory");
			log.onInfo("Possible causes are that the pages are much bigger than typical size paper,\n or that the scanned resolution is over 600 DPI.");
			Statement message = recognizer.reportError("");
			return PdfStatementReader.noTextFound(message);
		}
		catch (Exception wtf)
		{
			wtf.printStackTrace();
			if(engine2 != null)
				engine2.closeOCR();
			Statement message = recognizer.reportError("Internal Error during OCR processing");
			return PdfStatementReader.noTextFound(message);
		}
	}

	private List renderPages(ProgressCallback progressMonitor, String bankFolder)
	{
		PDPageTree pages = document.getDocumentCatalog().getPages();
		if(progressMonitor != null)
		{
			progressMonitor.showMessage("Saving images");
		}
		List<PageOCR> imageFileList = new ArrayList<PageOCR>();
		int pageCount = pages.getCount();
		ImageCountingEngine checkCounter = new ImageCountingEngine();
		for(int index = 0; index < pageCount; index++)
		{					
			// only pages inside the selected range are rendered
			if(settings.firstIndex < 0 || settings.secondIndex < 0 || index >= settings.firstIndex && index <= settings.secondIndex)
			{
				PDPage singlePage = document.getPage(index);
				// Besides the resolution, this call fills the counters on checkCounter that are
				// read right below.
				int pageResolution = checkCounter.findLargestImageSide(singlePage);
				
				int[] checkCounts = {checkCounter.logoShapedImages, checkCounter.otherImages};
				int topCheckImages = checkCounts[0];
				int bottomCheckImages = checkCounts[1];
				listener.translate("Check counts on page " + index + " " + topCheckImages + ", " + bottomCheckImages);
				
				// E.g. 4 logo-shaped and 1 other image skips the page; 2 and 5, or 5 and 3, do
				// not.
				boolean skippedCheckImages = topCheckImages > bottomCheckImages && bottomCheckImages < 3;
				if(skippedCheckImages)
				{
					log.onInfo("Skipping page " + (index+1) + " with check images");
					continue;
				}
				else if (checkCounter.sizedImages == 0 && checkCounter.imageCount > 10)
				{
					rasterInput = false;
				}			
				
				String gpp = "Scan resolution of page " + (index+1) + " is "+pageResolution+" DPI.";
				// Over 601 DPI and 1 to 275 DPI get cautions, 276 to 601 DPI is only noted, and 0
				// DPI warns only when unreadable images were counted.
				if(pageResolution > 601)
					log.onCaution(gpp + " Scanning at 300 DPI will give better results.");
				else if (pageResolution > 275)
					log.onInfo(gpp);
				else if(pageResolution > 0)
					log.onCaution(gpp + " For best results scan at 300 DPI.");
				else if (pageResolution == 0 && checkCounter.unreadableImages > 0)
				{
					log.onCaution("Incompatible image format found on page "+(index+1)+".\nThis can generally be corrected by doing a Print-to-image from a program such as Adobe Acrobat Pro");
				}
				
				// bankFolder is null here, so files take the "mt" prefix.
				PageOCR imageFile = renderPage(document, bankFolder, index, pageResolution, settings.ocrAspect.floatValue(), listener);
				if(imageFile != null)
				{
					debugLog.println("Writing image:" + imageFile.getfilepath() + " at " + imageFile.resolution + " dpi.");
					imageFileList.add(imageFile);
				}
			}
			if(progressMonitor != null)
				progressMonitor.reportProgress((int)( ((index+1.0)/pageCount) * 
						(PdfStatementReader.defaultDpi - PdfStatementReader.lowQualityDpi) ) + PdfStatementReader.lowQualityDpi);
		}
		if(progressMonitor != null)
			progressMonitor.reportProgress(PdfStatementReader.defaultDpi);
		
		return imageFileList;
	}
	
	public static File renderPageToFile(File pdfFile, String bankFolder, int pageNo)
	{
		PageOCR image;
		try
		{			
			PDDocument docx = PDDocument.load(pdfFile);
			image = renderPage(docx, bankFolder, pageNo - 1, 300, 1, null);
			docx.close();
		}
		catch(Exception wtf)
		{
			wtf.printStackTrace();
			return null;
		}
		return image == null ? null : image.filename;
	}
	
	private static PageOCR renderPage(PDDocument document,
			String bankFolder,
			int index,
			int resolution,
			float aspect,
			BaseParser listener)
	{
		try
		{
			final int MAX_RESOLUTION = 300;
			PDPage page = document.getPage(index);
			float pageHeight = page.getMediaBox().getHeight();
	
			int renderDPI = MAX_RESOLUTION;
			if(resolution == 0)
			{
				// unknown resolution
				renderDPI = MAX_RESOLUTION;
			}
			else if(resolution <= 125)
			{
				renderDPI = 2 * resolution;
			}
			else
			{
				renderDPI = Math.min(resolution, MAX_RESOLUTION);
			}
			
			int pageFormat = renderDPI;
			// Height is divided by an aspect of at least 0.5; for a 792-point page with aspect 0.5
			// this gives 1584, so 300 DPI drops to 300*1000/1584, truncated to 189.
			if(aspect >= 0.1)
				pageHeight /= Math.max(0.5F, aspect);
			if(pageHeight > 1000)
				renderDPI *= (1000 / pageHeight);
			// Render the image to file
			BufferedImage pdfImage = new PDFRenderer(document).renderImageWithDPI(index, renderDPI);
			if(pdfImage == null)
				return null;
			// Pixels whose channels differ by under 30 are counted as gray in 10 brightness
			// buckets (sum*10/768, so 765 lands in bucket 9); all others count as colored.
			float pixels = pdfImage.getWidth() * pdfImage.getHeight();
			int colored = 0;
			int[] colorCounts = new int[10];
			int offset = 0;
			float[] grays = new float[10];
			for(int x = 0; x < pdfImage.getWidth(); x++)
			{
				for(int y = 0; y < pdfImage.getHeight(); y++)
				{
					int color = pdfImage.getRGB(x, y);
					int red = (color >> 16) & 255;
					int green = (color >> 8) & 255;
					int blue = color & 255;
					int variance = Math.max(red, Math.max(green, blue)) - Math.min(red, Math.min(green, blue));
					if(variance < 30)
					{
						colorCounts[(red+green+blue)*10/768]++;
					}
					else
					{
						colored++;
					}
				}
			}
			
			float blacks = 0;
			float darks = 0;
			float lights = 0;			
			
			for(int clr = 0; clr < 10; clr++)
			{
				// Each bucket becomes a percentage of all pixels. Buckets 0 to 6 over 15% lose 15
				// points, and offset adds those points back to whites, e.g. bucket 5 at 40% counts
				// 25 as grays and 15 as whites.
				grays[clr] = (colorCounts[clr] * 100 / pixels) ;
				if((clr <= 6) && (grays[clr] > 15))
				{
					grays[clr] -= 15;
					offset++;
				}
			}
			blacks = grays[0] + grays[1] + grays[2] + grays[3];
			darks = grays[4] + grays[5] + grays[6] + grays[7];
			lights = grays[8] + grays[9] + 15*offset;
			String distribution = "";
			for(int clr = 0; clr < 10; clr++)
			{
				distribution += PageTextAnalyzer.oneDecimalFormat.format(grays[clr]) + ", ";
			}
			
			String shadeFactors = distribution + " non-gray " +
					PageTextAnalyzer.oneDecimalFormat.format(colored * 100.0 / pixels) + ", blacks " +
					PageTextAnalyzer.oneDecimalFormat.format(blacks) + ", grays " +
					PageTextAnalyzer.oneDecimalFormat.format(darks) +
					", whites " + PageTextAnalyzer.oneDecimalFormat.format(lights);
			if(listener != null)
			{
				listener.translate("Page " + index + " grays " + shadeFactors);
			}		
			String prefix;
			// A null or one-character bankFolder gives names like "mt_3_…png"; otherwise the
			// folder and an extra underscore lead the name.
			if((bankFolder == null) || (bankFolder.length() <= 1))
				prefix = "mt";
			else
				prefix = bankFolder + "_";
		
			File pageFile = File.createTempFile(prefix + "_" + (index+1) + "_", ".png");
			
			ImageIO.write(pdfImage, "png", pageFile);
			PageOCR pageImage = new PageOCR(pageFile, pageFormat, blacks, darks, lights, colored * 100.0f / pixels);
			return pageImage;
		}
		catch (Exception wtf)
		{
			wtf.printStackTrace();
			return null;
		}
	}

	@Override
	public final Object call()
	{
		return runAndClose();
	}
}
