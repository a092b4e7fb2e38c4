package com.cybemex.qxf2xxx;

import com.dalmezo.convert.BaseExporter;
import com.dalmezo.convert.QXFReader;
import com.dalmezo.convert.QifWriter;
import com.dalmezo.convert.CsvExporter;
import com.dalmezo.convert.crypto.CryptoStreams;
import com.dalmezo.convert.swing.ConvertWindow;
import com.dalmezo.convert.swing.ConversionWorker;
import com.dalmezo.convert.swing.OutputFileCreator;
import com.dalmezo.convert.swing.LogPane;
import com.dalmezo.convert.swing.ProgressPanel;
import com.dalmezo.convert.swing.ConversionResultHandler;
import com.dalmezo.convert.swing.TextAreaStream;
import com.dalmezo.convert.util.OutputTarget;
import com.dalmezo.convert.util.StatementSource;

import java.awt.Container;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

import javax.crypto.CipherInputStream;
import javax.swing.JTextArea;

/**
 * Perform text conversion, including creation of output file
 * <p><b>Usage</b>
 * <p>This class is instantiated for each input file.
 * <p>Constructor passes most of the parameters that don't change once set.
 *
 * @see com.dalmezo.convert.QXFReader
 * @see com.dalmezo.convert.QTWriter
 *
 *
 */
public final class FileConversion {

  private LogPane log;
  private Container parent;
  private String accountName; // variable for generated title
  private String format;

	/**
	 * Call the worker methods to do the conversion
	 *
	 * @param accountDefault   string to use for generated title
	 * @param parent  parent frame for resolve dialogs
	 * @param format  string identifying the output format
	 * @param log LogPane for log and status messages
	 */
  public FileConversion(String accountDefault, Container parent, String format, LogPane log) {
    Pattern.compile("\\b(to|a)\\b");
    // The caller passes the frame title; it is used as the account name by both the reader and the
    // writers.
    this.accountName = accountDefault;
    this.log = log;
    this.parent = parent;
    // Stored lowercase; writeOutput and the csv check still compare ignoring case.
    this.format = format.toLowerCase();
  }

  /**
   * Wrapper for file open, returning string result
   * @param filePath String containing input filename
   * @param writeUsDate setting of US/European dates
   * @param doQIFaccountname setting of adding !Account
   * @param switchSign setting of switched signs
   * @return String containing absolute output filename or null if error
   */
  public final String convertPath(String filePath, boolean writeUsDate, boolean doQIFaccountname, boolean switchSign) {
    File file = new File(filePath);
    // Only existence is checked. A missing input is logged and gives null, so a command-line run
    // logs to "ERROR".
    if (file.exists()) {
    	return convertFile(file, true, writeUsDate, doQIFaccountname, switchSign);
    }
    log.onWarning("Input file " + filePath + " not found\n");
    return null;
  }

