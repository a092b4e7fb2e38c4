/*
 * Builds and drives the main window of a file converter: initialize sizes and places a BoundsFrame
 * from saved settings, prepares an InputFileChooser and a ButtonPanel with a log pane, and writes
 * numbered getting-started steps into that log. License state starts with
 * LicenseValidator.validate. It is then updated through the FrameCallbacks methods (setExpiryDate,
 * setPageLimit, applyLicenseStatus, getWindowTitle), and the validator and workers are handed this
 * object so they can call them. handleLicenseAction runs when a trial or expired title is found at
 * startup or when License is pressed. Button presses reach actionPerformed keyed by their text.
 * Settings is the shared store: startup reads bounds, folders and date options from it, and the
 * Settings command writes edited options back.
 */
package com.dalmezo.convert.swing;

import com.dalmezo.common.Installation;
import com.dalmezo.common.LocalDates;
import com.dalmezo.common.Settings;
import com.dalmezo.util.StringConstants;
import com.dalmezo.common.SystemChecks;
import com.dalmezo.util.swing.BaseDialog;
import com.dalmezo.util.swing.BoundsFrame;
import com.dalmezo.convert.core.ConversionSettings;
import com.dalmezo.convert.core.ConverterContext;
import com.dalmezo.convert.core.FormatNames;
import com.dalmezo.convert.core.FrameCallbacks;
import com.dalmezo.convert.core.LicenseTexts;
import com.dalmezo.convert.licensing.DateParser;
import com.dalmezo.convert.licensing.LicenseValidator;
import com.dalmezo.convert.core.AccountSettings;
import com.dalmezo.convert.core.SettingsGroup;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileSystemView;

import org.joda.time.LocalDate;

/**
 * Serves as the FrameCallbacks target for license code and as the ActionListener for its own
 * buttons; the constructor runs the whole setup, so the window is already visible when
 * construction returns.
 */
public class ConverterFrame implements FrameCallbacks, ActionListener {
	/**
	 * Static shared fonts, so one instance of each serves every dialog and panel that refers to
	 * them.
	 */
	public final static Font titleFont = new Font(Font.DIALOG, Font.BOLD, 30);
	public final static Font monoFont = new Font("Monospaced", Font.PLAIN, 13);
	public final static Font dialogFont = new Font(Font.DIALOG, Font.PLAIN, 14);
	public final static Font smallDialogFont = new Font(Font.DIALOG, Font.PLAIN, 12);
	public final static Font mediumDialogFont = new Font(Font.DIALOG, Font.PLAIN, 16);
	public final static Font dialogBoldFont = new Font(Font.DIALOG, Font.BOLD, 14);
	public final static Font largeBoldFont = new Font(Font.DIALOG, Font.BOLD, 18);
	public final static Font headingFont = new Font(Font.DIALOG, Font.BOLD, 14);

	/**
	 * productName starts as the raw title and is the base that getWindowTitle and the log header
	 * build on, while productTitle holds whatever the validator returns.
	 */
	BoundsFrame frame;
	String productName;


	private AccountSettings csvOptions;
	private ConversionSettings converterProfile;
	private InputFileChooser fileChooser; 
	SettingsGroup conversionOptions = new SettingsGroup();

	/**
	 * Holds 0 until setPageLimit runs, after which it is never below 1; initialize passes it to
	 * LicenseCheckWorker.
	 */
	private int pageLimit;
	/**
	 * getLicenseLabel calls length() on this, so setExpiryDate must have stored a non-null value
	 * before that method runs.
	 */
	private String expiryDate;
	private String helpPage = "";
	private String productTitle;
	private String productCode;
	private String fileType;
	private String format;
	private String logHeader;
	private String[] arguments;
	/**
	 * Element 0 is shown as the version number; element 1 is parsed as a date by getLicenseLabel
	 * and returned by getVersionDate, so the version text needs at least two space-separated
	 * parts.
	 */
	private String[] versionParts;
	private String templateName = "";
	private File inputFile; 
	private File outputFile;
	Settings settings;
	private ConverterContext flags;
	private LogPane logArea;
	private ButtonPanel actionPanel;
	private LicenseValidator registrationManager;
	private ActionListener listener;

