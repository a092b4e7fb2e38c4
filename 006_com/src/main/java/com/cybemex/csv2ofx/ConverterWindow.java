package com.cybemex.csv2ofx;

import com.dalmezo.convert.account.SettingsStore;
import com.dalmezo.convert.version.VersionInfo;
import com.dalmezo.convert.swing.ConvertWindow;
import com.dalmezo.convert.swing.ResultsPanel;
import com.dalmezo.util.PreferenceStore;
import com.dalmezo.util.swing.BoundsFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JFileChooser;

public final class ConverterWindow implements ActionListener {
	private boolean converting = false;
	private ConvertWindow wizard;
	private BoundsFrame frame;
	private ResultsPanel dialog;
	private PreferenceStore product;
	private JFileChooser fileChooser;
	private ArrayList history;

	// Product settings
	private String format = "ofx";
	private String title;
	private String productName;

	/**
	 * Initiate the converter
	 * 
	 * @param args
	 */
	public ConverterWindow(String args[]) {
		// Application settings
		Class cla = null;
		// QFX is chosen when the QTQFX class is on the classpath. QTQBO is only checked when QTQFX
		// is absent, so QFX wins if both are present.
		try {
			cla = Class.forName("com.dalmezo.include.QTQFX");
			if (cla != null) format = "qfx";
		} catch (ClassNotFoundException e) {
		}
		try {
			Class clb;
			if (cla == null) {
				clb = Class.forName("com.dalmezo.include.QTQBO");
				if (clb != null) format = "qbo";
			}
		} catch (ClassNotFoundException e) {
		}
		// QTPRODUCTDEST overrides both class checks. It is lower-cased so the format comparisons
		// below match.
		try {
			if (System.getenv("QTPRODUCTDEST") != null)
				format = System.getenv("QTPRODUCTDEST").toLowerCase();
		} catch (Exception e) {
		}

		// For example, format "qfx" gives product name "csv2qfx" and title "csv2qfx Convert". The
		// product name is also the key for the saved settings.
		productName = "csv2" + format;
		title = productName + " Convert";

		// Load the saved product settings
		product = SettingsStore.openSettings(productName);

		// Get the output format
		String s1 = "Destination";
		// The tab label and icon follow the format. Any format other than qfx or qbo keeps the
		// "Destination" values.
		int ic = -2146790125;
		if (format.equals("qfx")) {
			s1 = "Quicken";
			ic = -2146790093;
		} else if (format.equals("qbo")) {
			s1 = "QuickBooks";
			ic = -2146790063;
		}

		wizard = new ConvertWindow(
			args, // arguments
			title, // Title of the window frame
			productName, // product code
			ProductInfo.MAKER, // made by
			VersionInfo.VERSION, // existing version number
			"csv", // Source format
			format, // Output format
			ic, // Icon
			s1 + " Account Info", // Acct Info Tab label
			product, 
			this
		);

		dialog = wizard.getResults();
		frame = wizard.getFrame();
		fileChooser = wizard.getFileChooser();
		// If saved, read the default account information
		if (product != null) wizard.getAccountSettings().loadSettings(product);

		history = new ArrayList();
	}

	/**
	 * Process the toolbar actions and convert the selected file
	 */
	public final void actionPerformed(ActionEvent e) {
		// Each action builds a new converter, so it reads the current settings. It always gets a
		// fresh empty history list and quickConvert false.
		final FileConverter fc = new FileConverter(wizard, format, title, productName, product, dialog.log);
		
		fc.convertSelectedFile(e, wizard.getFileChooser(), new ArrayList(), false);
	}

}
