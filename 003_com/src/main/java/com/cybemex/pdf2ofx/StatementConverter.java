/*
 * Converts a PDF statement in two passes. readTransactions runs a PdfStatementReader through a
 * ReaderRunner and collects the extracted rows as bytes in memory. writeTransactions reads those
 * bytes back with a comma-separated CsvReader and feeds them to a TextParser for "csv" or a
 * StatementParser otherwise, which writes the output stream. For window use, convertFile builds
 * the context field and does not wait for reading; this instance is handed on as the
 * ResultHandler, and onResults then decides whether to open a PreviewDialog before writing. For
 * command-line use, convertLocalFile and convertUrl go through writeStatement, which waits for
 * reading and then writes at once.
 */
package com.cybemex.pdf2ofx;

import com.dalmezo.common.Preferences;
import com.dalmezo.common.ui.MainFrame;
import com.dalmezo.convert.PdfStatementReader;
import com.dalmezo.convert.CsvReader;
import com.dalmezo.convert.Page;
import com.dalmezo.convert.TextParser;
import com.dalmezo.convert.StatementParser;
import com.dalmezo.convert.Delay;
import com.dalmezo.convert.dialog.ConversionContext;
import com.dalmezo.convert.dialog.ConversionWorker;
import com.dalmezo.convert.dialog.ConverterSession;
import com.dalmezo.convert.dialog.CsvConversionTask;
import com.dalmezo.convert.dialog.MessageSink;
import com.dalmezo.convert.dialog.OutputPreparer;
import com.dalmezo.convert.dialog.PreviewConversionTask;
import com.dalmezo.convert.dialog.PreviewDialog;
import com.dalmezo.convert.dialog.ReaderRunner;
import com.dalmezo.convert.dialog.TextAreaStream;
import com.dalmezo.convert.util.AccountTypes;
import com.dalmezo.convert.util.BalanceTracker;
import com.dalmezo.convert.util.ConversionOptions;
import com.dalmezo.convert.util.FileSource;
import com.dalmezo.convert.util.OutputFile;
import com.dalmezo.convert.util.ResultHandler;
import com.dalmezo.convert.util.StatementResult;

import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.JTextArea;
import javax.swing.WindowConstants;

public final class StatementConverter implements ResultHandler {

  /**
   * Receives every info, warning and alert message shown to the user, and the busy flag.
   */
  private MessageSink messages;
  private String format, title, windowTitle, appName;
  private Container parent;
  private ConversionWorker reader;
  /**
   * Per-conversion state created by convertFile and read by onResults and writeTransactions; it
   * stays null on the command-line paths.
   */
  private ConversionContext context;
  private Preferences settings;

  public StatementConverter(String tTitle, Container tParent, String tFormat, String tWindowTitle,
      String tAppName, Preferences tSettings, MessageSink theOutlet) { 
    title = tTitle;
    messages = theOutlet;
    parent = tParent;
    settings = tSettings;
    windowTitle = tWindowTitle;
    appName = tAppName;
    // Lowercased once so that later equals("csv") checks match any case.
    format = tFormat.toLowerCase();
  }

  public File convertFile(boolean previewMode, MainFrame frame, ConverterSession session, File file, boolean noBalances) {
    context = new ConversionContext(session.getResultSink(), previewMode, frame, session,
        windowTitle, appName, file, settings, false);
    // csv output uses a fresh "csv" account list instead of the session's, and the default account
    // is taken from whichever list is chosen.
    context.accountTypes = format.equals("csv") ? new AccountTypes("csv") : session.getAccountTypes();
    context.options.defaultAccount = context.accountTypes.getDefaultAccount();
    // Saved settings replace the context defaults, and the current account types are written back
    // to the preferences before reading starts.
    if (settings != null) {
      context.switchSign = settings.getBoolean("switchsign", false);
      context.csvStruct = settings.getBoolean("csvstruct", false);
      context.template = settings.getString("Template", "");
      context.decomposeSplits = settings.getBoolean("decomposesplits", false);
      context.accountTypes.writePreferences(settings);
      context.options.update(settings);
    }
    // Preview mode skips the output confirmation here; onResults asks for it after the dialog
    // instead.
    if (previewMode || OutputPreparer.confirmOutput(parent, format, context.accountTypes.getSelected())) {
      FileSource source = new FileSource(file, messages);
      if (source.input == null)
        return null;
      context.outputPreparer = new OutputPreparer(source, format, parent, messages, false, false);
      // If no output stream could be prepared, the input source is closed and nothing is
      // converted.
      if (context.outputPreparer.stream == null) {
        source.close();
        return null;
      }
      // Reading fills mainOutput, which is either written out or shown for preview;
      // secondaryOutput is the reader's alternate outlet and reaches the dialog as secondaryBytes.
      context.mainOutput = new ByteArrayOutputStream();
      context.secondaryOutput = new ByteArrayOutputStream();
      ArrayList<StatementResult> results =
          readTransactions(source, context.mainOutput, context.secondaryOutput, context.options,
              session.getDateFormat(), context.template, parent, false);
      if (results != null)
        onResults(results);
      // Returns the output file chosen by the preparer; writing into it happens in onResults.
      return context.outputPreparer.file;
    }
    return null;
  }

