/*
 * Reads a PDF with PDFBox, extracts its text through a layout-aware stripper and turns it into a
 * list of Statement results, handing the file to a PdfOcrTask when the text pass yields too
 * little. The constructor prepares a compiled settings copy, the removal patterns and the logger
 * levels, and newEntryList then branches on docType: 0 for bank statements, 1 for tax forms, 2 for
 * an empty result. For statements it reloads the document at growing spacing factors until the
 * phrase densities pass fixed thresholds, then splits the text into statements and accounts and
 * feeds each one to StatementParser. pdDocument, textStripper, input and spacingFactor are shared
 * instance state, and each load consumes the input, so every later load or hand-off first calls
 * settings.reopen().
 */
package com.dalmezo.convert;

import com.dalmezo.convert.dates.ConvertOptions;
import com.dalmezo.convert.dates.DateParser;
import com.dalmezo.convert.dates.Gap;
import com.dalmezo.convert.dates.ParserSettings;
import com.dalmezo.convert.options.SettingsOption;
import com.dalmezo.convert.util.ConverterOptions;
import com.dalmezo.convert.currency.AccountSettings;
import com.dalmezo.convert.util.ProgressCallback;
import com.dalmezo.convert.util.Statement;
import com.dalmezo.convert.util.StatementSource;
import com.dalmezo.convert.version.VersionInfo;
import com.dalmezo.util.AppLocation;
import com.dalmezo.util.LookupTable;
import com.dalmezo.util.StatusListener;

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
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

/**
 * Extracts the text of a PDF statement or tax document and converts it into
 * statements, handing the document on to PDF+ processing when no usable text is found.
 */
