/*
 * Converts a PDF statement in two passes. First, readDates runs PdfStatementReader to turn the PDF
 * into intermediate CSV bytes. Second, writeTransactions parses those bytes with
 * CsvStatementParser and writes them out as CSV or through OfxWriter in the chosen format.
 * Interactive use goes through convertFile, which builds a ConversionJob and hands this object to
 * the worker as the RecordListener; its onRecordsLoaded may show the column preview dialog before
 * the second pass. Batch use goes through convertPath or convertUrl and then processStatement,
 * which waits for each pass. The job and format fields are shared across these paths, and
 * onRecordsLoaded can switch format to csv for the rest of this instance's life.
 */
package com.cybemex.pdf2ofx;

import com.dalmezo.convert.BaseExporter;
import com.dalmezo.convert.ConvertUtils;
import com.dalmezo.convert.CsvExporter;
import com.dalmezo.convert.CsvStatementParser;
import com.dalmezo.convert.OfxWriter;
import com.dalmezo.convert.PdfStatementReader;
import com.dalmezo.convert.dates.ParserSettings;
import com.dalmezo.convert.swing.LogPane;
import com.dalmezo.convert.swing.ColumnPreviewDialog;
import com.dalmezo.convert.swing.ConversionJob;
import com.dalmezo.convert.swing.ConversionWorker;
import com.dalmezo.convert.swing.ConvertWindow;
import com.dalmezo.convert.swing.CsvConversionWorker;
import com.dalmezo.convert.dialog.PreviewConversionTask;
import com.dalmezo.convert.swing.OutputFileCreator;
import com.dalmezo.convert.swing.ProgressPanel;
import com.dalmezo.convert.swing.TextAreaStream;
import com.dalmezo.convert.currency.AccountSettings;
import com.dalmezo.convert.currency.DescriptionCleaner;
import com.dalmezo.convert.util.OutputTarget;
import com.dalmezo.convert.util.RecordListener;
import com.dalmezo.convert.util.Statement;
import com.dalmezo.convert.util.StatementSource;
import com.dalmezo.util.swing.BoundsFrame;
import com.dalmezo.util.PreferenceStore;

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

public final class StatementConverter implements RecordListener {
	
	/**
	 * Worker of the latest second pass; each writeTransactions call replaces it.
	 */
	private ConversionWorker pipeline;
	private String appName;
	private String format, title, productName;
	/**
	 * Set by convertFile and read by onRecordsLoaded and writeTransactions; on a fresh instance
	 * used only through convertPath or convertUrl it stays null.
	 */
	private ConversionJob job;
	private Container parent;
	private LogPane options;
	private PreferenceStore settings;					
	
	public StatementConverter(String title, Container parent, String format, String productName, String appName, PreferenceStore settings, LogPane options) {		
		this.title = title;
		this.options = options;
		this.parent = parent;		
		this.settings = settings;
		this.productName = productName;
		this.appName = appName;
		// format is lowercased once here, and the later equals("csv") checks rely on that.
		this.format = format.toLowerCase();
	}
	