	public ConverterFrame(String[] args, String title, String productCode, String version, String altVersion, String fileType, String format, int flags, String helpFile, Settings settings, ActionListener listener){
		// A first argument of -console discards all arguments, so initialize then builds the file
		// chooser as if no files had been given.
		this.arguments = (args.length > 0 && !args[0].equals("-console")) ? args : new String[0];

		// The alternate version wins only by text order, not numeric order: "2.1 x" beats "2.0 x",
		// but "10.0 x" sorts before "9.0 x".
		this.versionParts = (version.split(" "));
		// use the alt version if it is later.
		if (altVersion != null && altVersion.compareToIgnoreCase(version) > 0)
			this.versionParts = (altVersion.split(" "));
		this.fileType = fileType;
		this.format = format;
		this.listener = listener;
		// The raw bits are wrapped once and shared; applyLicenseStatus later ORs extra bits into
		// this same object, so later hasFlag checks see them.
		this.flags = new ConverterContext(flags);
		this.settings = settings;
		this.productTitle = title;
		this.productName = title;
		this.productCode = productCode;

		// All window, chooser, log and license setup, including showing the frame, happens here.
		initialize();
	}
	private void initialize() {
		// Flag 4096 controls both the chooser's Preview button and the extra preview steps written
		// to the log further down.
		boolean preview = flags.hasFlag(4096);
		csvOptions = new AccountSettings(format);
		// findResource resolves this name when Help or Contents is pressed.
		helpPage = productCode + ".htm"; // file name only: no path

		// Works for both version styles: "1.8.0_292" splits to ["1","8","0_292"] and gives major
		// 8, while "17.0.2" gives major 17. An older runtime only gets a warning; startup
		// continues.
		String v = System.getProperty("java.version");
		String[] a = v.split("\\.");
		String major = a[0];
		if (a.length > 1 && a[0].equals("1")) major = a[1];
		if (Installation.parseMajorVersion(major) < 7)
			JOptionPane.showMessageDialog(null, "Java version must be version 7 or later", "Error", JOptionPane.ERROR_MESSAGE);

		// Only qfx and qb formats get an import listener; a non-null value also widens the window
		// and adds the Import step to the log.
		qbListener = (!format.equalsIgnoreCase("qfx") && !format.equalsIgnoreCase("qb")) ? null : this;

		frame = new BoundsFrame(); 
		frame.setOpacity(1f);
		frame.setMinimumSize(new Dimension(630, 300));
		Rectangle bounds = new Rectangle();
		// Default bounds are centred: on a 1366x768 screen an 800x700 window gets
		// x=(1366-800)/2=283 and y=(768-700)/2=34.
		bounds.width = qbListener == null ? 800 : 920;
		bounds.height = 700;
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		if (bounds.height > screen.height) bounds.height = screen.height;
		if (bounds.width > screen.width) bounds.width = screen.width;
		bounds.x = (screen.width - bounds.width) / 2;
		bounds.y = (screen.height - bounds.height) / 2;
		// Saved bounds override the centred defaults. If a saved size is larger than the screen,
		// it is cut to the screen size and pinned to that edge, e.g. a saved height of 900 on a
		// 768 screen becomes 768 with y=0.
		if (settings != null) {
			bounds.x = settings.getInt("lastbounds_x", bounds.x);
			bounds.y = settings.getInt("lastbounds_y", bounds.y);
			bounds.width = settings.getInt("lastbounds_width", bounds.width);
			bounds.height = settings.getInt("lastbounds_height", bounds.height);
			if (bounds.height > screen.height) { bounds.height = screen.height; bounds.y = 0; }
			if (bounds.width > screen.width) { bounds.width = screen.width; bounds.x = 0; }
		}
		// When QTCAPTURE is "on" in the environment or system properties, the size is forced to
		// 800x600 whatever was saved; any failure reading these is ignored.
		try { if ("on".equals(System.getenv("QTCAPTURE")) || "on".equals(System.getProperty("QTCAPTURE"))) { bounds.width = 800; bounds.height = 600; } } catch (Exception x) { /* fail ok*/ }
		frame.setSize(new Dimension(bounds.width, bounds.height));
		frame.setLocation(bounds.x, bounds.y);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// Without command-line files, start the chooser in the last used folder
		File location = null;
		// With files on the command line no chooser is built and fileChooser stays null, which the
		// Settings command checks before touching it.
		if (this.arguments.length == 0){
			String inputFolder = "";
			if (settings != null) {
				String filePath = settings.getString("lastfile", "");
				inputFile = new File(filePath);
				inputFolder = inputFile.getParent();
				// When the last file has no parent folder, the last directory setting is used
				// instead.
				if (inputFolder == null || inputFolder.length() <= 0) {
					inputFolder = settings.getString("lastdir", "");
				}
			}

			// Folder names of one character or less are not used, so an empty string (or a bare
			// root like "/") falls through to the defaults below.
			if (inputFolder.length() > 1) {
				location = new File(inputFolder);				
			}
			// Whether the help page is found as a system resource decides the starting folder: if
			// found, the platform default directory is used, otherwise a fixed folder path.
			if (location == null){
				URL testLocation = ClassLoader.getSystemResource(productCode.toLowerCase() + ".htm");
				if (testLocation == null)
					location = new File("H:\\Dana\\Dvlp\\Java\\" + productCode + "\\testfiles");
				else 
					location = FileSystemView.getFileSystemView().getDefaultDirectory();
			}

			// tabbed chooser with preview and csv options
			if (flags.hasFlag(16384)) {
				// The extension list and the number list are paired by position, and each
				// extension keeps the same number in both variants; only ofx and qbo trade places
				// depending on the format.
				fileChooser = new InputFileChooser(location, true, "Preview", "Preview data before processing", "Convert to csv", "Save data to csv file for editing",
						format.equals("ofx") ? new String[]{"csv", "ofx", "pdf", "qif", "xls", "xlsx"} : new String[]{"csv", "pdf", "qbo", "qif", "xls", "xlsx"}, 
								format.equals("ofx") ? new Integer[]{Integer.valueOf(3), Integer.valueOf(4), Integer.valueOf(7), 
									Integer.valueOf(5), Integer.valueOf(3), Integer.valueOf(3)} 
								: new Integer[]{Integer.valueOf(3), Integer.valueOf(7), Integer.valueOf(4), 
									Integer.valueOf(5), Integer.valueOf(3), Integer.valueOf(3)});
				fileChooser.setDialogTitle("Choose Input File(s)");
				fileChooser.setMultiSelectionEnabled(true);
				// Only product codes containing "2" relabel the approve button, and the Settings
				// command updates that label under the same rule.
				if (productCode.contains("2")) fileChooser.setApproveButtonText(approveButtonText(format));
				// The default filter adds the output format itself, with "qb" mapped to the qbo
				// extension.
				ExtensionFilter filter = new ExtensionFilter(new String[]{"csv", "pdf", "qif", "xls", "xlsx", format.equals("qb") ? "qbo" : format} );
				fileChooser.setFileFilter(filter) ;
				fileChooser.addChoosableFileFilter(new ExtensionFilter("pdf"));
				fileChooser.setToolTipText("");
			} else {
				fileChooser = new InputFileChooser(location, true, preview ? "Preview" : null, preview ? "Preview data before processing" : null, null, 
						null, new String[]{fileType}, new Integer[]{Integer.valueOf(3)});
				fileChooser.setDialogTitle("Choose " + fileType + " File");
				if (productCode.contains("2")) fileChooser.setApproveButtonText(approveButtonText(format));
				ExtensionFilter filter = new ExtensionFilter(fileType);
				fileChooser.setFileFilter(filter);
			}

		}

		// Date-order options are loaded here only when their flags are set and settings exist;
		// otherwise SettingsGroup keeps its own defaults.
		if (flags.hasFlag(256) && settings != null){
			conversionOptions.readUsDates = settings.getBoolean("readusdates", true);					
		}
		if (flags.hasFlag(512) && settings != null){
			conversionOptions.writeUsDates = settings.getBoolean("writeusdates", true);										
		}


		// In preview mode the sign switch comes from the account settings when present, falling
		// back to the stored switchsign value.
		if (preview) {
			if (csvOptions != null){
				conversionOptions.switchSigns = csvOptions.isSwitchSigns();
			} else {
				if (settings != null) conversionOptions.switchSigns = settings.getBoolean("switchsign", false);
			}
		}

		registrationManager = new LicenseValidator(flags.hasFlag(1048576), this);
		// The validator was given this object, so it may already have called back into
		// setExpiryDate, setPageLimit or applyLicenseStatus before its title is returned and
		// shown.
		productTitle = registrationManager.validate(productCode);
		frame.setTitle(productTitle);

		// Trial status is decided in three steps. It starts true. It becomes false if the "ask"
		// file exists. It returns to true if a stored trial timestamp (written by
		// handleLicenseAction) is newer than that file's modification time. A title matching
		// TRIAL_PATTERN finally clears it and deletes the stored timestamp.
		boolean isTrial = true;
		File settingsFile = Installation.resolveFile("ask", false);
		if (settingsFile != null && settingsFile.exists()) isTrial = false;
		if (!isTrial && settings != null) {
			long trialDate = settings.getLong("trial", 0L);
			if (settingsFile == null || trialDate > settingsFile.lastModified())
				isTrial = true;
		}
		if (isTrial && LicenseTexts.TRIAL_PATTERN.matcher(productTitle).find()) {
			isTrial = false;
			if (settings != null) settings.remove("trial");
		}
		// The buy button text set here also acts as its command: "Buy Now" and "Renew PDF+" match
		// case labels in actionPerformed, and handleLicenseAction compares against "Buy Now".
		actionPanel = new ButtonPanel(frame.getContentPane(), 1, null, true, this, listener, qbListener, fileChooser);
		if (isTrial) {
			actionPanel.setButtonText("Buy Now");
		}
		if (productTitle.contains((StringConstants.padWithSpaces(StringConstants.ADDON_NAME) + StringConstants.EXPIRED).trim())) {
			actionPanel.setButtonText("Renew PDF+");
		}

		frame.validate();
		frame.setVisible(true);

		logArea = actionPanel.log;
		// Kept in a field so Clear Log can write the same header back after emptying the pane.
		logHeader = "\n" + productName + ", version " + versionParts[0] +  "\n\n";
		logArea.setEditable(false);
		logArea.appendHeader(logHeader);

		File configFile = Installation.resolveFile("config", false);
		// Startup cannot continue without the config file: the user sees an error and the process
		// exits with status 1.
		if (!configFile.exists()) {
			JOptionPane.showMessageDialog(frame, "Installation is corrupted.", "Fatal Error", JOptionPane.ERROR_MESSAGE);
			System.exit(1);

		}

		String pre = "";
		int section = 1;
		// The settings hint is added only when flag 152 matches; the first matching branch in
		// order 96, 16, 128, 8 picks the account wording.
		if (flags.hasFlag(152)) {
			pre = " and specify your ";
			if (flags.hasFlag(96)) {
				pre += FormatNames.describe(flags) + " account information";
			} else if (flags.hasFlag(16)) {
				pre += " account information";	
			} else if (flags.hasFlag(128)) {
				pre += "QIF account name";	
			} else if (flags.hasFlag(8)) {
				pre += FormatNames.describe(flags) + " account name";
			}
		} 

		// section is incremented after each numbered step, so the numbers stay consecutive however
		// many optional steps are included.
		logArea.appendSection("To get started:\n");	
		logArea.appendText(section++ + ". Use ");
		logArea.appendBold("Settings");
		logArea.appendLine(" to set conversion preferences" + pre + ".");

		logArea.appendText(section++ + ". ");
		logArea.appendBold("Drag and drop");
		logArea.appendText(" a file or use ");
		logArea.appendBold("Convert");
		logArea.appendLine(" to bring up the File Chooser and select a file.");

		// Gives the final step label: "Convert" for qb and, say, "Convert to ofx" for the ofx
		// format.
		String fit = format.equalsIgnoreCase("qb") ? "" : " to " + format;

		if (flags.hasFlag(4096)) {
			logArea.appendText(section++ + ". If using the File Chooser, click the ");
			logArea.appendBold("Preview");
			logArea.appendLine(" button to launch Preview mode.");
			logArea.appendLine(section++ + ". In the Preview screen, verify or change columns names using the pull-down list at the bottom of each column.");
			logArea.appendText(section++ + ". When the columns are correct in the Preview screen, click the ");
			if (flags.hasFlag(8)) {
				logArea.appendBold("Convert");	
				logArea.appendLine(" button in the Preview screen.");
			} else {
				logArea.appendBold(flags.hasFlag(8) ? "Convert" : "Create " + format);	
				logArea.appendText(" button to create your ");
				logArea.appendBold("." + format);
				logArea.appendLine(" file.");}
			logArea.appendText("    Run subsequent conversions of similar files by dragging with the ");
			// The modifier key name shown for repeat conversions follows os.name: Command on Mac
			// OS X, Ctrl elsewhere.
			logArea.appendBold(System.getProperty("os.name").contains("Mac OS X") ? "Command" : "Ctrl");
			logArea.appendText(" key, or selecting ");
		} else {
			logArea.appendText(section++ + ". When using the File Chooser, run the conversion by selecting ");
		}
		logArea.appendBold("Convert" + fit);
		logArea.appendLine(".");

		String app = format.equalsIgnoreCase("qfx") ? "Quicken or another" : "your";
		// The last step depends on format: import instructions when an import listener exists, a
		// reminder to open the output folder only when neither import nor preview mode applies.
		if (qbListener != null) {
			logArea.appendText(section + ". After conversion, use ");
			logArea.appendBold("Import");	
			if (format.equalsIgnoreCase("qb")) {
				logArea.appendText(" to connect to QuickBooks Online via our web site and import transactions\n");
			} else {
				logArea.appendLine(" to open the " + format + " file with " + app + " finance application.\n");
			}
		} else if (!flags.hasFlag(4096)) {
			logArea.appendLine(section + ". Open the converted file in the same folder as your original file.");
		}
		logArea.appendBold("For more details, please refer to the Help File.\n\n");

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		// Missing icons are skipped; icon images are set only when more than one loaded.
		for (int x = 0; x < iconFiles.length; x++){
			URL url = findResource(iconFiles[x]);
			if (url != null) iconImages.add(toolkit.createImage(url));
		}
		if (iconImages.size() > 1) frame.setIconImages(iconImages);

		// A title containing Trial for a copy not judged a trial gets the Trial suffix cut off and
		// opens the license dialog; an Expired title always opens it.
		if (productTitle.contains(StringConstants.capitalize(StringConstants.TRIAL))){
			if (!isTrial) {
				frame.setTitle(productTitle.substring(0, productTitle.indexOf(StringConstants.capitalize(StringConstants.TRIAL))));
				handleLicenseAction(new ActionEvent(this, 4, "trial"));
			}
		} else if (productTitle.contains(StringConstants.capitalize(StringConstants.EXPIRED))){
			handleLicenseAction(new ActionEvent(this, 4, "expired"));
		}
		// the license check is skipped when an unregistered copy runs under a debugger
		if (SystemChecks.isRegistered() || ManagementFactory.getRuntimeMXBean().getInputArguments().toString().indexOf("-agentlib:jdwp") <= 0)
			new LicenseCheckWorker(productCode, Installation.licenseFile, this, pageLimit).execute();

		frame.addWindowListener(new WindowCloseHandler(this));
	}		
	/**
	 * Window icon images in increasing size; findResource locates each one.
	 */
	private static String[] iconFiles = {"MT16.png", "MT32.png", "MT48.png", "MT64.png", "MT128.png", "MT256.png", "MT512.png"};
	private ArrayList iconImages = new ArrayList();
	/**
	 * Three-letter formats give "Convert to ofx"; any other length, such as "qb", gives just
	 * "Convert " with a trailing space.
	 */
	private static String approveButtonText(String format) {
		return "Convert " + (format.length() == 3 ? "to " + format : "");
	}
	/**
	 * Opens one of two license prompts and records the outcome in both the buy button text and the
	 * stored "trial" timestamp, which initialize compares on the next start.
	 */
	private void handleLicenseAction(ActionEvent ae) {
		// parameter can be trial, expired, or license command from button text
		String command = ae.getActionCommand().toLowerCase();
		boolean tried = false;
		if (command.contains("license")) {
			// tried marks a License press made after the button text has stopped reading "Buy
			// Now", and LicenseDialog receives it.
			tried = !actionPanel.buyButton.getText().equals("Buy Now");
		}
		// This path reads settings without a null check, so it requires a Settings object. A
		// cancelled prompt returns the copy to trial with a fresh timestamp.
		if (flags.hasFlag(536870912)) {
			UserDialog ud = new UserDialog(frame, settings.getString("username", ""));
			Credentials creds;
			if ((creds = ud.prompt()) != null) {
				// The license request runs in a background worker with the entered credentials,
				// and the button text is cleared at once without waiting for its result.
				new LicenseWorker(this, Installation.licenseFile, productName, "express", productCode, flags.hasFlag(1048576), creds.username, creds.account, frame).execute();
				settings.put("username", creds.username);
				actionPanel.setButtonText(null);
				if (settings != null) settings.remove("trial");
			} else {
				actionPanel.setButtonText("Buy Now");
				if (settings != null) settings.put("trial", System.currentTimeMillis());
			}
		} else {
			LicenseDialog dialog = new LicenseDialog(productCode, frame, registrationManager, tried);
			// The dialog result must be non-null. A result containing "trial" restores the buy
			// button and stamps the time, one containing "ok" clears both, and anything else
			// changes nothing.
			String result = (String)dialog.showCentered();

			if (result.contains("trial")) {
				actionPanel.setButtonText("Buy Now");
				if (settings != null) settings.put("trial", System.currentTimeMillis());
			} else if (result.contains("ok")) {
				actionPanel.setButtonText(null);
				if (settings != null) settings.remove("trial");				
			}
		}
	}
	/**
	 * Looks the name up as a system resource first, then falls back to a file URL in the folder
	 * the class was loaded from; the result may still point at a file that does not exist.
	 */
	private URL findResource(String resource) {
		URL resourceUrl = ClassLoader.getSystemResource(resource);

		if (resourceUrl == null) {

			String decodedPath = null;
			String baseDirectory = ConverterFrame.class.getProtectionDomain().getCodeSource().getLocation().getPath();
			try {
				// The code-source path is URL-encoded, so decoding turns sequences such as %20
				// back into spaces before it is used as a file path.
				decodedPath = URLDecoder.decode(baseDirectory, "UTF-8");
			} catch (Exception x) {
				x.printStackTrace();
			}
			// A /bin/ segment is removed so the lookup happens in the parent folder of a bin
			// directory.
			decodedPath = decodedPath.replace("/bin/", "/");

			// For one specific folder tree the lookup is redirected to a helpfiles folder chosen
			// by product code. qfx and qbo are read as ofx, codes containing qxf2 use a fixed
			// name, a leading "2" is dropped (e.g. "2abc" becomes "abc"), and codes containing
			// qbocon use their own folder.
			if (decodedPath.contains("H:/Dana/Dvlp/")) {
				String programDir = productCode.replace("qfx", "ofx").replace("qbo", "ofx");
				if (programDir.contains("qxf2")) {
					programDir = "qxf2xxx";
				} else if (programDir.startsWith("2")) {
					programDir = programDir.substring(1);
				}

				if (productCode.toLowerCase().contains("qbocon")) programDir = "slickconnect";
				decodedPath = decodedPath.replace("/Java/Convert", "/Java/" + programDir + "/helpfiles");
			}
			try {
				resourceUrl = new URL("file://" + decodedPath + resource);
			} catch (Exception x) {
				x.printStackTrace();
			}
		}
		return resourceUrl;
	}

