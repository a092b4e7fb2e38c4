package com.cybemex.csv2ofx;

import com.dalmezo.convert.OfxWriter;
import com.dalmezo.convert.CsvStatementParser;
import com.dalmezo.convert.currency.AccountSettings;
import com.dalmezo.convert.currency.DescriptionCleaner;
import com.dalmezo.convert.util.OutputTarget;
import com.dalmezo.convert.util.StatementSource;
import com.dalmezo.convert.swing.ColumnPreviewDialog;
import com.dalmezo.convert.swing.ConversionResultHandler;
import com.dalmezo.convert.swing.ConversionWorker;
import com.dalmezo.convert.swing.ConvertWindow;
import com.dalmezo.convert.swing.LogPane;
import com.dalmezo.convert.swing.OutputFileCreator;
import com.dalmezo.convert.swing.ProgressPanel;
import com.dalmezo.util.PreferenceStore;
import com.dalmezo.util.swing.BoundsFrame;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import javax.swing.JFileChooser;

/**
 * Converts one CSV file into the configured output format, optionally through the column previewer
 * first.
 */
public final class FileConverter {

	// Product settings
	private String format;
	private String title;
	private String productName;
	private String productCode;

	private PreferenceStore product;
	private BoundsFrame frame;
	private ConvertWindow wizard;
	private LogPane listener;

	/**
	 * Initialize the convertion data
	 * 
	 * @param wizard
	 * @param format
	 * @param title
	 * @param productName
	 * @param product
	 * @param listener
	 */
	public FileConverter(ConvertWindow wizard, String format, String title, String productName, PreferenceStore product, LogPane listener) {
		// Note the mapping: productName holds the title argument and productCode holds the
		// productName argument. The title field comes from the frame, not from the argument.
		this.wizard = wizard;
		this.frame = wizard.getFrame();
		this.title = frame.getTitle();
		this.listener = listener;
		this.product = product;
		this.productName = title;
		this.productCode = productName;
		this.format = format.toLowerCase();
	}

	/**
	 * Prompt the user to open the selected file
	 * 
	 * @param e
	 * @param fileChooser
	 * @param history
	 * @param quickConvert
	 */
	public final void convertSelectedFile(ActionEvent e, JFileChooser fileChooser, ArrayList history, boolean quickConvert) {
		int intOption = fileChooser.showOpenDialog(frame);
		// A result of 2 also proceeds and forces the preview path, whatever the action command
		// says.
		if (intOption == JFileChooser.APPROVE_OPTION || intOption == 2) { // APPROVE_OPTION==0, CANCEL_OPTION==1, ERROR_OPTION==-1
			File file = fileChooser.getSelectedFile();
			convertFile(e.getActionCommand().startsWith("Preview") || intOption == 2, 
				file, history, quickConvert, false);
		}
	}