public final class PdfStatementReader
  extends BaseParser
{
  /**
   * Set to null right after each close, so the finally block in newEntryList and the reopen in
   * checkSearchable only ever deal with a document that is still open.
   */
  private PDDocument pdDocument;
  /**
   * Loop variable of the statement path's retry loop; its current value goes to both
   * PdfStatementParser and LayoutTextStripper for one pass.
   */
  private float spacingFactor;
  private LayoutTextStripper textStripper;
  private String password;
  private OutputStream output;
  /**
   * Object returned by parserSettings.compiledCopy(); the constructor and newEntryList change
   * fields on it (page range, language, doOcr, locked), not on the parserSettings argument.
   */
  private ParserSettings settings2;
  /**
   * Filled index for index from settings2.removePatterns in the constructor, then passed unchanged
   * to StatementParser and PdfOcrTask.
   */
  private Pattern[] patterns = new Pattern[10];
  /**
   * Stays empty unless the constructor receives a fieldList.
   */
  private String[] payeeFilters = new String[0];
  static String decodeErrorMessage = "Unspecified error decoding the PDF file.\nThis can often be corrected by re-saving the file from a program such as Adobe Acrobat Pro";
  /**
   * Passed to every LayoutTextStripper, and doubled (20) as a findColumns argument.
   */
  private static int phraseLimit = 10;
  /**
   * Of these public tuning values, this class reads only maxQuality, which it passes to
   * findColumns.
   */
  public static int lowQualityDpi = 10;
  public static int defaultDpi = 30;
  public static int mediumDpi = 30;
  public static int creditQuality = 75;
  public static int debitQuality = 75;
  public static int highQuality = 85;
  public static int maxQuality = 95;
  
  
  
  public PdfStatementReader(StatementSource statementSource, String fileName, ParserSettings parserSettings, OutputStream out, boolean skipLines, String fieldList, String password)
    {
      super(statementSource, fileName);
      // trimLines and multiline are both true exactly when fieldList is null; trimLines later
      // picks the note value and makes isMultiAccount return false.
      parserSettings.trimLines = (parserSettings.multiline = fieldList == null);
      this.wantsHeader = parserSettings.readUsDates;
      this.password = password;
      this.settings2 = parserSettings.compiledCopy();
      this.settings2.skipLines = skipLines;
      this.output = out;
      // note is empty only when trimLines holds and the source length is at most SHORT_LENGTH; in
      // every other case it is a comma.
      this.settings2.note = ((this.settings2.trimLines) && (this.source.length() <= SHORT_LENGTH) ? "" : ",");
      if (fieldList != null) {
        // Every ",OrigPayee" is removed before the split, so "Date,Payee,OrigPayee,Amount" gives
        // the three filters Date, Payee and Amount.
        this.payeeFilters = fieldList.replace(",OrigPayee", "").split(",");
      }
      // skipBlank is true only when both AppLocation checks pass; it keeps the PDFBox loggers on
      // and turns on stack-trace printing in the error handlers.
      this.skipBlank = ((AppLocation.isSettingsPresent()) && (AppLocation.isInstalledLocation()));
      try
      {
        // An MTDEBUG environment value of exactly "on" turns on debug output and forces skipBlank,
        // which in turn leaves the loggers below enabled.
        if ("on".equals(System.getenv("MTDEBUG")))
        {
          this.settings.setDebug(true);
          this.skipBlank = true;
          this.settings.println("\n====================== Starting PDFReader\n\n");
        }
        // Sets a JVM-wide system property; any exception from this block is swallowed, so
        // construction goes on.
        System.setProperty("sun.java2d.cmm", "sun.java2d.cmm.kcms.KcmsServiceProvider");
      }
      catch (Exception ignored) {}
      // Needs at least ten entries in removePatterns; an invalid regex throws
      // PatternSyntaxException out of the constructor because this loop is not inside a try.
      for (int i = 0; i < 10; i++) {
        this.patterns[i] = Pattern.compile(this.settings2.removePatterns[i]);
      }
      try
      {
        // The loggers are silenced only when skipBlank is false.
        if (!this.skipBlank)
        {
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
        // Runs inside the same try as the logger setup; any Throwable is printed and not rethrown.
        ConvertUtils.reloadJpeg2000Reader();
      }
      catch (Throwable error)
      {
        error.printStackTrace();
      }
    }
  
  @Override
  public final ArrayList newEntryList(BaseExporter exporter, ProgressCallback progress)
    {
      PdfStatementReader reader = this;
      // Zero until the first load; after that each further load, and the OCR hand-off, must reopen
      // the input first.
      int reopenNeeded = 0;
      reader.log = reader.settings.log;
      progress.onComplete(false);
      // The page range is kept only when both indexes are non-negative and ordered; firstIndex 2
      // and secondIndex 4 log "page 3 through page 5", and anything else resets both to -1 before
      // filterPagesByDensity receives them.
      if ((reader.settings2.firstIndex >= 0) && (reader.settings2.secondIndex >= 0) && (reader.settings2.secondIndex >= reader.settings2.firstIndex)) {
        reader.log.onInfo("Processing PDF document page " + (reader.settings2.firstIndex + 1) + " through page " + (reader.settings2.secondIndex + 1) + ".");
      } else {
        reader.settings2.firstIndex = (reader.settings2.secondIndex = -1);
      }
      // A null or one-character language falls back to "en" before DateParser and
      // BankStatementPatterns are built from it.
      if ((reader.settings2.language == null) || (reader.settings2.language.length() < 2)) {
        reader.settings2.language = "en";
      }
      DateParser dateParser = new DateParser(reader.settings2.language, reader.wantsHeader, reader.settings2.noSepDates);
      
      // With skipBlankLines false, doOcr is cleared, so the statement and tax paths always try
      // text extraction first and, if that fails, end in noTextFound instead of PdfOcrTask.
      if (!reader.settings2.skipBlankLines)
      {
        reader.settings2.debugMode = false;
        reader.settings2.doOcr = false;
      }
      try
      {
        if (reader.settings2.docType == 0)
        {
          PdfStatementParser pdfParser = null;
          ConverterOptions leftOverText = new ConverterOptions(false, true, true, false);
          
          reader.settings.println("Processing statement as a " + AccountSettings.toDisplayAccountType(reader.settings2.accountType) + " account");
          if (reader.settings2.statementSeq > 1) {
            reader.log.onInfo(translate("Processing monthly statement number " + reader.settings2.statementSeq + " found in the PDF"));
          } else if (reader.settings2.statementSeq < 0) {
            reader.log.onInfo(translate("Processing all monthly statements found in the PDF"));
          }
          if (reader.settings2.accountSeq > 1) {
            reader.log.onInfo(translate("Processing account number " + reader.settings2.accountSeq + " found in the statement"));
          }
          if (reader.settings2.pageWidth > 5.0F) {
            reader.log.onInfo("PDF page width set to " + reader.settings2.pageWidth);
          }
          if ((reader.settings2.ocrBlur > 5) && (reader.settings2.skipBlankLines)) {
            reader.log.onInfo("Text recognition set for dot matrix fonts");
          }
          if ((reader.settings2.pdfYear > 1960) && (reader.settings2.pdfYear < 2050)) {
            reader.log.onInfo("Year override set to " + reader.settings2.pdfYear);
          }
          if ((reader.settings2.startPattern != null) && (reader.settings2.startPattern.length() > 5)) {
            // Each pattern is logged only when longer than five characters, and substring(1)
            // leaves out its first character.
            reader.log.onInfo("Starting processing at line matching " + reader.settings2.startPattern.substring(1));
          }
          if ((reader.settings2.endPattern != null) && (reader.settings2.endPattern.length() > 5)) {
            reader.log.onInfo("Stopping processing at line matching " + reader.settings2.endPattern.substring(1));
          }
          if ((reader.settings2.chargesPattern != null) && (reader.settings2.chargesPattern.length() > 5)) {
            reader.log.onInfo("Matching Other Debits section to " + reader.settings2.chargesPattern.substring(1));
          }
          if ((reader.settings2.debitsPattern != null) && (reader.settings2.debitsPattern.length() > 5)) {
            reader.log.onInfo("Matching Debits section to " + reader.settings2.debitsPattern.substring(1));
          }
          if ((reader.settings2.creditsPattern != null) && (reader.settings2.creditsPattern.length() > 5)) {
            reader.log.onInfo("Matching Credits section to " + reader.settings2.creditsPattern.substring(1));
          }
          if ((reader.settings2.transPattern != null) && (reader.settings2.transPattern.length() > 5)) {
            reader.log.onInfo("Matching Transactions section to " + reader.settings2.transPattern.substring(1));
          }
          if (!reader.settings2.language.equalsIgnoreCase("en")) {
            reader.log.onInfo("Processing statement in " + LookupTable.lookup(reader.settings2.language));
          }
          if (reader.settings2.oneCurrencyCol) {
            reader.log.onInfo("Using single column currency option.");
          }
          if (reader.settings2.combineLines) {
            reader.log.onInfo("Combining multiple payee description lines into a long payee.");
          }
          if (reader.settings2.noSepDates) {
            reader.log.onInfo("Allowing dates without any separators.");
          }
          if (!reader.settings2.pdfNeedAlphas) {
            reader.log.onInfo("Allowing transaction descriptions that contain only a number.");
          }
          // The credit-card choice compares accountType with "CCard", ignoring case.
          BankStatementPatterns bankPatterns = new BankStatementPatterns(reader.settings2.language, "CCard".equalsIgnoreCase(reader.settings2.accountType));
          

          // Replaced by a new parser after each single-account result, so state does not carry
          // over from one account to the next.
          StatementParser parser = new StatementParser(reader, progress, reader.log, reader.output, reader.settings2, bankPatterns, reader.patterns, reader.payeeFilters);
          int density = 0;
          List pages2 = new ArrayList();
          
          // Text-only pass; it is skipped when doOcr is set, which leaves pdfParser null and sends
          // control straight to the fallback below.
          if (!reader.settings2.doOcr)
          {
            reader.settings2.locked = false;
            if (reader.settings2.skipBlankLines) {
              reader.log.onFailure("Starting text-only PDF processing (without PDF+)");
            }
            progress.reportProgress(1);
            float firstFactor = 1.0F;
            float maxFactor = 3.0F;
            // A non-zero checksThreshold pins the spacing to its absolute value, so -2.0 gives one
            // pass at 2.0; otherwise the factors 1.0, 1.5, 2.0, 2.5 and 3.0 are tried in turn.
            if (reader.settings2.checksThreshold.floatValue() != 0.0) {
              firstFactor = maxFactor = Math.abs(reader.settings2.checksThreshold.floatValue());
            }
            // Retry with wider text spacing until the phrase densities look like a statement
            for (reader.spacingFactor = firstFactor; 
                reader.spacingFactor <= maxFactor; 
                reader.spacingFactor += 0.5F)
            {
              // Every pass after the first reopens the input, because the previous PDDocument.load
              // read the stream to its end.
              if (reopenNeeded != 0) {
                if (reader.settings.reopen())
                {
                  reader.input = reader.settings.stream;
                }
                else
                {
                  return singleFileList(parser.reportError("File could not be reopened"));
                }
              }
              reopenNeeded = 1;
              try
              {
                // A wrong password and any other load failure each end the whole method with a
                // one-statement error list.
                reader.pdDocument = PDDocument.load(reader.input, reader.password);
              }
              catch (InvalidPasswordException passwordException)
              {
                return singleFileList(parser.reportError("PDF file is password protected.  Specify the password in the PDF Password option in Settings."));
              }
              catch (Exception loadException) {
                loadException.printStackTrace();
                reader.log.onCaution(decodeErrorMessage);
                return singleFileList(parser.reportError("\nPDF Statment could not be interpreted.\n "));
              }
              // readPageText(true) needs pdDocument already loaded and collects only vertical
              // rulings for each page.
              pdfParser = new PdfStatementParser(reader, reader.spacingFactor, reader.settings2, bankPatterns, null, reader.readPageText(true), dateParser, leftOverText, reader.log);
              

              reader.textStripper = new LayoutTextStripper(reader.settings, pdfParser, reader.spacingFactor, reader.fileSize, progress, 1, phraseLimit);
              reader.textStripper.setSortByPosition(true);
              reader.textStripper.setStartPage(0);
              reader.textStripper.setEndPage(reader.pdDocument.getNumberOfPages());
              try
              {
                reader.textStripper.getText(reader.pdDocument);
              }
              catch (IOException stripException)
              {
                // An IOException whose top stack frame is not in PDFBox is rethrown to the outer
                // handler; one from PDFBox is logged as corruption, and the text read so far is
                // still used.
                if (!stripException.getStackTrace()[0].toString().contains("org.apache.pdfbox")) {
                  throw stripException;
                }
                reader.log.onError("PDF file appears to be corrupt.");
                reader.log.onInfo("If the file can be viewed in Adobe Acrobat resaving or reprinting the file will often correct the problem.");
              }
              density = pdfParser.finishPage();
              
              reader.pdDocument.close();
              reader.pdDocument = null;
              // A density under 50 stops trying other factors, and the fallback check below then
              // sees density under 100 and goes to OCR or noTextFound.
              if (density < 50) {
                break;
              }
              if (pdfParser.spaceWidth > 1000.0F) {
                reader.log.onError("Found page(s) which exceed maximum page length of 14\"");
              }
              // Characters per line for numeric and for text lines, with a divisor of 1 when a
              // count is zero; 300 numeric characters over 50 lines gives 6.0.
              float[] adensity = new float[2];
              adensity[0] = (float) reader.textStripper.numericCharCount / (reader.textStripper.numericLineCount > 0.0F ? reader.textStripper.numericLineCount : 1);
              adensity[1] = (float) reader.textStripper.textCharCount / (reader.textStripper.textLineCount > 0.0F ? reader.textStripper.textLineCount : 1);
              reader.settings.println("\n** Phrase densites are " + adensity[0] + ", " + adensity[1] + " with spacing factor of " + reader.spacingFactor + "\n");
              pages2 = pdfParser.filterPagesByDensity(reader.settings2.firstIndex, reader.settings2.secondIndex);
              // Acceptance needs pages, more than ten columns and at least one pair above its
              // bounds: numeric over 4.0 with text over 4.5, numeric over 6.0 with text over 4.0,
              // or numeric over 3.8 with text over 6.0. Densities 6.0 and 4.2 meet none of them,
              // so the next factor is tried.
              if ((pages2.size() <= 0) || (pdfParser.columns.size() <= 10) || (
                ((adensity[0] <= 4.0D) || (adensity[1] <= 4.5D)) && 
                ((adensity[0] <= 6.0D) || (adensity[1] <= 4.0D)) && 
                ((adensity[0] <= 3.8D) || (adensity[1] <= 6.0D)))) {
                continue;
              }
              reader.log.onInfo("Using a text spacing factor of " + reader.spacingFactor);
              ArrayList spans = new ArrayList();
              ArrayList<StatementRange> ranges = pdfParser.splitStatements(pages2);
              for (StatementRange range : ranges)
              {
                // indexOf yields the first equal element, so the position depends on how
                // StatementRange defines equality.
                int pos = ranges.indexOf(range); int acctCount = 0;
                if (range.logProgress(pos, ranges.size()))
                {
                  pages2 = range.sliceStatements();
                  ArrayList<AccountMatch> accounts = pdfParser.buildAccounts(pages2, false);
                  for (AccountMatch account : accounts)
                  {
                    int acctIndex = accounts.indexOf(account);
                    // matchesPage decides from the account's index, accountSeq and accountNo
                    // whether this account is converted.
                    if (account.matchesPage(acctIndex, reader.settings2.accountSeq, reader.settings2.accountNo))
                    {
                      acctCount++;
                      // The first account found is always passed as senderBank when filtering this
                      // account's statements.
                      AccountMatch senderBank = (AccountMatch)accounts.get(0);
                      ArrayList acctStatements = pdfParser.collectSegments(pages2);
                      ArrayList acctPages = account.filterStatements(senderBank, acctStatements);
                      

                      Statement result = parser.findColumns(exporter, pdfParser, acctPages, account, phraseLimit * 2, maxQuality);
                      // buildResult replaces the findColumns result only when it found
                      // transactions.
                      if (result.transactionCount > 0) {
                        result = parser.buildResult(null, ranges.size(), pos, accounts.size(), acctIndex, account);
                      }
                      // passThrough runs for a debits-only result with transactions, or when
                      // checkSearchable returns false; checkSearchable reopens and reloads the
                      // whole file.
                      if ((result.transactionCount > 0) && (result.debitsOnly))
                      {
                        BaseExporter.passThrough(reader, result);
                      }
                      else if (!reader.checkSearchable("Statement", result))
                      {
                        BaseExporter.passThrough(reader, result);
                      }
                      spans.add(result);
                      // A multi-account result ends the method at once with the spans so far;
                      // otherwise a fresh parser is built for the next account.
                      if (!reader.isMultiAccount(reader.settings2, result))
                      {
                        parser = new StatementParser(reader, progress, reader.log, reader.output, reader.settings2, bankPatterns, reader.patterns, reader.payeeFilters);
                      }
                      else
                      {
                        ((Statement)spans.get(0)).resultMessage = exporter.finish((StatusListener) null);
                        boolean reconciled = reader.mergeMultiMonthTotals(spans);
                        reader.log.setBusy(reconciled);
                        return spans;
                      }
                    }
                  }
                  // A range in which no account matched ends the method with an error, discarding
                  // spans gathered from earlier ranges.
                  if (acctCount == 0)
                  {

                    return singleFileList(parser.reportError("Specified account was not found"));
                  }
                }
              }
              if (spans.isEmpty())
              {
                return singleFileList(parser.reportError("Specified account was not found"));
              }
              ((Statement)spans.get(0)).resultMessage = exporter.finish((StatusListener) null);
              boolean reconciled = reader.mergeMultiMonthTotals(spans);
              reader.log.setBusy(reconciled);
              // This return sits inside the factor loop, so once a factor is accepted no further
              // factors are tried.
              return spans;
            }
          }
          // Reached when every factor was rejected, when density fell under 50, or when doOcr
          // skipped the text pass.
          reader.log.setBusy(false);
          // Text is judged missing when there was no text pass, fewer than ten columns, density
          // under 100 or no pages; otherwise plenty of text was found but never accepted, which
          // yields the error below instead of OCR.
          if ((pdfParser == null) || (pdfParser.columns.size() < 10) || (density < 100) || 
            (pages2.size() <= 0))
          {



            if (reopenNeeded != 0) {
              if (reader.settings.reopen())
              {
                reader.input = reader.settings.stream;
              }
              else
              {
                return singleFileList(parser.reportError("File could not be reopened"));
              }
            }
            if (!reader.settings2.skipBlankLines) {
              return noTextFound(parser);
            }
            // PdfOcrTask receives the input reopened above, not the stream the text pass consumed.
            return new PdfOcrTask(reader, reader.settings, reader.input, reader.settings2, bankPatterns, reader.output, parser, dateParser, reader.patterns, leftOverText, reader.payeeFilters, exporter, reader.log, progress).recognize();
          }
          
          return singleFileList(parser.reportError("\nPDF Statment could not be interpreted.\n "));
        }
        if (reader.settings2.docType == 1)
        {
          ConverterOptions leftOverText2 = new ConverterOptions(true, false, false, true);
          int density2 = 0;
          PageNumberRule parser2 = null;
          
          TaxFormParser taxParser = new TaxFormParser(reader, progress, reader.log, reader.settings2, reader.output);
          StatementConverter converter = new StatementConverter("en");
          if (!reader.settings2.doOcr)
          {
            // First load on this path, so no reopen is needed; a wrong password here is not caught
            // separately and reaches the Throwable handler.
            reader.pdDocument = PDDocument.load(reader.input, reader.password);
            
            // With false, readPageText also collects sorted horizontal rulings for each page.
            ConvertOptions page = reader.readPageText(false);
            parser2 = new PageNumberRule(reader, reader.settings2, converter, null, page, dateParser, leftOverText2, reader.log);
            reader.textStripper = new LayoutTextStripper(reader.settings, parser2, 1.0F, reader.fileSize, progress, 1, phraseLimit);
            reader.textStripper.setSortByPosition(true);
            reader.textStripper.setStartPage(0);
            reader.textStripper.setEndPage(reader.pdDocument.getNumberOfPages());
            try
            {
              reader.textStripper.getText(reader.pdDocument);
            }
            catch (IOException readException)
            {
              // Only the end-of-file message is tolerated; any other IOException is rethrown.
              if (!readException.toString().contains("End-of-File, expected line")) {
                throw readException;
              }
              reader.log.onError("PDF file ended unexpectedly.  Results may be incomplete.");
            }
            density2 = parser2.finishPage();
            
            reader.pdDocument.close();
            reader.pdDocument = null;
            Statement result2 = taxParser.parseForm(exporter, parser2);
            // More than three transactions counts as a parsed form and is returned at once.
            if (result2.transactionCount > 3) {
              return singleFileList(result2);
            }
          }
          // Enough text was present but the form did not parse, so an error is returned rather
          // than running OCR on a text PDF.
          if ((parser2 != null) && ((parser2.columns.size() >= 10) || (density2 >= 100)))
          {


            return singleFileList(taxParser.reportError("\nPDF Document could not be interpreted.\n "));
          }
          if (!reader.settings2.skipBlankLines) {
            return noTextFound(taxParser);
          }
          // The text pass consumed the input, so it is reopened for text recognition, as on the
          // statement path.
          if (parser2 != null) {
            if (reader.settings.reopen()) {
              reader.input = reader.settings.stream;
            } else {
              return singleFileList(taxParser.reportError("File could not be reopened"));
            }
          }
          return new PdfOcrTask(reader, reader.settings, reader.input, reader.settings2, converter, reader.output, taxParser, dateParser, reader.patterns, leftOverText2, reader.payeeFilters, exporter, reader.log, progress).recognize();
        }
        

        // docType 2 returns a single empty statement; any other value is logged as invalid.
        if (reader.settings2.docType == 2) {
          return singleFileList(new Statement(0));
        }
        reader.log.onError("Invalid Document");
        return singleFileList(new Statement(0, null, ""));
      }
      catch (Throwable error)
      {
        // Any Throwable from either path ends here with the version, the error and at most its top
        // three stack frames logged.
        reader.log.onInfo("Version " + VersionInfo.VERSION + " unknown termination error.");
        reader.log.onInfo(error.toString());
        StackTraceElement[] elements = error.getStackTrace();
        if (reader.skipBlank)
        {
          for (StackTraceElement element : elements)
          {
              reader.settings.println(element.toString());
          }
          error.printStackTrace();
        }
        if (elements.length > 0) reader.log.onInfo("  at " + elements[0].toString());
        if (elements.length > 1) reader.log.onInfo("     " + elements[1].toString());
        if (elements.length > 2) reader.log.onInfo("     " + elements[2].toString());
        reader.log.onInfo("Please report at help.example\n");
        return singleFileList(new Statement(0, null, ""));
      }
      finally
      {
        // Closes a document left open by an exception in mid-pass; onReset runs on every exit,
        // early returns included.
        try
        {
          if (reader.pdDocument != null) {
            reader.pdDocument.close();
          }
        }
        catch (IOException closeException)
        {
          reader.log.onError("Close error\n");
          reader.log.onWarning(closeException.toString() + "\n");
          if (reader.skipBlank)
          {
            closeException.printStackTrace();
            for (StackTraceElement element : closeException.getStackTrace()) {
              reader.log.onWarning(element.toString() + "\n");
            }
          }
        }
        reader.log.onReset();
      }
    }
  
  /**
   * Returns whether every statement reconciled, taking debitsOnly as the mark: with one statement
   * it is just that flag; with more it logs the combined totals. With three statements of which
   * two are debitsOnly, it logs "Reconciled 2 of 3" and returns false.
   */
  final boolean mergeMultiMonthTotals(ArrayList adays)
  {
    boolean converter = ((Statement)adays.get(0)).debitsOnly;
    if (adays.size() > 1)
    {
      converter = true;
      int rules = 0; int debits = 0; int credits = 0; int invalid = 0;
      double creditSum = 0.0D; double debitSum = 0.0D;
      
      this.log.onSuccess("=============== Multi-Month Totals ===============");
      
      // The starting balance uses the first statement's endDate and startBalance; the ending
      // balance below uses the last statement's closeDate and endBalance.
      if (((Statement)adays.get(0)).endDate != null) {
        this.log.onInfo("\nStarting balance on " + ((Statement)adays.get(0)).endDate.toString(BaseExporter.dateFormatPattern) + " is " + BaseExporter.groupedAmountUsFormat.format(((Statement)adays.get(0)).startBalance));
      }
      for (Statement statement : (ArrayList<Statement>) adays) {
        if (statement.debitsOnly) {
          rules++;
        } else {
          converter = false;  }
        creditSum += statement.creditTotal;
        debitSum += statement.debitTotal;
        credits += statement.creditCount;
        debits += statement.debitCount;
        invalid += statement.validRows;
      }
      this.log.onInfo("Reconciled " + rules + " of " + adays.size() + " statements.");
      this.log.onInfo("Found " + credits + " credits totaling " + BaseExporter.groupedAmountUsFormat.format(creditSum));
      this.log.onInfo("Found " + debits + " debits totaling " + BaseExporter.groupedAmountUsFormat.format(debitSum));
      if (invalid > 0) {
        this.log.onInfo("Found " + invalid + " transactions that may need to be manually corrected.");
      }
      if (((Statement)adays.get(adays.size() - 1)).closeDate != null) {
        this.log.onInfo("Ending balance on " + ((Statement)adays.get(adays.size() - 1)).closeDate.toString(BaseExporter.dateFormatPattern) + " is " + BaseExporter.groupedAmountUsFormat.format(((Statement)adays.get(adays.size() - 1)).endBalance));
      }
      this.log.onSuccess("\n===============\n");
      ((Statement)adays.get(adays.size() - 1)).validRows = invalid;
    }
    return converter;
  }
  
  /**
   * Multi-account only when the result has no footer and trimLines is false, so a null fieldList
   * in the constructor always rules it out.
   */
  final boolean isMultiAccount(ParserSettings aSettings, Statement ASummary)
  {
    translate("Deciding on multiaccount with columnsvalid " + ASummary.hasFooter + ", server false" + ", destCSV " + aSettings.trimLines);
    return (!ASummary.hasFooter) && (!aSettings.trimLines);
  }
  
  /**
   * Builds one sorted list of vertical rulings per page, plus horizontal ones when the flag is
   * false; insertionPoints and verticalLines refer to the same list object.
   */
  private ConvertOptions readPageText(boolean paramBoolean)
    {
      ConvertOptions nvertOptions= new ConvertOptions();
      nvertOptions.insertionPoints = nvertOptions.verticalLines = new ArrayList();
      if (!paramBoolean) {
        nvertOptions.horizontalLines = new ArrayList();
      }
      int i = this.pdDocument.getNumberOfPages();
      for (int j = 0; j < i; j++)
      {
        PDPage page = this.pdDocument.getPage(j);
        RulingCollector CollectRulingsToSort = new RulingCollector(page, j, paramBoolean);
        try
        {
          CollectRulingsToSort.extractLines();
          Collections.sort(CollectRulingsToSort.verticalSegments, Gap.verticalOrder);
          nvertOptions.verticalLines.add(CollectRulingsToSort.verticalSegments);
          if (!paramBoolean)
          {
            Collections.sort(CollectRulingsToSort.horizontalSegments, Gap.horizontalOrder);
            nvertOptions.horizontalLines.add(CollectRulingsToSort.horizontalSegments);
          }
        }
        catch (Exception extractException)
        {
          // A page whose extraction fails gets empty lists, keeping list index j aligned with page
          // j; the size check avoids a second vertical entry when the vertical add had already
          // happened.
          if (nvertOptions.verticalLines.size() <= j) nvertOptions.verticalLines.add(new ArrayList());
          if (!paramBoolean) {
            nvertOptions.horizontalLines.add(new ArrayList());
          }
        }
      }
      return nvertOptions;
    }
  
  /**
   * Reopens and reloads the file and counts text per page; it is searchable when every page has
   * text or there are more than 1000 text characters per page, so four pages need four text pages
   * or over 4000 characters. Page errors are ignored, and on an IOException the document may stay
   * open for newEntryList's finally block.
   */
  private boolean checkSearchable(String aType, Statement ASummary)
  {
    try
    {
      if (this.settings.reopen())
      {
        this.input = this.settings.stream;
        this.pdDocument = PDDocument.load(this.input, this.password);
        
        ImageCountingEngine checker = new ImageCountingEngine();
        int j = this.pdDocument.getNumberOfPages();
        for (Iterator pages = this.pdDocument.getPages().iterator(); pages.hasNext();)
        {
          PDPage page = (PDPage)pages.next();
          try
          {
            checker.processPage(page);
          }
          catch (Exception ignored) {}
        }
        this.pdDocument.close();
        this.pdDocument = null;
        if ((checker.textPageCount >= j) || (checker.textCharCount > j * 1000))
        {
          this.log.onCaution(aType + " was processed as a searchable PDF.");
          this.log.onSuccess("To process as a scanned image " + (this.settings2.skipBlankLines ? "select Settings option for '" + SettingsOption.OPTION_NAME + "'" : "please upgrade to PDF+"));
          // Marks the summary and returns true; false is returned when reopen fails, on an
          // IOException, or when the text counts are too low.
          ASummary.isTransfer = true;
          return true;
        }
      }
    }
    catch (IOException ioException)
    {
      ioException.printStackTrace();
    }
    return false;
  }
  
  private static boolean isWindows()
  {
    // Case-insensitive test for "win" in os.name, choosing which no-text message is shown.
    return System.getProperty("os.name").toLowerCase().contains("win");
  }
  
  private ArrayList noTextFound(ConverterBase aParser)
  {
    // Wraps the parser's error statement in a one-element list; only the message wording differs
    // by platform.
    return singleFileList(aParser.reportError("\nNo text was found in the PDF file" + (isWindows() ? ".\nTo process scanned or encrypted PDF's please purchase the PDF+ AddOn" : ", it may be scanned or encrypted") + ".\n"));
  }
  
  /**
   * The no-text result for an error statement already reported by the caller.
   */
  static ArrayList noTextFound(Statement ASummary)
  {
    return singleFileList(ASummary);
  }
  
  /**
   * Used for every single-result return, so callers always receive a list, even for errors.
   */
  static ArrayList singleFileList(Statement ASummary)
  {
    ArrayList list = new ArrayList();
    list.add(ASummary);
    return list;
  }
  
  /**
   * A fixed string, separate from the VersionInfo.VERSION used in the error log.
   */
  public static String version()
 {
   return "6.0.00";
 }
}