  /**
   * Handle the conversion, using the specified parser and writing the results to the output file
   * @param inFile File to convert
   * @param doLogging flag passed on to the output file
   * @param writeUsDates setting of US/European dates
   * @param doQIFaccountname setting of adding !Account
   * @param switchSign setting of switched signs
   * @return String containing absolute output filename or null if error
   */
  public final String convertFile(File inFile, boolean doLogging,
      boolean writeUsDates, boolean doQIFaccountname, boolean switchSign) {
    log.onAlert("Reading " + inFile.getPath() + "\n");

    FileInputStream fis;
    CipherInputStream cipin;
    long fileLen;
    try {
      fis = new FileInputStream(inFile);
      cipin = CryptoStreams.openDecrypted(fis);
      // A null decrypted stream means the input cannot be read in this format; null is returned
      // without output.
      if (cipin == null) {
        log.onWarning("ERROR - file could not be processed: " + inFile.getPath() + "\n");
        try { fis.close(); } catch (IOException e) { }
        return null;
      }
      // Length of the raw file on disk, passed to QTInput along with both streams.
      fileLen = inFile.length();
    } catch (FileNotFoundException e) {
      log.onWarning("ERROR - file not found: " + inFile.getPath() + "\n");
      System.out.println("FileNotFoundExeception: " + e.getMessage());
      return null;
    }

    StatementSource in = new StatementSource(fis, cipin, fileLen, inFile, log);
    // Open the output file
    OutputFileCreator output = new OutputFileCreator(in, format, parent, log, doLogging, format.equalsIgnoreCase("csv"));
    // No output stream means no output file was opened, so nothing is converted.
    if (output.stream == null) {
      return null;
    }

    ProgressPanel progress = writeOutput(in, output, writeUsDates, doQIFaccountname, switchSign, parent,  output.fileName);
    // A command-line run waits for the output before the launcher writes its log and exits.
    if (doLogging) progress.awaitResult();
    // Built from the input's directory and the output name, not read back from the output file.
    return inFile.getAbsoluteFile().getParent() + File.separator + output.fileName;
  }

  /**
   * Convert the content read from a URL, writing the output to a text area
   * @param url String containing input URL
   * @param txtArea JTextArea in which to write the output
   */
   final void convertUrl(String url, JTextArea txtArea) {
     // Errors go to standard error rather than the log pane and end the method with no output.
     CipherInputStream cipin = null;
     try {
       URL omega = new URL(url);
       cipin = CryptoStreams.openDecrypted(omega.openStream());
       if (cipin == null)
         return;
     } catch (MalformedURLException e) {
       e.printStackTrace();
       System.err.println("URL not valid");
       return;
     } catch (IOException e) {
       e.printStackTrace();
       System.err.println("Cannot open URL");
       return;
     }
     // Output is buffered into the text area. Length 0 is passed because no size is taken from the
     // URL.
     BufferedOutputStream os = new BufferedOutputStream(new TextAreaStream(txtArea));
     StatementSource in = new StatementSource(cipin, 0L, log);
     OutputTarget tgt = new OutputTarget(os, format);
     // US dates and the account-name option are fixed on here, and "Host" is used as the output
     // name.
     writeOutput(in, tgt, true, true, false, parent, "Host").awaitResult();
   }

    /**
     * Common method for writing the conversion to its destination:
     * <br>& constructing a writer (QuickenWriter or QifWriter)
     * <br>& constructing a reader for the input
     * <br>& starting the conversion with progress display
     * @param in input stream
     * @param tgt output target, opened, but nothing written or closed
     * @param writeUsDates setting of US/European dates
     * @param doQIFaccountname setting of adding !Account
     * @param switchSign setting of switched signs
     * @param parent parent frame for resolve dialogs
     * @param outName String with output filename
     */
    private ProgressPanel writeOutput(final StatementSource in, final OutputTarget tgt,
        boolean writeUsDates, boolean doQIFaccountname, boolean switchSign, Container parent, String outName) {
    	log.onWarning("Writing dates in " + ConvertWindow.dateFormatName(writeUsDates) + ".\n");
      BaseExporter qw;
      // Only "qif" selects QifWriter; every other format, csv included, uses QuickenWriter.
      if (format.equalsIgnoreCase("QIF"))
      	qw = new QifWriter(accountName, tgt.stream, writeUsDates, doQIFaccountname,
      			false, null, "", outName, false, false);
      else
      	qw = new CsvExporter(accountName, tgt.stream, writeUsDates, outName, true, false, false);
      QXFReader qxf = new QXFReader(in, accountName, switchSign);
      ConversionWorker convertWkr = new ConversionWorker(qxf);
      // The ProgressPanel starts the conversion with progress display; it is returned so a batch run can wait.
      return new ProgressPanel(parent, convertWkr, qw, log, new ConversionResultHandler(convertWkr,
          log, in, accountName, tgt, true, this.parent));
    }

}
