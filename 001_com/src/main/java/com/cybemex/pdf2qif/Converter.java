/*
 * Converts a PDF statement to QIF in two stages. A PDF reader first emits intermediate CSV into a
 * byte buffer, then a CSV parser feeds a QIF writer; each stage runs in a ConversionWorker shown
 * through a ProgressPanel. Interactive conversions go through convertSelected, which keeps its
 * state in a ConversionJob and lets the first stage finish in the background, calling back
 * onRecordsLoaded to decide whether a column preview dialog is needed before writing. Batch
 * conversions through convertPath and convertUrl leave job null, wait on each stage in
 * writeOutput, and report an error where the interactive path would open a preview.
 */
package com.cybemex.pdf2qif;

import com.dalmezo.util.PreferenceStore;
import com.dalmezo.util.swing.BoundsFrame;
import com.dalmezo.convert.CsvStatementParser;
import com.dalmezo.convert.CsvExporter;
import com.dalmezo.convert.QifWriter;
import com.dalmezo.convert.ConvertUtils;
import com.dalmezo.convert.PdfStatementReader;
import com.dalmezo.convert.swing.ConversionJob;
import com.dalmezo.convert.swing.ProgressPanel;
import com.dalmezo.convert.swing.ConvertWindow;
import com.dalmezo.convert.swing.OutputFileCreator;
import com.dalmezo.convert.swing.ColumnPreviewDialog;
import com.dalmezo.convert.swing.CsvConversionWorker;
import com.dalmezo.convert.swing.LogPane;
import com.dalmezo.convert.swing.TextAreaStream;
import com.dalmezo.convert.swing.ConversionWorker;
import com.dalmezo.convert.dialog.PreviewConversionTask;
import com.dalmezo.convert.currency.AccountSettings;
import com.dalmezo.convert.util.Statement;
import com.dalmezo.convert.util.StatementSource;
import com.dalmezo.convert.dates.ParserSettings;
import com.dalmezo.convert.util.RecordListener;
import com.dalmezo.convert.currency.DescriptionCleaner;
import com.dalmezo.convert.util.OutputTarget;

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
import java.util.List;

import javax.swing.JTextArea;

/**
 * This object is registered as the first-stage listener only for interactive runs, and that
 * registration is what makes onRecordsLoaded fire.
 */
public final class Converter implements RecordListener {

	/**
	 * title holds the first constructor argument (the frame title in the launcher) and is handed
	 * to every reader and writer. dialogTitle is the application title given to the ConversionJob.
	 */
	private String title, dialogTitle, appName;
	private LogPane reporter;
	private Container parent;
	private PreferenceStore settings;
	/**
	 * Only convertSelected sets job. It stays null for batch conversions, and writeTransactions
	 * relies on that to decide whether to wait.
	 */
	private ConversionJob job;
	/**
	 * Each writeTransactions call replaces this worker.
	 */
	private ConversionWorker pipeline;

	public Converter(String imageparent, Container parent, String title, String appName, PreferenceStore settings, LogPane reporter) {

			this.title = imageparent;
			this.reporter = reporter;
			this.parent = parent;
			this.settings = settings;
			this.dialogTitle = title;
			this.appName = appName;

	}

