package com.cybemex.pdf2qif;

import com.dalmezo.common.Settings;
import com.dalmezo.common.ui.AppFrame;
import com.dalmezo.convert.DelimitedReader;
import com.dalmezo.convert.PdfReader;
import com.dalmezo.convert.QifWriter;
import com.dalmezo.convert.ThreadUtils;
import com.dalmezo.convert.TransactionReader;
import com.dalmezo.convert.gui.ConversionJob;
import com.dalmezo.convert.gui.ConversionPipeline;
import com.dalmezo.convert.gui.ConversionSession;
import com.dalmezo.convert.gui.FileChecker;
import com.dalmezo.convert.gui.PreviewDialog;
import com.dalmezo.convert.gui.ReadCallback;
import com.dalmezo.convert.gui.StatusReporter;
import com.dalmezo.convert.gui.TextAreaOutputStream;
import com.dalmezo.convert.gui.TransactionSource;
import com.dalmezo.convert.gui.WriteCallback;
import com.dalmezo.convert.util.FieldMapping;
import com.dalmezo.convert.util.ParseResult;
import com.dalmezo.convert.util.PdfSource;
import com.dalmezo.convert.util.ReaderOptions;
import com.dalmezo.convert.util.ResultListener;
import com.dalmezo.convert.util.SettingsLogger;
import com.dalmezo.convert.util.OutputWriter;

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

/**
 * Converts in two passes. readDates parses the PDF into an intermediate buffer, and
 * writeTransactions turns that buffer into QIF. Interactive runs write from onResults; batch runs
 * write from writeOutput.
 */
public final class Converter implements ResultListener {

	private String title, dialogTitle, appName;
	private StatusReporter reporter;
	private Container parent;
	private Settings settings;
	private ConversionJob job;
	private TransactionSource pipeline;

	/**
	 * imageparent is stored as title, which readers and writers receive; the title argument
	 * becomes dialogTitle.
	 */
	public Converter(String imageparent, Container parent, String title, String appName, Settings settings, StatusReporter reporter) {

			this.title = imageparent;
			this.reporter = reporter;
			this.parent = parent;
			this.settings = settings;
			this.dialogTitle = title;
			this.appName = appName;

	}

	/**
	 * Returns the chosen output file, or null when confirmation is declined, the PDF has no
	 * document, or no output is chosen. readDates runs with cr2d false, so nothing is written
	 * before this returns.
	 */
	public final File convertSelected(boolean preview, AppFrame frame, ConversionSession session, File selected) {

		this.job = new ConversionJob(session.getOwner(), preview, frame, session, this.dialogTitle, this.appName, selected, this.settings, false);
		job.mapping = session.getFieldMapping();
		job.readerOptions.accountType = job.mapping.getAccountType();
		job.usDates = true;
		job.switchSign = false;
		job.doQifAccountName = true;

		// Without settings the defaults above stand: US dates, no sign switch, QIF account name
		// on.
		if (this.settings != null) {

			// Only non-null mapping values are stored, so a missing one keeps the saved value.
			if (job.mapping.getAccountId() != null) {
				this.settings.putString("AccountID", job.mapping.getAccountId());
			}

			if (job.mapping.getAccountType() != null) {
				this.settings.putString("AccountType", job.mapping.getAccountType());
			}

			job.usDates = this.settings.getBoolean("writeusdates", true);
			job.switchSign = this.settings.getBoolean("switchsign", false);
			job.template = this.settings.getString("Template", "");
		        job.doQifAccountName = this.settings.getBoolean("doQIFaccountname", true);

			job.readerOptions.reload(settings);

		}

                // Preview skips confirmation here. With alwaysPreview, onResults asks after the
                // preview instead.
                if (! preview && ! FileChecker.confirm(parent, "qif", job.mapping.getAccountName())) {
                    return null;
                }

                PdfSource source;
                if ((source = new PdfSource(selected, reporter)).document == null) {
                    return null;
                }

                job.checker = new FileChecker(source, "qif", parent, reporter, false, false);
                if (job.checker.output == null) {
                    // The source is closed on this failure path.
                    source.close();
                    return null;
                }

                job.readerOutput = new ByteArrayOutputStream();
                job.readerLog = new ByteArrayOutputStream();
                readDates(source, job.readerOutput, job.readerLog, job.readerOptions, session.getDefaultAccountType(), job.usDates, job.template, parent, false);

                return job.checker.outputFile;

	}