  @Override
  public final void onResults(ArrayList results) {
    byte[] mainBytes = context.mainOutput.toByteArray(),
        secondaryBytes = context.secondaryOutput == null ? null : context.secondaryOutput.toByteArray();
    StatementResult result = (StatementResult) results.get(0);
    // With no transactions, the output stream is closed and nothing is written.
    if (result.transactionCount <= 0) {
      try { context.outputPreparer.stream.close(); } catch (IOException ignore) {}
      return;
    }
    boolean isPreview = false;
    double lb = result.lastBounds;
    // Preview opens either because the user asked for it or because the columns are not verified;
    // only the second case shows the alert.
    if (context.options.preview || !result.columnsVerified) {
      if (!context.options.preview) {
        StatementResult last = (StatementResult) results.get(results.size() - 1);
        // E.g. with correctionCount 3, the text gains " and 3 transactions that may need to be
        // manually corrected".
        messages.alert("Cannot create "+context.outputPreparer.formatName+" file yet.\n"
            +"Column names need to be verified or reconfigured"
            +(last.correctionCount > 0 ? " and "+last.correctionCount+" transactions that may need to be manually corrected" : "")
            +".\nLaunching Preview mode to do that.");
      }
      // Pre-selects the detected account so that the dialog opens on it.
      context.accountTypes.select(result.detectedAccount);
      PreviewDialog dialog = new PreviewDialog(context.frame, context.session, format,
          context.startOffset, context.file,
          context.preferences,
          new ByteArrayInputStream(mainBytes), secondaryBytes,
          context.template, context.accountTypes, true, context.decomposeSplits,
          format, context.options.previewLayout, result);
      dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      dialog.setModal(true);
      String response = dialog.getResponse();
      // A null response means the dialog was dismissed, so the stream is closed and nothing is
      // written.
      if (response == null) {
        try { context.outputPreparer.stream.close(); } catch (IOException ignore) {}
        return;
      }
      // The dialog's edited rows and template replace what the reader produced.
      mainBytes = dialog.getData();
      context.template = dialog.getTemplate();
      // A "save" response writes the edited rows directly through the dialog's output preparer and
      // skips the converter, unless csvStruct is set.
      if (response.toLowerCase().startsWith("save")) {
        context.outputPreparer = dialog.getOutputPreparer();
        if (!context.csvStruct) {
          try {
            if (context.template != null) {
              // The header is the template text after its first comma, e.g. "X,Date,Amount" gives
              // "Date,Amount\n"; with no comma, indexOf gives -1, so the whole trimmed template is
              // used.
              String header = context.template.substring(context.template.indexOf(",")+1).trim()+"\n";
              byte[] headerBytes = header.getBytes();
              context.outputPreparer.stream.write(headerBytes, 0, headerBytes.length);
            }
            context.outputPreparer.stream.write(mainBytes, 0, mainBytes.length);
            context.outputPreparer.stream.close();
          } catch (IOException e) {
            e.printStackTrace();
            try { context.outputPreparer.stream.close(); } catch (IOException ignore) {}
            messages.alert("Could not finish writing "+context.outputPreparer.formatName+" file.\n"
                +"The file may be incomplete.");
          }
          // The direct save ends here without calling writeTransactions or fileWritten.
          return;
        }
        // With csvStruct set, the save goes through writeTransactions with format "csv", and this
        // instance keeps that format from then on.
        format = "csv";
      }
      if (context.preferences != null)
        context.preferences.putString("Template", context.template);
      context.accountTypes = dialog.getAccountTypes();
      context.accountTypes.writePreferences(context.preferences);
      // Rows coming back from the dialog are written without sign switching.
      context.switchSign = false;
      lb = dialog.getLastBounds();
      // isPreview is passed as dateCheck, so writeTransactions builds its CsvReader without a
      // BalanceTracker.
      isPreview = true;
      // Runs the confirmation that convertFile skipped for a user-requested preview; if the user
      // declines, onResults returns without writing.
      if (context.options.preview
          && !OutputPreparer.confirmOutput(parent, format, context.accountTypes.getSelected()))
        return;
    }
    writeTransactions(new FileSource(mainBytes, context.startOffset, messages),
        context.outputPreparer, context.outputPreparer.getAccountType(), context.options.europeanFormat,
        context.switchSign, context.accountTypes, context.template, parent,
        context.decomposeSplits, isPreview, lb);
    // The result sink is told about the finished file only after writeTransactions returns.
    context.resultSink.fileWritten(context.startOffset, context.outputPreparer.file);
  }