	/**
	 * Returns the output file created for the QIF, or null when the name check fails, the input
	 * cannot be opened or no output stream can be made. The QIF is not written yet on return: the
	 * first stage runs with this object as listener, and onRecordsLoaded does the writing later.
	 */
	public final File convertSelected(boolean preview, BoundsFrame frame, ConvertWindow session, File selected) {

		this.job = new ConversionJob(session.getReaderOptions(), preview, frame, session, this.dialogTitle, this.appName, selected, this.settings, false);
		// The option values below stay in force only when there is no preference store.
		job.progress = session.getAccountSettings();
		job.data.accountType = job.progress.getAccountType();
		job.usDates = true;
		job.ready = false;
		job.doQifAccountName = true;

		// The window's current account ID and type are saved as preferences before the other
		// options are read back, so the next run starts with them.
		if (this.settings != null) {

			if (job.progress.getAccountId() != null) {
				this.settings.putString("AccountID", job.progress.getAccountId());
			}

			if (job.progress.getAccountType() != null) {
				this.settings.putString("AccountType", job.progress.getAccountType());
			}

			job.usDates = this.settings.getBoolean("writeusdates", true);
			job.ready = this.settings.getBoolean("switchsign", false);
			job.message = this.settings.getString("Template", "");
		        job.doQifAccountName = this.settings.getBoolean("doQIFaccountname", true);

			// The reader options are persisted too, alongside the account fields.
			job.data.saveTo(settings);

		}

                // Preview skips this check here. onRecordsLoaded repeats it after the dialog, but
                // only when splitPages is set.
                if (! preview && ! OutputFileCreator.validateFid(parent, "qif", job.progress.getDisplayName())) {
                    return null;
                }

                StatementSource source;
                if ((source = new StatementSource(selected, reporter)).stream == null) {
                    return null;
                }

                job.format = new OutputFileCreator(source, "qif", parent, reporter, false, false);
                // The input is closed on this early return because nothing else will read it.
                if (job.format.stream == null) {
                    source.close();
                    return null;
                }

                // Both buffers live on the job because onRecordsLoaded reads them once the first
                // stage has finished.
                job.stdBuffer = new ByteArrayOutputStream();
                job.logBuffer = new ByteArrayOutputStream();
                // With cr2d false this call returns null straight away, and the results arrive
                // later through onRecordsLoaded.
                readDates(source, job.stdBuffer, job.logBuffer, job.data, session.getPassword(), job.usDates, job.message, parent, false);

                return job.format.file;

	}

	/**
	 * results.get(0) decides whether a preview is needed, and the last element supplies the counts
	 * in the message. When there are no transactions, the output stream is closed and no QIF is
	 * written.
	 */
	@Override
	public final void onRecordsLoaded(List results) {

		Statement parseResult = (Statement) results.get(0);
		if (parseResult.transactionCount <= 0) {
			try {
				job.format.stream.close();
			} catch (IOException e) {
			}
			return;
		}

                byte[] readerout = job.stdBuffer.toByteArray();
                byte[] readerLog = job.logBuffer == null ? null : job.logBuffer.toByteArray();
                boolean preview = false;
                // The ternary reduces to this: preview unless hasFooter is true and neither
                // validRows nor skippedRows is positive. For example, hasFooter true, validRows 0
                // and skippedRows 3 give a max of 3, so the dialog opens. A set splitPages opens
                // it regardless.
                if (job.data.splitPages || (parseResult.hasFooter && Math.max(parseResult.validRows, parseResult.skippedRows) <= 0 ? 0 : 1) != 0) {
                    Statement lastResult = (Statement) results.get(results.size() - 1);
                    int errorCount = Math.max(lastResult.validRows, lastResult.skippedRows);
                    String message;
                    // With splitPages set, the dialog opens without a caution. Otherwise the user
                    // is told why; errorCount 1 yields "1 transaction", and 2 yields "2
                    // transactions".
                    if (!job.data.splitPages) {
                        message = "Cannot create " + job.format.suffix + " file yet.\n";
                        if (!lastResult.hasFooter) {
                            message += "Column names need to be verified or reconfigured.\n";
                        }

                        if (errorCount > 0) {
                            message += (new StringBuilder()).append(errorCount).append(" transaction").append(errorCount > 1 ? "s" : "").append(" may need to be manually corrected.\n").toString();
                        }

                        message += "Launching Preview mode to do that.";
                        reporter.onCaution(message);
                    }

                    job.progress.setHasMemo(parseResult.hasMemo);
                    // The close operation value 2 is DISPOSE_ON_CLOSE. The dialog works on the
                    // buffered CSV bytes and the reader log from the first stage.
                    ColumnPreviewDialog dialog;
                    (dialog = new ColumnPreviewDialog(job.accountName, job.fileLabel, "qif", job.outputFile, job.log, job.settings, new ByteArrayInputStream(readerout), readerLog, job.message, job.progress, true, false, "qif", job.handler.getFlags(), parseResult)).setDefaultCloseOperation(2);
                    dialog.setModal(true);
                    // A non-null result means the user accepted. The edited bytes replace the
                    // reader output, and the column mapping is stored as the "Template" preference
                    // for later runs. On cancel, the partly created output file is closed and
                    // deleted.
                    if (dialog.getResult() != null) {
                        readerout = dialog.getPreviewBytes();
                        job.message = dialog.getMappingSummary(); 
                        if (job.settings != null) {
                            job.settings.putString("Template", job.message);
                        }

                        job.progress = dialog.getFileInfo();
                        job.progress.saveSettings(job.settings);
                        // job.ready carries the "switchsign" preference into writeTransactions as
                        // swapSigns, so signs are never switched after the dialog.
                        job.ready = false; 
                        if (job.data.splitPages && !OutputFileCreator.validateFid(parent, "qif", job.progress.getDisplayName())) {
                            return;
                        }

                        // Setting preview to true makes writeTransactions leave out the
                        // DescriptionCleaner, so the descriptions edited in the preview are
                        // written as they are.
                        preview = true;
                    } else {
                        try {
                            job.format.stream.close();
                            job.format.file.delete();
                        } catch (IOException e) {
                        }
                        return;
                    }
                }

                // The CSV bytes, edited or not, become the second-stage input, and the QIF goes to
                // the output stream opened in convertSelected.
                this.writeTransactions(new StatementSource(readerout, job.outputFile, reporter), job.format, job.format.getBaseName(), job.usDates, job.doQifAccountName, job.ready, job.progress, null, job.message, parent, preview, parseResult.hasSecurity);
                job.handler.setFiles(job.outputFile, job.format.file);

	}