	public final BoundsFrame getFrame() { return frame; }
	public final ButtonPanel getActionPanel() { return actionPanel; }

	public final AccountSettings getCsvOptions() {
		return csvOptions;
	}

	public final InputFileChooser getFileChooser() { return fileChooser; }

	/**
	 * A null input keeps the previous input file, while the output is always replaced; the panel's
	 * ready state follows whether an output exists, and Import relies on that output.
	 */
	public final void setFiles(File in, File out) {
		if (in != null) inputFile = in; 
		outputFile = out;
		actionPanel.setReady(out != null);		
	}

	public final File getInputFile() { return inputFile;  }
	/**
	 * Returns null when no input file is known, and also when the stored file has no parent.
	 */
	public final File getInputFolder() {
		if (inputFile == null) return null;
		return inputFile.getParentFile();
	}
	public static String describeDateFormat(boolean us) {
		return us ? "US date format" : "European date format";
	}
	public final ConverterContext getFlags() {
		return flags;
	}
	private int licenseStatus;	
	@Override
	public final String getWindowTitle() {
		// A negative status appends the plus-status text to productName itself, so the change
		// carries into later titles. A positive status adds the add-on label unless flag
		// 1073741824 is set.
		if (licenseStatus < 0) productName += "+ " + StringConstants.capitalize(StringConstants.PLUS_STATUS);
		return productName + (licenseStatus > 0 && !flags.hasFlag(1073741824) ? StringConstants.SPACE + StringConstants.ADDON_PREFIX + StringConstants.SPACE + StringConstants.ADDON_NAME : "");
	}
	@Override
	public final void setTitle(String title) {
		frame.setTitle(title);
	}