	// return ofx, csv or null
	public File convertFile(boolean ask, BoundsFrame diag, ConvertWindow frame, File s, boolean trialMode, Statement stmt) {
		// Each call replaces job, so a rerun started from onRecordsLoaded begins from freshly read
		// settings.
		job = new ConversionJob(frame.getReaderOptions(), ask, diag, frame, productName, appName, s, settings, false);
		// csv output uses a blank csv AccountSettings instead of the window's account panel.
		job.progress = format.equals("csv") ? new AccountSettings("csv") : frame.getAccountSettings();
		job.data.accountType = job.progress.getAccountType();
		
		// The stored switchsign, csvstruct, Template and decomposesplits values go into job.ready,
		// job.enabled, job.message and job.dirty; the current account and parser settings are then
		// saved back to the store.
		if (settings != null) {
			job.ready = settings.getBoolean("switchsign", false);						
			job.enabled = settings.getBoolean("csvstruct", false);			
			job.message = settings.getString("Template", "");			
			job.dirty = settings.getBoolean("decomposesplits", false);
			job.progress.saveSettings(settings);
			job.data.saveTo(settings);
		}			
		
		if (stmt != null) {
			// carry over settings from an earlier statement
			job.data.ocrOptions = stmt.converter;
			job.data.pages = stmt.pendingTransactions;
			job.data.includeList = stmt.mappedRows;
		}
				
		// confirm the output format unless previewing
		if (!ask && !OutputFileCreator.validateFid(parent, format, job.progress.getInstitutionId())) {
			return null;				
		}
				
		StatementSource source = new StatementSource(s, options);
		// A missing or unreadable input leaves the stream null, and nothing is created.
		if (source.stream == null) return null;
		
		job.format = new OutputFileCreator(source, format, parent, options, false, false);
		// If the output cannot be opened, the input is closed before returning null.
		if (job.format.stream == null) {
			source.close();
			return null;			
		}
		
		// The first pass writes its CSV rows and its log into these buffers, and onRecordsLoaded
		// reads them back.
		job.stdBuffer = new ByteArrayOutputStream();
		job.logBuffer = new ByteArrayOutputStream();
				
		ArrayList result1;
		// finish is false, so readDates returns null and passes this object to its
		// CsvConversionWorker as the listener; the file returned below is the output chosen before
		// any rows are written here.
		if ((result1 = readDates(source, job.stdBuffer, job.logBuffer, job.data, frame.getPassword(), job.message, parent, false)) != null) {
			onRecordsLoaded(result1);
		}
		
		return job.format.file;			
	}
	
	@Override
	public void onRecordsLoaded(List records) {		
		// buffer holds the first-pass CSV; the preview dialog may replace it with its edited bytes
		// before the second pass.
		byte[] buffer = job.stdBuffer.toByteArray(), logBuffer = job.logBuffer == null ? null : job.logBuffer.toByteArray();		
		Statement stmtFirst;
		// records must hold at least one element; a first statement with no transactions closes
		// the output stream and stops.
		if ((stmtFirst = (Statement) records.get(0)).transactionCount <= 0) {
			try {
				job.format.stream.close();
			} catch (IOException ex) {
				
			}
			return;
		}
		
		boolean previewMode = false;				
		double startBalance = stmtFirst.startBalance;		
		
		// With splitPages off and an unusable first statement, the dialog is skipped and the
		// buffer is written directly with previewMode false.
		if (!job.data.splitPages && !stmtFirst.isUsable()) {
		} else {
			// The last record goes to warnBeforePreview and to the dialog; with a single record it
			// is the same object as stmtFirst.
			Statement stmtPending = (Statement) records.get(records.size() - 1);
			job.warnBeforePreview(stmtPending, options);
			job.progress.setHasMemo(stmtFirst.hasMemo);
			
			previewMode = true;
			ColumnPreviewDialog dialog = new ColumnPreviewDialog(job.accountName, job.fileLabel, 
					format, job.outputFile, job.log, job.settings, new ByteArrayInputStream(buffer), 
					logBuffer, job.message, job.progress, true, job.dirty, format, job.handler.getFlags(), stmtPending);
			dialog.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
			dialog.setModal(true);
			
			String choice;
			// A null choice means the dialog was closed without a choice, so the opened output
			// file is closed and deleted.
			if ((choice = (String) dialog.showDialog()) == null) {
				try {
					job.format.stream.close();
					job.format.file.delete();
				} catch (IOException ex) {
					
				}
				return;
			}
			buffer = dialog.getPreviewBytes();
			job.message = dialog.getMappingSummary();
							
			// A choice starting with "save" discards the preview target and switches to
			// dialog.settingsState.
			if (choice.toLowerCase().startsWith("save")) {
				// replace the preview output with the saved target
				try {
					job.format.stream.close();
					job.format.file.delete();
				} catch (IOException ex) {
					
				}
				job.format = dialog.settingsState;
					
				// Without csvstruct the edited bytes are written as they are. For a template
				// "seq,Date,Amount" the header line becomes "Date,Amount", followed by the buffer;
				// a template with no comma is used whole as the header.
				if (!job.enabled) {
					try {
						if (job.message != null) {
							// header line: the template without its first field
							String noSeq = job.message.substring(job.message.indexOf(",") + 1).trim();
							noSeq += "\n";
							byte[] header = noSeq.getBytes();
							job.format.stream.write(header, 0, header.length);
						}
						job.format.stream.write(buffer, 0, buffer.length);
						job.format.stream.close();
					} catch (IOException ex) {
						ex.printStackTrace();
						try {
							job.format.stream.close();
						} catch (IOException e) {
						}
						options.onCaution("Could not finish writing " + job.format.suffix + " file.\nThe file may be incomplete.");
					}					
					return;		// end of csv conversion
				} else {
					// With csvstruct the save goes through writeTransactions as CSV, and format
					// stays csv for any later call on this converter.
					format = "csv";
				}
			} else if (choice.contains(ColumnPreviewDialog.RESUME_ALL)) {				
				if (settings != null) {
					settings.putString("Template", job.message);
				}
				try {
					job.format.stream.close();
				} catch (IOException ex) {
					
				}
				convertFile(false, job.log, job.handler, job.outputFile, false, (Statement) records.get(0));
				return;
			}
			
			if (job.settings != null) {
				job.settings.putString("Template", job.message);
			}
			
			// The dialog's account info replaces the job's and is saved; sign switching is turned
			// off for the second pass, and the dialog's starting balance replaces the statement's.
			job.progress = dialog.getFileInfo();
			job.progress.saveSettings(job.settings);
			job.ready = false;			
			startBalance = dialog.getStartingBalance();
			
			// With splitPages, the institution id from the dialog is checked again, and a rejected
			// id stops before any writing.
			if (job.data.splitPages && !OutputFileCreator.validateFid(parent, format, job.progress.getInstitutionId())) return;
		}
		
		// The second pass reads the possibly edited buffer from memory; previewMode is true only
		// when the dialog was shown.
		StatementSource source = new StatementSource(buffer, job.outputFile, options);
		writeTransactions(source, job.format, job.format.getBaseName(), job.data.readUsDates, 
				job.ready, job.progress, job.message, parent, job.dirty, previewMode, startBalance, stmtFirst.hasSecurity);
		
		job.handler.setFiles(job.outputFile, job.format.file);
	} 
	