	/**
	 * Batch conversion of a local file. It returns the output file, or null when the input is
	 * missing or either stream cannot be opened. A missing input is reported as a warning naming
	 * the path.
	 */
	public final File convertPath(String inputPath, ParserSettings readerOptions, String accountType, boolean usDates, boolean switchSign, boolean doQifAccountName, AccountSettings mapping, String qcset) {

		File input;
                if (!(input = new File(inputPath)).exists()) {
                    reporter.onWarning((new StringBuilder("Input file ")).append(inputPath).append(" not found\n").toString());
                    return null;
                }

                StatementSource source;
                if ((source = new StatementSource(input, reporter)).stream == null) {
                    return null;
                }

                OutputFileCreator checker;
                if ((checker = new OutputFileCreator(source, "qif", parent, reporter, true, true)).stream == null) {
                    source.close();
                    return null;
                }

                // Because job is null here, writeTransactions waits for the second stage and
                // closes the output stream before this returns.
                writeOutput(source, checker.stream, checker.getBaseName(), readerOptions, accountType, usDates, switchSign, doQifAccountName, mapping, null, qcset, parent);
                return checker.file;

	}

	/**
	 * Reads a statement straight from a URL and streams the QIF text into the given text area. If
	 * the URL is invalid or cannot be opened, the error goes to stderr and the method returns
	 * without output. It uses fresh default ParserSettings, an empty account type and the fixed
	 * name "Credit Card", with swapSigns on and no parent window.
	 */
	public final void convertUrl(String url, JTextArea output, AccountSettings map) {

		InputStream in = null;

		try { 
                    URL u; 
                    in = (u = new URL(url)).openStream();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    System.err.println("URL not valid");
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    System.err.println("Cannot open URL");
                    return;
                }

                // Flushing after writeOutput pushes any text still buffered in the stream into the
                // text area.
                OutputStream out = new TextAreaStream(output);
                writeOutput(new StatementSource(in, 0L, reporter), out, "Credit Card", new ParserSettings(), (String) "", true, true, false, map, null, null, null);

                try {
                    out.flush();
                } catch (IOException e) {
                    System.out.println((new StringBuilder("IOException: ")).append(e.getMessage()).toString());
                    e.printStackTrace();
                }

	}