	@Override
	public final void onResults(ArrayList results) {

		ParseResult parseResult = (ParseResult) results.get(0);
		if (parseResult.transactionCount <= 0) {
			return;
		}

                byte[] readerout = job.readerOutput.toByteArray();
                byte[] readerLog = job.readerLog == null ? null : job.readerLog.toByteArray();
                boolean preview = false;
                // Preview is forced by alwaysPreview, unverified columns or any counted error. For
                // example, columnsVerified with errorCount 0 writes directly.
                if (job.readerOptions.alwaysPreview || (parseResult.columnsVerified && parseResult.errorCount <= 0 ? 0 : 1) != 0) {
                    ParseResult lastResult = (ParseResult) results.get(results.size() - 1);
                    String message;
                    if (!job.readerOptions.alwaysPreview) {
                        message = "Cannot create " + job.checker.formatName + " file yet.\n";
                        if (!lastResult.columnsVerified) {
                            message += "Column names need to be verified or reconfigured.\n";
                        }

                        if (lastResult.errorCount > 0) {
                            // 1 gives "1 transaction may…", and 3 gives "3 transactions may…".
                            message += (new StringBuilder()).append(lastResult.errorCount).append(" transaction").append(lastResult.errorCount > 1 ? "s" : "").append(" may need to be manually corrected.\n").toString();
                        }

                        message += "Launching Preview mode to do that.";
                        reporter.showWarning(message);
                    }

                    job.mapping.setColumns(parseResult.columns);
                    PreviewDialog dialog;
                    (dialog = new PreviewDialog(job.owner, job.caption, "qif", job.sourceSize, job.inputFile, job.settings, new ByteArrayInputStream(readerout), readerLog, job.template, job.mapping, true, false, "qif", job.readerOptions.previewConfig, parseResult)).setDefaultCloseOperation(2);
                    dialog.setModal(true);
                    // With no result from the dialog, nothing is written.
                    if (dialog.getResult() != null) {
                        readerout = dialog.getOutput();
                        job.template = dialog.getTemplate(); 
                        if (job.settings != null) {
                            job.settings.putString("Template", job.template);
                        }

                        job.mapping = dialog.getMapping();
                        job.mapping.save(job.settings);
                        // Output edited in preview is written with no sign switch, whatever the
                        // settings say.
                        job.switchSign = false; 
                        if (job.readerOptions.alwaysPreview && !FileChecker.confirm(parent, "qif", job.mapping.getAccountName())) {
                            return;
                        }

                        // Passed as suffix, so writeTransactions uses no SettingsLogger for
                        // previewed output.
                        preview = true;
                    } else {
                        return;
                    }
                }

                this.writeTransactions(new PdfSource(readerout, job.sourceSize, reporter), job.checker, job.checker.getAccountType(), job.usDates, job.doQifAccountName, job.switchSign, job.mapping, null, job.template, parent, preview, parseResult.silent);
                // Recorded only after writeTransactions has been called.
                job.tracker.record(job.sourceSize);

	}

	/**
	 * Batch entry point. Returns the output file, or null when the input is missing, the PDF has
	 * no document, or no output is chosen.
	 */
	public final File convertPath(String inputPath, ReaderOptions readerOptions, String accountType, boolean usDates, boolean switchSign, boolean doQifAccountName, FieldMapping mapping, String qcset) {

		File input;
                if (!(input = new File(inputPath)).exists()) {
                    reporter.print((new StringBuilder("Input file ")).append(inputPath).append(" not found\n").toString());
                    return null;
                }

                PdfSource source;
                if ((source = new PdfSource(input, reporter)).document == null) {
                    return null;
                }

                FileChecker checker;
                if ((checker = new FileChecker(source, "qif", parent, reporter, true, true)).output == null) {
                    return null;
                }

                writeOutput(source, checker.output, checker.getAccountType(), readerOptions, accountType, usDates, switchSign, doQifAccountName, mapping, null, qcset, parent);
                return checker.outputFile;

	}