	// converts a statement read from a URL, writing the output to the text area
	public void convertUrl(String ref, JTextArea log, AccountSettings options) {
		// A malformed or unreachable URL prints to standard error and returns without any output.
		URL url; InputStream stream;
		try {url = new URL(ref); stream = url.openStream();
		} catch (MalformedURLException e) {
			e.printStackTrace(); System.err.println("URL not valid"); return;
		} catch (IOException e) {
			e.printStackTrace(); 
			System.err.println("Cannot open URL"); return;
		}
		
		OutputStream textAreaWriter = new TextAreaStream(log);
		// Length 0 and no file make this a single-use source that reopen cannot restart.
		StatementSource source = new StatementSource(stream, 0, this.options);						
					
		ParserSettings settings = new ParserSettings();		
		// Fixed defaults apply here: account name Credit Card, empty document type, no sign
		// switch, no template and a null parent for the second pass.
		processStatement(source, textAreaWriter, "Credit Card", settings, "", false, options, null, null);

		try {
			textAreaWriter.flush();
		} catch (IOException e1) {
			System.out.println("IOException: " + e1.getMessage());
			e1.printStackTrace();			
		}
	}
	
	/**
	 * Checks run in this order: the input exists, the institution id is accepted, the input opens,
	 * the output opens. The first failure returns null, and the input is closed if it was already
	 * opened.
	 */
	public File convertPath(String source, ParserSettings settings, String docType, boolean switchSign, AccountSettings opts, String template) {
		File statementFile = new File(source);
		
		if (!statementFile.exists()) {
			options.onWarning("Input file " + source + " not found" + "\n");
			return null;
		}
	
		if (!OutputFileCreator.validateFid(parent, format, opts.getInstitutionId())) {
			return null; 
		}
		
		StatementSource stmt = new StatementSource(statementFile, options);
		if (stmt.stream == null) {
			return null;
		}
		
		OutputFileCreator result = new OutputFileCreator(stmt, format, parent, options, true, false);						
		if (result.stream == null) {
			stmt.close();
			return null;
		}
		
		// Both passes wait for their result while job is null, as it is on the fresh converter the
		// launcher builds.
		processStatement(stmt, result.stream, result.getBaseName(), settings, docType, switchSign, opts, template, parent);
		return result.file;
	}		
	