	/**
	 * Converts the selected file, optionally after showing the column previewer.
	 * 
	 * @param preview
	 *            shows the input file column previewer
	 * @param file
	 *            currently selected file
	 * @param history
	 *            arraylist containing previously added selected files
	 * @param unzip
	 *            unused
	 * @param wait
	 *            wait for the result before continuing
	 * 
	 * @return the converted file, or null
	 */
	private File convertFile(boolean preview, File file, ArrayList history, boolean unzip, boolean wait) {
		// A null template means no saved column mapping.
		String configNo = null; // 0
		AccountSettings origAcctSummary = this.wizard.getAccountSettings();
		boolean readusdates = true;
		boolean switchsign = false;
		boolean decomposesplits = false;
		char terminators[] = new char[] { 44 }; // ,
		// Read the global product settings. If saved, use them instead of defaults
		if (this.product != null) {
			// Store the on-screen account settings first, so the saved values match what the user
			// sees.
			this.wizard.getAccountSettings().saveSettings(this.product);
			readusdates = this.product.getBoolean("readusdates", true);
			switchsign = this.product.getBoolean("switchsign", false);
			configNo = this.product.getString("Template", null);
			terminators = this.product.getString("CSVterminator", ",").toCharArray();
			decomposesplits = this.product.getBoolean("decomposesplits", false);
		}
		File outfile = null;

		if (preview) {
			FileInputStream in;
			try {
				in = new FileInputStream(file);
			} catch (FileNotFoundException ex) {
				// An unreadable file returns null without recording a conversion.
				return null;
			}

			if (product != null) {
				configNo = product.getString("Template", null);
				decomposesplits = product.getBoolean("decomposesplits", false);
			}
			ColumnPreviewDialog dialog = new ColumnPreviewDialog(
				productName,
				productCode,
				format,
				file,
				frame,
				product,
				in,
				null,
				configNo,
				origAcctSummary,
				false,
				decomposesplits,
				format,
				wizard.getFlags(),
				null
			);
			// A null result means the previewer was cancelled, so nothing is converted or
			// recorded.
			if (dialog.getResult() == null) {
				return null;
			}
			byte[] inputcsv = dialog.getPreviewBytes();
			StatementSource converted = new StatementSource(inputcsv, file, listener);
			// The mapping chosen in the preview replaces the saved template and is stored for the
			// next run.
			configNo = dialog.getMappingSummary();
			double startingBal = dialog.getStartingBalance();
			AccountSettings acctSummary = dialog.getFileInfo();
			if (product != null) {
				product.putString("Template", configNo);
				product.putBoolean("switchsign", switchsign);
				acctSummary.saveSettings(product);
			}

			// An invalid FID stops here, before any output file is created.
			if (!isValidFid(acctSummary)) {
				return null;
			}

			OutputFileCreator fileCreator = new OutputFileCreator(converted, format, frame, listener, false, false);
			// In the preview path the sign is never switched and the previewer's starting balance
			// is used.
			runConversion(
				converted,
				fileCreator,
				fileCreator.fileName,
				terminators[0],
				readusdates,
				false,
				decomposesplits,
				acctSummary,
				history,
				configNo,
				frame,
				startingBal,
				wait,
				true
			);
			// The preview path records the conversion too, so Import is enabled after it.
			wizard.setFiles(file, fileCreator.file);
			return fileCreator.file;
		} else {
			// The account settings are read again from the wizard. Each failure leaves outfile
			// null, and that null is still recorded below.
			if (!isValidFid(origAcctSummary=wizard.getAccountSettings())) {
				outfile =  null;
			} else {
				StatementSource converted = new StatementSource(file, listener);
				if (converted.stream == null) {
					outfile = null;
				} else {
					OutputFileCreator fileCreator = new OutputFileCreator(converted, format, frame, listener, false, false);
					if (fileCreator.stream == null) { // File couldn't be written to
						outfile = null;
					} else {
						// No starting balance is given, and askFileNames is false, so descriptions
						// are cleaned.
						runConversion(converted, fileCreator, fileCreator.fileName, terminators[0], readusdates, switchsign, decomposesplits, origAcctSummary, history, configNo, frame, 0, wait, false);
						outfile = fileCreator.file;
					}
				}
			}
		}
		wizard.setFiles(file, outfile);
		return outfile;
	}

	private boolean isValidFid(AccountSettings acctSummary) {
		return OutputFileCreator.validateFid(frame, format, acctSummary.getInstitutionId());
	}

	/**
	 * Tell the converter to perform the file conversion
	 * 
	 * @param infile
	 * @param fileCreator
	 * @param outFilename
	 * @param terminator
	 * @param readusdates
	 * @param decomposesplits
	 * @param acctSummary
	 * @param batches
	 * @param configNo
	 * @param frame
	 * @param startingBal
	 * @param wait
	 */
	private void runConversion(
		StatementSource infile,
		OutputTarget fileCreator,
		String outFilename,
		char terminator,
		boolean readusdates,
		boolean switchsign,
		boolean decomposesplits,
		AccountSettings acctSummary,
		ArrayList batches,
		String configNo,
		Container frame,
		double startingBal,
		boolean wait,
		boolean askFileNames
	) {
		// Dates are only logged when a container is given.
		if (frame != null) {
			listener.onWarning("Reading dates in "+ConvertWindow.dateFormatName(readusdates)+".\n");
		}

		// When product is null or lastbounds_depth is unset, 1 is used.
		OfxWriter ofxWriter = new OfxWriter(
			title,
			fileCreator.stream,
			acctSummary,
			outFilename,
			format,
			batches,
			decomposesplits,
			startingBal, // Starting balance
			false,
			false,
			product != null ? product.getInt("lastbounds_depth", 1) : 1
		);

		// Only the first character of the saved terminator is used.
		CsvStatementParser converter = new CsvStatementParser(
			infile,
			title,
			terminator,
			readusdates,
			switchsign,
			batches,
			configNo,
			askFileNames?null : new DescriptionCleaner(product)
		);

		ConversionWorker swingWorker = new ConversionWorker(converter);

		ProgressPanel progressDialog = new ProgressPanel(
			frame,
			swingWorker,
			ofxWriter,
			listener,
			new ConversionResultHandler(
				swingWorker,
				listener,
				infile,
				title,
				fileCreator,
				false,
				this.frame,
				product
			)
		);

		// Only blocks when wait is true. Otherwise this returns while the worker may still be
		// running.
		if (wait) progressDialog.awaitResult();
	}

}