	public final void convertUrl(String url, JTextArea output, FieldMapping map) {

		InputStream in = null;

		try { 
                    URL u; 
                    in = (u = new URL(url)).openStream();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    System.err.println("URL not valid");
                } catch (IOException e) {
                    e.printStackTrace();
                    System.err.println("Cannot open URL");
                }

                OutputStream out = new TextAreaOutputStream(output);
                // Uses account type "Credit Card", default reader options and no container, and
                // writes into the text area.
                writeOutput(new PdfSource(in, 0L, reporter), out, "Credit Card", new ReaderOptions(), (String) "", true, true, false, map, null, null, null);

                try {
                    out.flush();
                } catch (IOException e) {
                    System.out.println((new StringBuilder("IOException: ")).append(e.getMessage()).toString());
                    e.printStackTrace();
                }

	}

	private void writeOutput(PdfSource pdf, OutputStream out, String acType, ReaderOptions readerOpt, String accType, boolean ddmm, boolean swapSigns, boolean ofxAcc, FieldMapping fieldMapping, ArrayList dateGroup, String qcset, Container parent) {

		ByteArrayOutputStream os = new ByteArrayOutputStream();
                ArrayList results;
                ParseResult parseResult;
                // Writes only when the first result has transactions and is complete or has
                // verified columns. Batch mode has no preview to fix columns, so otherwise it
                // reports and writes nothing.
                if ((parseResult = (ParseResult) (results = readDates(pdf, os, null, readerOpt, accType, ddmm, qcset, parent, true)).get(0)).transactionCount > 0) {
                    if (parseResult.complete || parseResult.columnsVerified) {
                        byte[] pdfOutput = os.toByteArray();
                        writeTransactions(new PdfSource(pdfOutput, pdf.size, reporter), new OutputWriter(out, "qif"), acType, ddmm, swapSigns, ofxAcc, fieldMapping, null, qcset, parent, false, false);
                    } else {
                        reporter.showError("Column configuration must be reconfigured.\nRun interactively with Preview Mode to configure columns.\nNo Transactions were created.");
                        // Pauses 3000 ms before returning.
                        ThreadUtils.sleep(3000);
                    }
                }

	}

	// returns the parse results only when run immediately (cr2d)
	private ArrayList readDates(PdfSource pdf, OutputStream fileOutput, OutputStream logFile, ReaderOptions readerOpt, String accType, boolean ddmm, String qcset, Container parent, boolean cr2d) {

                reporter.print((new StringBuilder("Reading dates in ")).append(ConversionSession.describeDateFormat(readerOpt.dateFormat)).append(".\n").toString());
                PdfReader authorName;
                TransactionSource control2;
                TransactionReader pdfDocument = new TransactionReader(pdf, title, readerOpt, logFile, ddmm, qcset, accType);
                authorName = new PdfReader(title, fileOutput, ddmm, "PDF", false, false, false);
                control2 = new TransactionSource(pdfDocument);
                ConversionPipeline control = new ConversionPipeline(parent, control2, authorName, reporter, new ReadCallback(control2, title, pdf, parent, this, settings));
                if (cr2d) {
                    return control.run();
                }

		return null;

	}

	private void writeTransactions(PdfSource pdf, OutputWriter outputWriter, String depositSign, boolean ddmm, boolean swapSigns, boolean ofxAcc, FieldMapping m, ArrayList dateGroup, String qcset, Container parent, boolean suffix, boolean trim) {

                // A null logger is passed when suffix is true, which is the case for previewed
                // output.
                DelimitedReader ofxSource = new DelimitedReader(pdf, title, ',', ddmm, ofxAcc, dateGroup, qcset, suffix ? null :new SettingsLogger(settings));
                QifWriter ce = new QifWriter(title, outputWriter.output, ddmm, swapSigns, true, m.getAccountId(), m.getAccountType(), depositSign, false, false);
                reporter.setBusy(true);

                pipeline = new TransactionSource(ofxSource);
                ConversionPipeline control = new ConversionPipeline(parent, trim ,pipeline, ce , reporter, new WriteCallback(pipeline, pdf, title, outputWriter, parent, reporter, suffix, settings ));
                // Batch calls come from a Converter whose job is null, so the pipeline is not run
                // or closed here for them.
                if (this.job != null && this.job.runDirectly) {
                    control.run();
                    try {
                        outputWriter.output.close();
                    } catch (IOException e) {
                    }
                }

	}
}