	/**
	 * Runs the first pass synchronously into buf, then the second pass from buf into stdOut. The
	 * first statement decides the outcome: with no transactions nothing is written; with a
	 * detected header or footer the transactions are written; otherwise an error asks for column
	 * setup and the thread pauses for 3000 ms. The first pass uses this.parent, while the second
	 * uses the parent argument, which is null for URLs.
	 */
	private void processStatement(StatementSource source, OutputStream stdOut, String defAcct, ParserSettings settings, String docType, boolean switchSign, 
			AccountSettings opts, String template, Container parent) {			
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		ArrayList result = readDates(source, buf, null, settings, docType, template, this.parent, true);
		Statement result1 = (Statement) result.get(0);
		
		if (result1.transactionCount <= 0) { // nothing worked
			
		} else if (result1.hasHeader || result1.hasFooter) {
			// build new source from the converted data
			byte[] canned = buf.toByteArray();
			StatementSource source1 = new StatementSource(canned, source.file, options);
			writeTransactions(source1, new OutputTarget(stdOut, this.format), defAcct, settings.readUsDates, switchSign, opts, template, parent, false, false, result1.startBalance, false);
		} else {
			options.onError("Column configuration must be reconfigured.\n" +
					"Run interactively with Preview Mode to configure columns.\n" +
					"No Transactions were created.");
			ConvertUtils.pause(3000);
		}
	}
	
	/**
	 * Turns the PDF into CSV rows on stdOut and reader messages on logStream. With finish true it
	 * waits and returns the statement list, with the first statement at index 0; with finish false
	 * it returns null and this object becomes the worker's listener.
	 */
	private ArrayList readDates(StatementSource source, OutputStream stdOut, OutputStream logStream, ParserSettings settings, 
			String docType, String template, Container parent, boolean finish) {
		options.onWarning("Reading dates in " + ConvertWindow.dateFormatName(settings.readUsDates) + ".\n");
		// first write to memory stream		
		CsvExporter exporter = new CsvExporter(title, stdOut, settings.readUsDates, "PDF", false, false, false);

		PdfStatementReader reader = new PdfStatementReader(source, title, settings, logStream, settings.readUsDates, template, docType);
		
		ConversionWorker pipeline = new ConversionWorker(reader);
		ProgressPanel runner = new ProgressPanel(parent, pipeline, exporter, options, new CsvConversionWorker(pipeline, title, source, parent, finish ? null : this, this.settings));
		if (finish) return runner.awaitResult();
		return null;
	}
	
	/**
	 * Picks CsvExporter when format is csv and OfxWriter otherwise, then parses the
	 * comma-separated source. Descriptions are cleaned only outside preview. The OfxWriter depth
	 * comes from lastbounds_depth, defaulting to 1, and is 1 when there are no settings.
	 */
	private void writeTransactions(StatementSource source, OutputTarget result, String defAcct, boolean readUsDates, 
			boolean switchSign, AccountSettings opts, String template, Container parent, boolean decomposeSplits, boolean preview, double startBalance, boolean hasSecurity) {
		BaseExporter exporter = format.equals("csv")
				? new CsvExporter(title, result.stream, true, defAcct, false, false, false)
				: new OfxWriter(title, result.stream, opts, defAcct, format, new ArrayList(), decomposeSplits, startBalance, false, false, settings == null ? 1 : settings.getInt("lastbounds_depth", 1));
		
		CsvStatementParser parser = new CsvStatementParser(source, title, ',', readUsDates, switchSign, new ArrayList(), template, (preview) ? null : new DescriptionCleaner(settings));
		options.setBusy(true);
		pipeline = new ConversionWorker(parser);
		ProgressPanel runner = new ProgressPanel(parent, hasSecurity, pipeline, 
				exporter, options, new PreviewConversionTask(pipeline, source, title, result, this.parent, options, preview, settings));
		
		// Batch runs (no job) wait for the output here, before the launcher exits.
		if ((job != null && !job.previewMode)) {
			return;
		}
		// The output stream is closed only after the result arrives; on the early return above it
		// is not closed here.
		runner.awaitResult();
		try {
			result.stream.close();				
		} catch (IOException ex) {
			
		}
	}
			
}