	@Override
	public final String appendTitle(String msg) {
		// Rebuilds the title from getWindowTitle on every call, so earlier appended messages are
		// replaced, not stacked.
		frame.setTitle(getWindowTitle() + " " + msg);
		return frame.getTitle();
	}

	@Override
	public final String getLicenseLabel() {
		// Shows Expired when the stored expiry date is before today or when the version date from
		// versionParts[1] is more than 13 months old; otherwise Trial. An empty expiry string
		// skips the first test.
		LocalDate today = new LocalDate();
		boolean expired = expiryDate.length() > 0 && DateParser.parse(expiryDate).isBefore(today);
		boolean locked = expired || LocalDates.parse(versionParts[1]).plusMonths(13).isBefore(today);
		return StringConstants.SPACE + (locked ? StringConstants.capitalize(StringConstants.EXPIRED) : StringConstants.capitalize(StringConstants.TRIAL));
	}
	@Override
	public final int applyLicenseStatus(int status) {
		this.licenseStatus = status;
		if (licenseStatus != 0) {
			if (Installation.pdfPlusPath() == null) licenseStatus = 0;
			if ((licenseStatus == 0) && !SystemChecks.isPdfPlusInstalled() && System.getProperty("os.name").contains("Windows"))
				JOptionPane.showMessageDialog(frame, "PDF+ is not installed correctly\n.  Text recognition can not be invoked.\n", "Warning", JOptionPane.ERROR_MESSAGE);
		}
		if (licenseStatus != 0) flags.bits |= 0x4400000;
		return flags.hasFlag(1073741824) ? 0 : licenseStatus;
	}
	@Override
	public final String setExpiryDate(String expiry) {
		this.expiryDate = expiry;
		return expiry == null || expiry.length() == 0 ?
				"" : DateParser.parse(expiryDate).toString("MMM d, yyyy");
	}
	@Override
	public final String setPageLimit(int pageLimit) {
		// The field is clamped to at least 1, but the label uses the argument: 50 gives a comma,
		// 50, the page unit and the prefix, while 0 or 1 gives an empty string.
		this.pageLimit = Math.max(pageLimit, 1);
		return pageLimit <= 1 ? "" : StringConstants.COMMA_SPACE + pageLimit + StringConstants.SPACE + StringConstants.PAGE_UNIT + StringConstants.SPACE + StringConstants.PREFIX;
	}
	private ActionListener qbListener;
	private boolean pendingFlag = false;