  public File convertLocalFile(String fileName, ConversionOptions initOptions, String dateFormat,
      boolean switchSign, AccountTypes accountTypes, String template) {
    File file = new File(fileName);
    if (file.exists()) {
      // Confirms before the input is opened, so a declined output leaves the input untouched.
      if (!OutputPreparer.confirmOutput(parent, format, accountTypes.getSelected()))
        return null;
      FileSource source = new FileSource(file, messages);
      if (source.input == null)
        return null;
      OutputPreparer outputPreparer = new OutputPreparer(source, format, parent, messages, true, false);
      if (outputPreparer.stream == null) {
        source.close();
        return null;
      }
      writeStatement(source, outputPreparer.stream, outputPreparer.getAccountType(), initOptions, dateFormat, switchSign,
          accountTypes, template, parent);
      return outputPreparer.file;
    } else {
      // A missing input file is only reported, and null is returned.
      messages.info("Input file "+fileName+" not found\n");
    }
    return null;
  }

  /**
   * Writes the converted statement into the text area instead of a file, using the fixed "Credit
   * Card" account type, default options, no date format, no template and no parent. If the URL is
   * invalid or cannot be opened, the stack trace and a line go to standard error and nothing is
   * converted.
   */
  public void convertUrl(String urlStr, JTextArea theOutput, AccountTypes accountTypes) {
    URL url;
    InputStream urlStream;
    try {
      url = new URL(urlStr);
      urlStream = url.openStream();
    } catch (MalformedURLException e) { // new URL() failed
      e.printStackTrace();
      System.err.println("URL not valid");
      return;
    } catch (IOException e) { // openStream() failed
      e.printStackTrace();
      System.err.println("Cannot open URL");
      return;
    }
    OutputStream theOutlet = new TextAreaStream(theOutput);
    writeStatement(new FileSource(urlStream, 0L, messages), theOutlet, "Credit Card",
        new ConversionOptions(), "", false, accountTypes, null, null);
    try {
      // Flushes so that any bytes the stream still buffers reach the text area.
      theOutlet.flush();
    } catch (IOException e) {
      System.out.println("IOException: "+e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * Reads synchronously, then writes only when there is at least one transaction and either a
   * template matched or the columns were verified. With transactions but neither check passing, it
   * warns and pauses instead.
   */
  private void writeStatement(FileSource source, OutputStream dest, String acctType,
      ConversionOptions options, String dateFormat, boolean switchSign, AccountTypes accountTypes,
      String template, Container parent) {
    ByteArrayOutputStream transactions = new ByteArrayOutputStream();
    ArrayList<StatementResult> results = 
        readTransactions(source, transactions, null, options, dateFormat, template, this.parent, true);
    StatementResult result = results.get(0);
    if (result.transactionCount > 0) {
      if (result.templateMatched || result.columnsVerified) {
        byte[] transactionBytes = transactions.toByteArray();
        writeTransactions(new FileSource(transactionBytes, source.offset, messages),
            new OutputFile(dest, format), acctType, options.europeanFormat, switchSign,
            accountTypes, template, parent, false, false, result.lastBounds);
      } else {
        messages.warn("Column configuration must be reconfigured.\n"
            +"Run with Preview Mode to configure columns.\nNo Transactions were created.");
        Delay.pause(3000);
      }
    }
  }

  private ArrayList<StatementResult> readTransactions(FileSource source, OutputStream outlet,
      OutputStream altOutlet, ConversionOptions options,
      String dateFormat, String template, Container parent, boolean wait) {
    messages.info("Reading dates in "+ConverterSession.describeDateFormat(options.europeanFormat)+".\n");
    // This TextParser turns the reader's pages into the rows written to outlet.
    TextParser page = new TextParser(title, outlet, options.europeanFormat, "PDF", false, false, false);
    PdfStatementReader reader = new PdfStatementReader(source, title, options, altOutlet, options.europeanFormat, template, dateFormat);
    ConversionWorker worker = new ConversionWorker(reader);
    ReaderRunner runner = new ReaderRunner(parent, worker, page, messages,
        new CsvConversionTask(worker, title, source, parent, wait ? null : this, settings));
    if (wait)
      return runner.runConversion();
    return null;
  }

  private void writeTransactions(FileSource source, OutputFile file, String acctType,
      boolean inputDecimalIsComma, boolean switchSign, AccountTypes accountTypes, String template,
      Container parent, boolean decomposeSplits, boolean dateCheck, double lb) {
    // csv output re-emits the rows through a TextParser; other formats go through a
    // StatementParser whose lastbounds depth defaults to 1 when there are no settings.
    Page page = format.equals("csv")
        ? new TextParser(title, file.stream, true, acctType, false, false, false)
        : new StatementParser(title, file.stream, accountTypes, acctType, format, new ArrayList<>(), decomposeSplits, lb, false, false, settings == null ? 1 : settings.getInt("lastbounds_depth", 1));
    CsvReader reader = new CsvReader(source, title, ',', inputDecimalIsComma, switchSign,
        new ArrayList<>(), template, dateCheck ? null : new BalanceTracker(settings));
    messages.setBusy(true);
    this.reader = new ConversionWorker(reader);
    ReaderRunner runner = new ReaderRunner(parent, this.reader, page, messages,
        new PreviewConversionTask(this.reader, source, title, file, this.parent, messages, dateCheck, settings));
    // The runner is run and the output stream closed here only for a window conversion in preview
    // mode.
    if (context != null && context.previewMode) {
      runner.runConversion();
      try { file.stream.close(); } catch (IOException ignore) {}
    }
  }
}
