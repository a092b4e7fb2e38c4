package com.cybemex.qxf2xxx;

import com.dalmezo.convert.swing.ConvertWindow;
import com.dalmezo.convert.swing.ResultsPanel;
import com.dalmezo.convert.account.SettingsStore;
import com.dalmezo.util.PreferenceStore;
import com.dalmezo.util.swing.BoundsFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

public final class QxfConverterApp implements ActionListener {
	private JFileChooser fileChooser;
	private BoundsFrame frame;
	private ResultsPanel logPane;
	private ConvertWindow converter;
	private File selectedFile;
	private PreferenceStore settings;
	private String format = "csv";

  private boolean writeUsDates = true;
  private boolean doQifAccountName = true;
  private boolean switchSign = false;

	/**
	 * Set up the outer part of the application
	 * then call the classes that do most of the work.
	 * @param args The arguments from the command line
	 * Usage: [file | URL]
	 */
	public QxfConverterApp(String[] args) {
		// output QIF when the QTQIF class is present
		try {
			// Format precedence: csv by default, qif when this class can be loaded, and the
			// environment variable overrides both.
			@SuppressWarnings("unchecked")
			Class qtqif = Class.forName("com.dalmezo.include.QTQIF");
			if (qtqif != null) {
				format = "qif";
			}
		} catch (ClassNotFoundException e) {
		}

		// to choose format according to environment:
		try {
			// Any exception here, such as a SecurityException, leaves the format already chosen.
			if (System.getenv("QTPRODUCTDEST") != null) {
				format = System.getenv("QTPRODUCTDEST").toLowerCase();
			}
		} catch (Exception e) {
		}

		// Gives names such as "qxf2csv", used for the preferences and the window title.
		String appName = "qxf2" + format;
		settings = SettingsStore.openSettings(appName);
		converter = new ConvertWindow(args, appName+" Convert", appName, AppVersion.version, null, "qxf",
				format, false, false, true, null, settings, this); //initialise
		logPane = converter.getResults();
		frame = converter.getFrame();
		fileChooser = converter.getFileChooser();

		// Both options default to true, and Switch signs to false, when absent or when no settings store
		// was opened.
		if (settings != null) {
			writeUsDates = settings.getBoolean("writeusdates", true);
			doQifAccountName = settings.getBoolean("doQIFaccountname", true);
			switchSign = settings.getBoolean("switchsign", false);
		}

		// Command-line mode converts one input, writes a log, then exits with status 0 whatever
		// the result. No argument or "-console" skips it.
		if (args.length > 0 && !args[0].equals("-console")) {
			String filename = null;
			FileConversion fc = new FileConversion(frame.getTitle(), frame, format, logPane.log);
			if (args[0].matches("https?://.*")) {    //imported as URL
				fc.convertUrl(args[0], logPane.resultArea);
			} else { //imported as file
				filename = fc.convertPath(args[0], writeUsDates, doQifAccountName, switchSign);
			}
			if (args.length > 1) {
				String m = "WARNING: Only one file name may be input.\n  Additional argments will be ignored.";
				logPane.log.onWarning(m);
			}
			//write log file
			converter.writeLog(new File(filename == null ? "ERROR" : filename + ".log"), true);
			System.exit(0);
		}
	}

	/**
	 * Listen for event from File menu/Convert
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		// Get filename to be converted from user
		int returnVal = fileChooser.showOpenDialog(frame);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			selectedFile = fileChooser.getSelectedFile();
			selectedFile.getParentFile();

			// make sure we get the latest options, just in case they've changed
			if (settings != null) {
				writeUsDates = settings.getBoolean("writeusdates", true);
				doQifAccountName = settings.getBoolean("doQIFaccountname", true);
				switchSign = settings.getBoolean("switchsign", false);
			}

			// Do the conversion
			FileConversion fc = new FileConversion(frame.getTitle(), frame, format, logPane.log);
			@SuppressWarnings("unused")
			String filePath = fc.convertFile(selectedFile, false, writeUsDates, doQifAccountName, switchSign);

			converter.setFiles(selectedFile, null);
		}
	}
}