	@Override
	public void actionPerformed(ActionEvent ae) {
		String cmd = ae.getActionCommand();
		switch (cmd) {
		case "Contents":
		case "Help":
			URL url = findResource(helpPage);
			// Help opens only when the page resolves to a URL; otherwise the press is silently
			// ignored.
			if (url != null) { new HelpViewer(productName, url, iconImages); }
			break;
		case "Exit": System.exit(0); break;
		case "Buy Now":
			try {
				// The shop link is derived from the current product title by buyUrl, and browser
				// failures are only printed.
				Desktop.getDesktop().browse(URI.create(buyUrl(productTitle)));
			} catch (IOException e) {
				System.out.println(e.getMessage());
			} break;
		case "Renew PDF+":
			try {
				Desktop.getDesktop().browse(URI.create("https://www.vendor.example/shop/pdf-plus-addon/?utm_source=converter&utm_medium=licensed&utm_campaign=" + productCode.toLowerCase()));

			} catch (IOException e) {
				System.out.println(e.getMessage());
			} break;
		case "Web Site":
			try {
				Desktop.getDesktop().browse(URI.create("https://www.vendor.example/?utm_source=converter&utm_medium=licensed&utm_campaign=" + productCode.toLowerCase()));

			} catch (IOException e) {
				System.out.println(e.getMessage());
			} break;
		case "About":
			// The About dialog is centred on the frame: a 400x300 dialog over an 800x700 frame at
			// (100,50) is placed at (300,250). It is modal, so this handler waits until it closes.
			AboutDialog adg = new AboutDialog(frame, productName, versionParts[0], frame.getTitle(), productCode);
			Dimension dsize = adg.getSize();
			Dimension fsize = frame.getSize();
			Point flocn = frame.getLocation();
			adg.setLocation((fsize.width - dsize.width) / 2 + flocn.x, (fsize.height - dsize.height) / 2 + flocn.y);
			adg.setModal(true);
			adg.setVisible(true);
			break;
		case "Settings":
			try {
				// Every option is reloaded from settings before the editor opens, so the editor
				// never starts from values left over from a cancelled session.
				conversionOptions.template = settings.getString("Template", "");
				conversionOptions.readUsDates = settings.getBoolean("readusdates", true);
				conversionOptions.writeUsDates = settings.getBoolean("writeusdates", true);
				conversionOptions.switchSigns = settings.getBoolean("switchsign", false);
				conversionOptions.csvTerminator = settings.getString("CSVterminator", ",");
				conversionOptions.csvStructured = settings.getBoolean("csvstruct", false);
				conversionOptions.decomposeSplits = settings.getBoolean("decomposesplits", false);
				conversionOptions.template = settings.getString("Template", null); 
				conversionOptions.qifOutput = settings.getBoolean("qifoutput", false);
				conversionOptions.investTrans = settings.getBoolean("investrans", false);
				conversionOptions.accountSettings = csvOptions;
				conversionOptions.conversionSettings = converterProfile;
				conversionOptions.wizard = settings.getBoolean("wizard", true);
				String answer;
				boolean was;
				// Switching between the wizard and the full menu closes the current editor and
				// reopens the other, because the loop repeats whenever the wizard choice differs
				// from the one this pass started with.
				do {
					BaseDialog settingsEditor;
					if ((was = conversionOptions.wizard)) {
						settingsEditor = new SettingsWizard(frame, this, settings, csvOptions, productName, flags);
					} else {
						settingsEditor = new SettingsEditor(frame, this, settings, null, productName, flags);		
					}
					answer = (String)settingsEditor.showCentered();

					if (answer.contains(SettingsWizard.FULL_MENU_LABEL)) {
						conversionOptions.wizard = false;
					} else if (answer.toLowerCase().contains("wizard")) {
						conversionOptions.wizard = true;
					} 
				} while (conversionOptions.wizard != was);
				// A cancel answer leaves the switch before anything is written back, so edits made
				// in the editor are not saved.
				if (answer.toLowerCase().contains("cancel")) break;
				settings.put("wizard", conversionOptions.wizard);
				settings.put("readusdates", conversionOptions.readUsDates);
				if (converterProfile != null) converterProfile.readUsDates = conversionOptions.readUsDates;
				settings.put("writeusdates", conversionOptions.writeUsDates);
				settings.put("switchsign", conversionOptions.switchSigns);
				settings.put("csvstruct", conversionOptions.csvStructured);
				settings.put("decomposesplits", conversionOptions.decomposeSplits);
				settings.put("doQIFaccountname", conversionOptions.qifAccountName);
				settings.put("qifoutput", conversionOptions.qifOutput);
				settings.put("investrans", conversionOptions.investTrans);
				// A null terminator is saved as a comma, matching the default used when reading
				// it.
				settings.put("CSVterminator", conversionOptions.csvTerminator == null ? "," : conversionOptions.csvTerminator);
				// The template is persisted only in preview mode.
				if (flags.hasFlag(4096) )
					settings.put("Template", conversionOptions.template == null ? "" : conversionOptions.template);
				templateName = conversionOptions.templateName;
				converterProfile = conversionOptions.conversionSettings;
				csvOptions = conversionOptions.accountSettings;
				if (csvOptions != null) {
					csvOptions.setSwitchSigns(conversionOptions.switchSigns);
					csvOptions.saveTo(settings);
				}
				if (flags.hasFlag(1048576)) {		
					converterProfile.load(settings);
				} 
				// update approve button text
				if (fileChooser == null || !productCode.contains("2")) break;
				fileChooser.setApproveButtonText(approveButtonText(conversionOptions.qifOutput ? "qif" : format));
			} catch (Exception x) {
				x.printStackTrace();
			}
			break;
		case "License":
			handleLicenseAction(ae);
			break;
		case "Import": 
			if (outputFile != null) {
				// With flag 536870912 the output file is handed to Installation.saveLicense
				// together with a key instead of being opened. The key is read from the license
				// file unless that file's path ends in ask.lic. A key shorter than 10 characters
				// is replaced by a generated one with its hyphens removed.
				if (flags.hasFlag(536870912)) {
					Installation registrationFile = new Installation();
					File file = outputFile;
					String licenseKey = "";
					File licenseFile = Installation.licenseFile;
					if (licenseFile != null && !licenseFile.getAbsolutePath().endsWith("ask.lic")) {
						licenseKey = Installation.readLicenseKey(licenseFile);
					}
					if (licenseKey.length() < 10) {
						licenseKey = Installation.generateKey().replaceAll("\\-", "");
					}
					Installation.saveLicense(file, licenseKey, csvOptions, logArea);
					logArea.refresh();
				} else  try {
					// Otherwise the platform's default application for the file type opens the
					// converted file.
					Desktop.getDesktop().open(outputFile);
				} catch (Exception x) {
					JOptionPane.showMessageDialog(frame, "Error attempting to open file ", "Error", JOptionPane.ERROR_MESSAGE);
					x.printStackTrace();
				} 
			} else {
				JOptionPane.showMessageDialog(frame, "Please convert a file before running Import ", "Error", JOptionPane.ERROR_MESSAGE);
			}
			break;
		case "Clear Log":
			JDialog.setDefaultLookAndFeelDecorated(true);
			int response = JOptionPane.showConfirmDialog(
					frame,
					"Clear the log?",
					"Confirm",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			// 0 is JOptionPane.YES_OPTION, so any other answer, including closing the dialog,
			// keeps the log.
			if (response != 0) break;
			// The header is written back in bold after clearing, so the pane never stays fully
			// empty.
			logArea.setText("");
			logArea.appendBold(logHeader); 
			break;
		case "Save Log":
			// Create a file chooser
			JFileChooser fc = new JFileChooser(inputFile);
			fc.setDialogTitle("Save log file");
			fc.setFileFilter(new ExtensionFilter("log"));
			fc.setToolTipText("");

			if (fc.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION) {
				File outFile = fc.getSelectedFile();
				// Names lacking .log in any case get it appended.
				if (!outFile.getName().toLowerCase().contains(".log")) 
					outFile = new File(outFile.getParent(), outFile.getName() + ".log");
				if (outFile == null) outFile = new File("Error.log");
				String absolutePath = outFile.getAbsolutePath();
				// The text after the last dot is then replaced with .log, so "run.LOG" becomes
				// "run.log" and "notes" (already extended to "notes.log") stays "notes.log".
				File logFile = new File(absolutePath.substring(0, absolutePath.lastIndexOf(".") > 0 ? absolutePath.lastIndexOf(".") : absolutePath.length()) + ".log");
				// Test for file already exists			
				if (logFile.exists()){
					// Prompt user to overwrite if file exists
					JDialog.setDefaultLookAndFeelDecorated(true);
					response = JOptionPane.showConfirmDialog(
							null,
							"Are you sure you want to override "+logFile+"?",
							"Confirm",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE);
					// Declining the overwrite prompt leaves the switch without writing anything.
					if (response != 0) break;
				}
				String text = logArea.getText();
				// The log text is written in the platform default charset, and the stream closes
				// even when writing fails. Any IOException shows a hint that another program may
				// hold the file open.
				try (OutputStream stream = new FileOutputStream(logFile)) {
					stream.write(text.getBytes());
					stream.close();
				} catch (IOException e) {
					JOptionPane.showMessageDialog(null, "Check that log file is not open by another application such as Excel", "File Creation Error", JOptionPane.ERROR_MESSAGE);
				}
			}
			break;
		}
	}

	/**
	 * Builds the shop link from the space-separated title. For "a2b Tool Pro", part[0] is "a2b",
	 * so the path becomes a2b-convert-pro and the campaign value a2bpro. A "PDF+" anywhere in the
	 * title adds -plus, and a one-word title only uses part[0].
	 */
	public static String buyUrl(String title) {
		String[] part = title.split(" ");
		String pro = part.length > 2 && part[2].equalsIgnoreCase("Pro") ? "pro" : "";
		String url = "https://www.vendor.example/shop/" + part[0] + (part[0].contains("2") ? "-convert" : "") + (pro.length() > 0 ? "-pro" : "") + (title.contains("PDF+") ? "-plus" : "") + "/?utm_source=converter&utm_medium=trial&utm_campaign=" + part[0] + pro;
		return url;
	}
	@Override
	public String getVersionDate() {
		return versionParts[1];
	}
}