	/**
	 * Runs the first stage synchronously (cr2d true). The second stage runs only if the first
	 * found transactions and saw a header or footer; otherwise an error asks for interactive
	 * column setup and the thread pauses 3000 ms. acType reaches writeTransactions in its
	 * depositSign position, and dateGroup is not passed on.
	 */
	private void writeOutput(StatementSource pdf, OutputStream out, String acType, ParserSettings readerOpt, String accType, boolean ddmm, boolean swapSigns, boolean ofxAcc, AccountSettings fieldMapping, ArrayList dateGroup, String qcset, Container parent) {

		ByteArrayOutputStream os = new ByteArrayOutputStream();
                ArrayList results;
                Statement parseResult;
                if ((parseResult = (Statement) (results = readDates(pdf, os, null, readerOpt, accType, ddmm, qcset, parent, true)).get(0)).transactionCount > 0) {
                    if (parseResult.hasHeader || parseResult.hasFooter) {
                        byte[] pdfOutput = os.toByteArray();
                        writeTransactions(new StatementSource(pdfOutput, pdf.file, reporter), new OutputTarget(out, "qif"), acType, ddmm, swapSigns, ofxAcc, fieldMapping, null, qcset, parent, false, false);
                    } else {
                        reporter.onError("Column configuration must be reconfigured.\nRun interactively with Preview Mode to configure columns.\nNo Transactions were created.");
                        ConvertUtils.pause(3000);
                    }
                }

	}

	// returns the parse results only when run immediately (cr2d)
	private ArrayList readDates(StatementSource pdf, OutputStream fileOutput, OutputStream logFile, ParserSettings readerOpt, String accType, boolean ddmm, String qcset, Container parent, boolean cr2d) {

                // The message names the date format from readerOpt.readUsDates, not from the ddmm
                // flag that is also handed to the reader.
                reporter.onWarning((new StringBuilder("Reading dates in ")).append(ConvertWindow.dateFormatName(readerOpt.readUsDates)).append(".\n").toString());
                CsvExporter authorName;
                ConversionWorker control2;
                // Builds the first stage: a PdfStatementReader feeds a CsvExporter that writes CSV
                // to fileOutput, and reader logging goes to logFile. When cr2d is false, this
                // object is the listener; when true, no listener is given and the caller blocks on
                // awaitResult.
                PdfStatementReader pdfDocument = new PdfStatementReader(pdf, title, readerOpt, logFile, ddmm, qcset, accType);
                authorName = new CsvExporter(title, fileOutput, ddmm, "PDF", false, false, false);
                control2 = new ConversionWorker(pdfDocument);
                ProgressPanel control = new ProgressPanel(parent, control2, authorName, reporter, new CsvConversionWorker(control2, title, pdf, parent, cr2d ? null : this, settings));
                if (cr2d) {
                    return control.awaitResult();
                }

		return null;

	}

	/**
	 * Second stage: parses the comma-separated CSV in pdf and writes QIF through a QifWriter using
	 * the account ID and type from m. When suffix is true, no DescriptionCleaner is used; trim is
	 * only passed to the ProgressPanel.
	 */
	private void writeTransactions(StatementSource pdf, OutputTarget outputWriter, String depositSign, boolean ddmm, boolean swapSigns, boolean ofxAcc, AccountSettings m, ArrayList dateGroup, String qcset, Container parent, boolean suffix, boolean trim) {

                CsvStatementParser ofxSource = new CsvStatementParser(pdf, title, ',', ddmm, ofxAcc, dateGroup, qcset, suffix ? null :new DescriptionCleaner(settings));
                QifWriter ce = new QifWriter(title, outputWriter.stream, ddmm, swapSigns, true, m.getAccountId(), m.getAccountType(), depositSign, false, false);
                reporter.setBusy(true);

                pipeline = new ConversionWorker(ofxSource);
                ProgressPanel control = new ProgressPanel(parent, trim ,pipeline, ce , reporter, new PreviewConversionTask(pipeline, pdf, title, outputWriter, parent, reporter, suffix, settings ));
                // Batch calls come from a Converter whose job is null: they wait for the pipeline
                // and close the output here before the launcher exits.
                if (this.job == null || this.job.previewMode) {
                    control.awaitResult();
                    try {
                        outputWriter.stream.close();
                    } catch (IOException e) {
                    }
                }

	}
}
