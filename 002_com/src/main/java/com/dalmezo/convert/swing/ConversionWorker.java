/*
 * Finishes a conversion run: closes the progress source, reads the job's result list, reports the
 * saved file and the statement's message to the result panel, and then shows a trial-mode notice
 * built as HTML. onComplete drives the sequence and passes the Statement at index 0 of the results
 * to showTrialNotice, which reads the window title to choose the edition wording.
 */
package com.dalmezo.convert.swing;

import java.awt.Container;
import java.awt.Font;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import com.dalmezo.convert.dates.Category;
import com.dalmezo.convert.util.CompletionListener;
import com.dalmezo.convert.util.FormatOptions;
import com.dalmezo.convert.util.OutputTarget;
import com.dalmezo.convert.util.Statement;
import com.dalmezo.convert.util.StatementSource;
import com.dalmezo.util.AppConstants;
import com.dalmezo.util.PreferenceStore;

public class ConversionWorker implements CompletionListener {
	StatementSource progress;
	private OutputTarget outputFile;
	private String title;
	private Container parent;
	private boolean trial;
	private ConversionJob2 job;
	ArrayList results;
	private AppSettings resultPanel;
	PreferenceStore settings;

	public ConversionWorker(StatementSource progressSource, String titleText, OutputTarget target,
			boolean trialMode, Container parentContainer, PreferenceStore settingsParam) {
		// This form has no job and no result panel, so onComplete only closes the progress source
		// and shows the notice.
		this(null, null, progressSource, titleText, target, false, parentContainer, settingsParam);
	}

	public ConversionWorker(ConversionJob2 conversionJob, AppSettings appSettings,
			StatementSource progressSource, String titleText, OutputTarget target,
			boolean trialMode, Container parentContainer, PreferenceStore settingsParam) {
		job = conversionJob;
		resultPanel = appSettings;
		progress = progressSource;
		title = titleText;
		this.outputFile = target;
		parent = parentContainer;
		trial = trialMode;
		this.settings = settingsParam;
	}

	/**
	 * Element 0 of the results is the Statement. The summary is written only when it has
	 * transactions. If get throws, results are cleared and the failure is shown.
	 */
	public void onComplete() {
		progress.close();
		if (job != null) {
			try {
				results = (ArrayList) job.get();
			} catch (InterruptedException ex) {
				ex.printStackTrace();
				results = null;
				JOptionPane.showMessageDialog(parent, "Conversion failed: " + ex, "Error", JOptionPane.ERROR_MESSAGE);
			} catch (ExecutionException ex) {
				ex.printStackTrace();
				results = null;
				JOptionPane.showMessageDialog(parent, "Conversion failed: " + ex.getCause(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		Statement statement = null;
		if (resultPanel != null && results != null) {
			// A run with no transactions leaves the panel untouched, and the path is reported only
			// when both the file and its name are set.
			if ((statement = (Statement) results.get(0)).transactionCount > 0) {
				resultPanel.setBusy(false);
				String savedPath;
				if ((savedPath = outputFile.file == null ? null : outputFile.file.getPath()) != null && outputFile.fileName != null)
					resultPanel.appendLine("Your conversion is saved as:\n     " + savedPath + "\n");
				if (statement.resultMessage != null && statement.resultMessage.length() > 0) {
					resultPanel.appendLine(statement.resultMessage + "\n");
				}
				resultPanel.finish();
			}
			if (settings != null) {
				try {
					// The stored count is read with 0 as fallback and the incremented value is
					// passed to getIntOrDefault; any exception from the store is ignored, so the
					// notice still appears.
					int depth = this.settings.getInt("lastbounds_depth", 0);
					this.settings.getIntOrDefault("lastbounds_depth", ++depth);
				} catch (Exception ex) {
				}
			}
		}

		showTrialNotice(statement);
	}

	final void showTrialNotice(Statement stats) {
		// The title needs at least two space-separated words, since the second one picks Connect
		// or Convert. E.g. CSV Convert Pro gives Pro and Convert, and the CSV trial limit because
		// the lowercased title starts with csv.
		if (title == null || parent == null)
			return;
		String prosuffix;
		String[] titleBits;
		prosuffix = ((titleBits = title.split(" ")).length > 2 && titleBits[2].equals("Pro")) ? "Pro" : "";
		String modeSuffix = (titleBits[1].toLowerCase().contains("connect")) ? "Connect" : "Convert";
		String maxPerFile = (title.toLowerCase().startsWith("csv")) ? Category.csvTrialLimit : Category.trialLimit;

		String note = "<center><b>You are running in Trial mode</b><br><br>"
				+ "You can view complete conversion results but only the first " + "<b>" + maxPerFile
				+ " transactions</b><br>" + " will be saved and imported into your "
				+ FormatOptions.describe(this.outputFile.suffix) + ".<br>";
		// An expired title replaces the whole trial paragraph, but the purchase link is still
		// added.
		if (title.contains(AppConstants.separator + AppConstants.capitalize(AppConstants.expiredTag))) {
			note = "Trial has expired.<br>";

		}

		String fullNote = note + "<br>" + "To purchase a " + titleBits[0].toLowerCase() + " " + modeSuffix + " "
				+ prosuffix + " license please visit <a href=\"" + ConvertFrame.purchaseUrl(title)
				+ "\"> www.vendor.example</a>";
		// The PDF+ hint needs transactions and either a secured statement or a job that used PDF+.
		if (stats != null && stats.transactionCount > 0
				&& (stats.hasSecurity || this.job.usedPdfPlus))
			fullNote += "<br><br>This conversion used PDF+, you likely should purchase the PDF+ option.";
		fullNote += "</center>";
		JLabel label;
		// The HTML body takes the family and weight of a default JLabel font, two points larger,
		// and the pane takes the label's background, so the message matches the dialog.
		Font font = (label = new JLabel()).getFont();
		StringBuffer js;
		js = new StringBuffer("font-family:" + font.getFamily() + ";");
		js.append("font-weight:" + (font.isBold() ? "bold" : "normal") + ";");
		js.append("font-size:" + (font.getSize() + 2) + "pt;");
		JEditorPane pane;
		(pane = new JEditorPane("text/html", "<html><body style=\"" + js + "\">" + fullNote + "</body></html>"))
				.addHyperlinkListener(new ConversionHyperlinkListener(this));
		pane.setEditable(false);
		pane.setBackground(label.getBackground());

		// editions carrying these tags do not show the trial notice
		if (!title.contains(AppConstants.wrapWithSeparator(AppConstants.exemptTag))
				&& !title.contains(AppConstants.wrapWithSeparator(AppConstants.altExemptTag)))
			JOptionPane.showMessageDialog(parent, pane, "Alert", JOptionPane.INFORMATION_MESSAGE);
	}
}
