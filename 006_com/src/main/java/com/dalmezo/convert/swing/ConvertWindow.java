/*
 * Builds the main Swing window of a file converter and answers its menu and button commands. The
 * constructors reduce their inputs to a flag mask and a split version string. initialize then
 * sizes and places the frame from saved preferences, may prepare a file chooser, creates the
 * results panel and writes numbered start-up instructions to its log. It then loads icons, may
 * show a license dialog and starts a background worker. The options object mirrors preference
 * keys: it is filled from preferences before the settings dialogs open and written back after they
 * close. As a ConfigSource the window is handed to ConversionReport and to the workers, and
 * getOption has to run before getVersion, which reads the expiry text getOption stores.
 */
package com.dalmezo.convert.swing;

import com.dalmezo.convert.account.ConfigSource;
import com.dalmezo.convert.dates.ParserSettings;
import com.dalmezo.convert.account.ConversionFlags;
import com.dalmezo.convert.account.AccountNames;
import com.dalmezo.convert.currency.AccountSettings;
import com.dalmezo.convert.currency.ConversionOptions;
import com.dalmezo.convert.report.ConversionReport;
import com.dalmezo.convert.report.LicenseStatus;
import com.dalmezo.util.AppLocation;
import com.dalmezo.util.DateParser;
import com.dalmezo.util.ImportUtils;
import com.dalmezo.util.AppConstants;
import com.dalmezo.util.PreferenceStore;
import com.dalmezo.util.swing.BaseDialog;
import com.dalmezo.util.swing.BoundsFrame;
import com.dalmezo.convert.settings.CleanSettings;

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

import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileSystemView;

import org.joda.time.LocalDate;

/**
 * The same instance serves as the ConfigSource given to ConversionReport and the workers, and as
 * the ActionListener given to the results panel, so every command string handled in
 * actionPerformed arrives here.
 */
@SuppressWarnings({ "restriction" })
public class ConvertWindow implements ConfigSource, ActionListener {
    BoundsFrame mainFrame;
    private String[] args;
    private ResultsPanel resultsPanel;
    // versionParts holds the chosen version string split on spaces: element 0 is shown in the log
    // header and the About dialog, and element 1 is parsed as a date by getVersion and returned by
    // getDirectory, so the string needs at least two words.
    private String productName, versionParts[], fileType, format, resultTitle;
    String appTitle;
    private String helpPage = "";
    private String expiryText;
    private ConversionReport report;
    PreferenceStore preferences;
    private AccountSettings accountSettings;
    private LogPane logPane;
    private File inputFile, outputFile;
    private ActionListener listener;
    public static final Font fontBody = new Font("Dialog", Font.PLAIN, 14), fontSmall = new Font("Dialog", Font.PLAIN, 12),
            fontTitle = new Font("Dialog", Font.BOLD, 18),
            fontMedium = new Font("Dialog", Font.PLAIN, 16),
            fontMono = new Font("Monospaced", Font.PLAIN, 13), fontHeading = new Font("Dialog", Font.BOLD, 30);
    public static final Font fontBold = new Font("Dialog", Font.BOLD, 14);
    // Other names callers use for the fonts above.
    public static final Font SMALL_FONT = fontSmall, BODY_FONT = fontBody, MONO_FONT = fontMono, HEADING_FONT = fontBold,
            BIG_TITLE_FONT = fontHeading;
    private String headerText, accountLabel = "";
    private ParserSettings conversionContext;
    // Icon images loaded from iconNames; the same list is handed to each HelpFrame, so help
    // windows share the main window's icons.
    private ArrayList images = new ArrayList();
    private ConversionFileChooser fileChooser;
    // Holds the current conversion choices; its fields are filled from and saved to the preference
    // keys named in initialize and in the Settings command.
    ConversionOptions options = new ConversionOptions();
    private boolean showSettings = true;
    private boolean upgradeNeeded;
    // statusCode is set by getIntSetting and shapes the title in getFileName; fileCount is set by
    // getIntOption and is passed to the worker started at the end of initialize.
    private int statusCode, fileCount;
    private ConversionFlags flags;
    // Icon resources from smallest to largest; any that cannot be resolved are skipped when the
    // frame's icon list is built.
    private static String iconNames[] = { "MT16.png", "MT32.png", "MT48.png", "MT64.png", "MT128.png", "MT256.png",
            "MT512.png" };

    private boolean unusedFlag = false;
    private ActionListener upgradeListener;

    /**
     * Create the application.
     */
    public ConvertWindow(String[] arguments, String appName, String appType, String version, String latestVersion,
            String ext, String format, int properties, String fileName, PreferenceStore prefs, ActionListener listen) {
        // Any argument list that begins with -console is replaced by an empty one, so later
        // arguments are dropped too and the window starts as if launched with no arguments, which
        // also permits the file chooser to be built.
        args = arguments.length > 0 && !arguments[0].equals("-console") ? arguments : new String[0]; // skip
                                                                                                     // console
                                                                                                     // parameter
        versionParts = version.split(" ");
        // The comparison is a case-insensitive string comparison of the whole version strings, so
        // the latest version replaces the given one only when it sorts after it.
        if (latestVersion != null && latestVersion.compareToIgnoreCase(version) > 0) {
            // Use latest version
            versionParts = latestVersion.split(" ");
        }
        fileType = ext;
        this.format = format;
        listener = listen;
        flags = new ConversionFlags(properties);
        preferences = prefs;
        resultTitle = appName;
        appTitle = appName;
        productName = appType;
        // Runs last because initialize reads every field assigned above, including format, flags
        // and preferences.
        initialize();
    }

    /**
     * Form for the launchers that give three switches instead of a flag mask: PDF input (PDF options
     * and preview), the read-date order option, and the write-date option with the QIF account name.
     * The account options are always on; qfx and qbo add their program's account details.
     */
    public ConvertWindow(String[] arguments, String appName, String appType, String version, String latestVersion,
            String ext, String format, boolean pdfInput, boolean readDates, boolean writeDates, String fileName,
            PreferenceStore prefs, ActionListener listen) {
        this(arguments, appName, appType, version, latestVersion, ext, format,
                featureMask(format, pdfInput, readDates, writeDates), fileName, prefs, listen);
    }

    /**
     * As above, for a launcher with a single version string.
     */
    public ConvertWindow(String[] arguments, String appName, String appType, String version, String ext, String format,
            boolean pdfInput, boolean readDates, boolean writeDates, String fileName, PreferenceStore prefs,
            ActionListener listen) {
        this(arguments, appName, appType, version, null, ext, format, pdfInput, readDates, writeDates, fileName, prefs,
                listen);
    }

    // Worked example: format qfx with PDF input and write dates but not read dates gives 1|16|1024
    // = 1041, then |32 = 1073, then |1048576|4096 = 1053745, then |512|128 = 1054385.
    private static int featureMask(String format, boolean pdfInput, boolean readDates, boolean writeDates) {
        int mask = 1 | 16 | 1024; // account page, account number, switch signs
        // Only qfx and qbo add a bit here; any other format keeps the base mask of 1041.
        if (format.equalsIgnoreCase("qfx")) {
            mask |= 32;
        } else if (format.equalsIgnoreCase("qbo")) {
            mask |= 64;
        }
        if (pdfInput) {
            mask |= 1048576 | 4096; // PDF options, preview
        }
        if (readDates) {
            mask |= 256;
        }
        if (writeDates) {
            mask |= 512 | 128; // write dates, QIF account name
        }
        return mask;
    }

    /**
     * Initialize the contents of the frame.
     */
    private void initialize() {
        // Captures the preview flag once; it chooses the chooser's Preview button and whether
        // options.trimValues is loaded below.
        final boolean has = flags.has(4096);

        File file;
        accountSettings = new AccountSettings(format);
        helpPage = productName + ".htm";
        boolean useFileChooser = true;
        try {
            // The result of the lookup is not used; only whether it throws matters, and a failed
            // lookup sets useFileChooser to false.
            ServiceManager.lookup("javax.jnlp.BasicService");
        } catch (UnavailableServiceException e1) {
            useFileChooser = false;
        }
        String version = System.getProperty("java.version"); // use to check min Java version
        // Example: 1.8.0_292 splits into 1, 8 and 0_292, so the second part, 8, is taken; 17.0.2
        // keeps 17.
        String[] versionNumbers = version.split("\\.");
        String javaVersion = versionNumbers[0];
        if (versionNumbers.length > 1 && versionNumbers[0].equals("1"))
            javaVersion = versionNumbers[1]; // 1.x versions carry the major number second
        // The message is only a warning; start-up continues after it is dismissed.
        if (ImportUtils.parseAmount(javaVersion) < 7) {
            JOptionPane.showMessageDialog(null, "Java version must be version 7 or later", "Error", JOptionPane.ERROR_MESSAGE);
        }
        // upgradeListener is non-null only for qfx or qb. It widens the frame to 1000 and adds the
        // Import step to the instructions.
        upgradeListener = !format.equalsIgnoreCase("qfx") && !format.equalsIgnoreCase("qb") ? null : this;
        mainFrame = new BoundsFrame();
        mainFrame.setOpacity(1.0f);
        mainFrame.setMinimumSize(new Dimension(630, 300));

        Rectangle bounds = new Rectangle();
        // Default size is 880 by 700, or 1000 wide when upgradeListener is set, each reduced to
        // the screen size before centring.
        bounds.width = upgradeListener == null ? 880 : 1000;
        bounds.height = 700;
        Toolkit kit = Toolkit.getDefaultToolkit();
        Dimension screenSize = kit.getScreenSize();
        if (bounds.height > screenSize.height) {
            bounds.height = screenSize.height;
        }
        if (bounds.width > screenSize.width) {
            bounds.width = screenSize.width;
        }
        // Example: on a 1366 by 768 screen an 880 by 700 frame is placed at x = (1366 - 880) / 2 =
        // 243 and y = (768 - 700) / 2 = 34.
        bounds.x = (screenSize.width - bounds.width) / 2;
        bounds.y = (screenSize.height - bounds.height) / 2;
        if (preferences != null) {
            // let's find the last dimensions used previously
            bounds.x = preferences.getInt("lastbounds_x", bounds.x);
            bounds.y = preferences.getInt("lastbounds_y", bounds.y);
            bounds.width = preferences.getInt("lastbounds_width", bounds.width);
            bounds.height = preferences.getInt("lastbounds_height", bounds.height);
            // A saved size larger than the current screen is clamped, and its origin is moved to
            // the screen edge so the clamped frame stays fully visible.
            if (bounds.height > screenSize.height) {
                bounds.height = screenSize.height;
                bounds.y = 0;
            }
            if (bounds.width > screenSize.width) {
                bounds.width = screenSize.width;
                bounds.x = 0;
            }
        }
        try {
            // When the variable is unset, getenv returns null and the resulting exception is
            // swallowed by the empty catch, so the bounds stay as computed.
            String val = System.getenv("QTCAPTURE");
            if (val.equals("on")) {
                bounds.width = 800;
                bounds.height = 600;
            }
        } catch (Exception e4) {
        }
        mainFrame.setSize(new Dimension(bounds.width, bounds.height));
        mainFrame.setLocation(bounds.x, bounds.y);
        mainFrame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        // The chooser is built only when there are no arguments and the BasicService lookup
        // failed; otherwise fileChooser stays null, which the Settings command checks before using
        // it.
        if (args.length == 0 && !useFileChooser) {
            String lastDir = "";
            if (preferences != null) {
                String lastFile;
                // The folder of the last file takes priority; the saved lastdir is used only when
                // that file has no parent.
                lastFile = preferences.getString("lastfile", "");
                inputFile = new File(lastFile);
                lastDir = inputFile.getParent();
                if (lastDir == null || lastDir.length() <= 0) {
                    lastDir = preferences.getString("lastdir", "");
                }
            }
            if (lastDir.length() > 1) {
                file = new File(lastDir);
            } else { // use default location if no saved location
                // let's see if we're running in development environment
                URL auxResource = ClassLoader.getSystemResource(productName.toLowerCase() + ".htm");
                // Inside this block useFileChooser is always false, so the choice rests on whether
                // the product's lower-cased .htm page resolves on the system class path: if it
                // does, the platform default directory is used, otherwise a fixed development
                // folder.
                if (useFileChooser || auxResource != null) {
                    file = FileSystemView.getFileSystemView().getDefaultDirectory();
                } else { // use development location if available
                    file = new File("H:\\Jordan\\Dvlp\\Java\\" + productName + "\\testfiles");
                }
            }
            if (flags.has(16384)) {
                // combination File and Selector Box
                fileChooser = new ConversionFileChooser(file, true, "Preview", "Preview data before processing", "Convert to csv",
                        "Save data to csv file for editing",
                        format.equals("ofx") ? new String[] { "csv", "ofx", "pdf", "qif", "xls", "xlsx" }
                                : new String[] { "csv", "pdf", "qbo", "qif", "xls", "xlsx" },
                        format.equals("ofx")
                                ? new Integer[] { 3, 4, 7, 5, 3, 3 }
                                : new Integer[] { 3, 7, 4, 5, 3, 3 });
                fileChooser.setDialogTitle("Choose Input File(s)");
                fileChooser.setMultiSelectionEnabled(true);
                // Only product names containing 2 get the custom approve label, here and again
                // after Settings closes.
                if (productName.contains("2")) { // set approve button text
                    fileChooser.setApproveButtonText(approveLabel(format));
                }
                // Accepts the common input types plus the output format itself, with qb mapped to
                // the qbo extension.
                ExtensionFileFilter filter = new ExtensionFileFilter(
                        new String[] { "csv", "pdf", "qif", "xls", "xlsx", format.equals("qb") ? "qbo" : format });
                fileChooser.setFileFilter(filter);
                fileChooser.addChoosableFileFilter(new ExtensionFileFilter("pdf"));
                fileChooser.setToolTipText("");
            } else {
                // Without the preview flag the Preview button text and tooltip are null, and the
                // chooser offers only the single file type.
                fileChooser = new ConversionFileChooser(file, true, (has ? "Preview" : null),
                        (has ? "Preview data before processing" : null), null, null, new String[] { fileType },
                        new Integer[] { 3 });
                fileChooser.setDialogTitle("Choose " + fileType + " File");
                if (productName.contains("2")) { // set approve button text
                    fileChooser.setApproveButtonText(approveLabel(format));
                }
                ExtensionFileFilter filter = new ExtensionFileFilter(fileType);
                fileChooser.setFileFilter(filter);
            }
        }

        // Check for saved preferences for On/Off settings
        if (flags.has(256)) {
            // set default
            if (preferences != null) {
                // The readusdates and writeusdates keys are stored in options.skipHeader and
                // options.splitTransactions, and the Settings command writes the same keys back
                // from those same fields.
                options.skipHeader = preferences.getBoolean("readusdates", true);
            }
        }
        if (flags.has(512)) {
            // US date formats
            if (preferences != null) {
                options.splitTransactions = preferences.getBoolean("writeusdates", true);
            }
        }

        if (has) { // preview mode
            if (accountSettings != null) {
                // The account settings' switch-sign value is preferred over the saved switchsign
                // preference.
                options.trimValues = accountSettings.isSwitchSign();
            } else if (preferences != null) {
                options.trimValues = preferences.getBoolean("switchsign", false);
            }
        }

        // The report receives this window as its ConfigSource, and the title it returns is later
        // searched for the current and outdated markers that decide the license dialog.
        report = new ConversionReport(flags.has(1048576), this);
        resultTitle = report.convert(productName);

        mainFrame.setTitle(resultTitle);
        File inputFile = ImportUtils.findDataFile("ask", false);
        // A license dialog is considered only when the ask data file exists; the same value also
        // hides the upgrade prompt in the results panel.
        final boolean askLicense = (inputFile != null && inputFile.exists());
        if (args.length > 0) { // check for URL type
            // the URL comes first (qxf2xxx) or after the batch option (-pdfbatch, -qifbatch)
            if (args[0].matches("https?://.*") || args.length > 1 && args[1].matches("https?://.*")) {
                resultsPanel = new ResultsPanel(mainFrame.getContentPane(), 2, fileType + "file generated:", false);
            } else {
                resultsPanel = new ResultsPanel(mainFrame.getContentPane(), 1, null, false);
            }
        } else {
            // Only the no-argument launch gets the settings button, the chooser and the upgrade
            // listener; upgradeNeeded is read after report.convert has run.
            resultsPanel = new ResultsPanel(mainFrame.getContentPane(), 1, null, showSettings,
                    upgradeNeeded && !askLicense,
                    resultTitle.contains((AppConstants.wrapWithSeparator(AppConstants.edition) + AppConstants.outdated).trim()), this, listener,
                    upgradeListener, fileChooser);
        }

        mainFrame.validate();
        mainFrame.setVisible(true);

        logPane = resultsPanel.log;
        // Kept in a field so Clear Log can restore the same heading.
        headerText = "\n" + appTitle + ", version " + versionParts[0] + "\n\n";
        logPane.setEditable(false);
        logPane.appendTitle(headerText);

        // Verify local files
        File file3 = ImportUtils.findDataFile("config", false);
        // A missing config data file stops the program with exit status 1 after the message is
        // dismissed.
        if (file3 == null || !file3.exists()) {
            JOptionPane.showMessageDialog(mainFrame, "Installation is corrupted.", "Fatal Error",
                    JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }

        int step = 1;
        String set = "";
        // The settings sentence is extended only for flag 152; within it the groups 96, 128 and 8
        // are tested in that order and the first that matches supplies the wording.
        if (flags.has(152)) {
            set += " and specify your ";
            if (flags.has(96)) {
                set += AccountNames.accountingSystemName(flags) + " account information";
            } else if (flags.has(128)) {
                set += "QIF account name";
            } else if (flags.has(8)) {
                set += AccountNames.accountingSystemName(flags) + " account name";
            }
        }
        logPane.appendHeading("To get started:\n");
        logPane.append(step++ + ". Use ");
        logPane.appendBold("Settings");
        logPane.appendLine(" to set conversion preferences" + set + ".");
        logPane.append(step++ + ". ");
        logPane.appendBold("Drag and drop");
        logPane.append(" a file or use ");
        logPane.appendBold("Convert");
        logPane.appendLine(" to bring up the File Chooser and select a file.");

        // Gives " to qfx" for format qfx and nothing for qb, so the bold label below reads
        // "Convert to qfx" or just "Convert".
        String perhaps = !format.equalsIgnoreCase("qb") ? " to " + format : "";
        if (flags.has(4096)) {
            logPane.append(step++ + ". Use ");
            logPane.appendBold("Preview mode");
            logPane.appendLine(" to describe your transaction layout by clicking the menu selectors at the bottom of each column.");
            if (format.equalsIgnoreCase("qb")) {
                logPane.append("- Press the "); // special case if quickbooks
                logPane.appendBold("Convert");
                logPane.appendLine("button in the Preview screen to complete the conversion.");
            } else {// other
                    // for others, show the "Create" button
                logPane.append(step++ + ". When the columns are correct, press the ");
                logPane.appendBold("Create " + format);
                logPane.append(" button in the Preview screen to create your ");
                logPane.appendBold("." + format);logPane.appendLine(" file.");
            }
            logPane.append(step++ + ". Run subsequent OneStep conversions of similar files by dragging with the ");
            // The modifier key named follows the operating system: Command on Mac OS X, Ctrl
            // elsewhere.
            logPane.appendBold(System.getProperty("os.name").contains("Mac OS X") ? "Command" : "Ctrl");
            logPane.append(" key, or selecting ");
        } else {
            logPane.append(step++ + ". When using the File Chooser, run the conversion by selecting ");
        }
        logPane.appendBold("Convert" + perhaps);
        logPane.appendLine(".");
        String app = format.equalsIgnoreCase("qfx") ? "Quicken or another" : "your";
        // The Import step appears only when upgradeListener is set, that is for qfx or qb; its
        // number is printed without incrementing step because it is the last numbered line.
        if (upgradeListener != null) {
            logPane.append(step + ". After conversion, use ");
            logPane.appendBold("Import");
            if (format.equalsIgnoreCase("qb")) {
                logPane.append(" to connect to QuickBooks Online via our web site and import transactions\n");
            } else {
                logPane.appendLine(" to open the " + format + " file with " + app + " finance application.\n");
            }
        } else {
            // With neither Import nor preview, the final step tells the user where the converted
            // file is written instead.
            if (!flags.has(4096)) {
                logPane.appendLine(step + ". Open the converted file in the same folder as your original file.");
            }
        }
        logPane.appendBold("For more details, please refer to the Help File.\n\n");

        Toolkit kitter = Toolkit.getDefaultToolkit();
        URL iconUrl;
        // Each name is resolved through resourceUrl, which falls back to a file URL, so a URL can
        // be returned even when no file exists there.
        for (int ix = 0; ix < iconNames.length; ix++) {
            iconUrl = resourceUrl(iconNames[ix]);
            if (iconUrl != null) {
                images.add(kitter.createImage(iconUrl));
            }
        }
        if (images.size() > 1) { // needs at least 16x16 and 48x48
            mainFrame.setIconImages(images);
        }
        if (askLicense) {
            // When the title carries the capitalized current marker, the title is cut just before
            // that marker, the dialog is shown and upgradeNeeded is cleared; an outdated title
            // shows the dialog without trimming.
            if (resultTitle.contains(AppConstants.capitalize(AppConstants.current))) {
                // trim title text
                mainFrame.setTitle(resultTitle.substring(0, resultTitle.indexOf(AppConstants.capitalize(AppConstants.current))));
                showLicenseDialog();
                upgradeNeeded = false;
            } else if (resultTitle.contains(AppConstants.capitalize(AppConstants.outdated))) {
                showLicenseDialog();
            }
        }
        // skipped under a debugger unless running from the installed location
        if (AppLocation.isInstalledLocation()
                || ManagementFactory.getRuntimeMXBean().getInputArguments().toString().indexOf("-agentlib:jdwp") <= 0) {
            final ConvertWindow self = this;
            // The worker is given this window so it can report back through the ConfigSource
            // methods, together with the file count held at this point.
            ConversionWorker2 worker = new ConversionWorker2(productName, ImportUtils.settingsFile, self, fileCount);
            worker.execute();
        }
        mainFrame.addWindowListener(new WindowCloseAdapter(this));
    }

    private static String approveLabel(String format) {
        // Example: qfx gives "Convert to qfx", while the two-letter qb gives just "Convert " with
        // a trailing space.
        return "Convert " + (format.length() == 3 ? "to " + format : "");
    }

    private void showLicenseDialog() {
        // When that flag bit is set, credentials come from LicenseDialog2 and are checked by a
        // background worker; the user name is saved as soon as the worker is started, before its
        // result is known.
        if (flags.has(536870912)) {
            LicenseDialog2 dialog = new LicenseDialog2(mainFrame, preferences.getString("username", ""));
            PresetHolder credentials = dialog.getCredentials();
            if (credentials != null) {
                LicenseValidateWorker worker = new LicenseValidateWorker(ConvertWindow.this, ImportUtils.settingsFile, appTitle,
                        "express", productName, (flags.has(1048576)), credentials.name, credentials.label,
                        mainFrame);
                worker.execute();
                preferences.putString("username", credentials.name);
            }
        } else {
            LicenseDialog dialog = new LicenseDialog(productName, mainFrame, report, null);
            Dimension dialogSize = dialog.getSize();
            Dimension frmSize = mainFrame.getSize();
            Point loc = mainFrame.getLocation();
            // Centred horizontally but placed a quarter of the way down: a 400 by 300 dialog over
            // an 880 by 700 frame at (100, 50) lands at (340, 150).
            dialog.setLocation((frmSize.width - dialogSize.width) / 2 + loc.x,
                    (frmSize.height - dialogSize.height) / 4 + loc.y);
            dialog.setModal(true);
            dialog.setVisible(true);
        }
    }

    private URL resourceUrl(String rsrc) {
        // assume resource, decompose location and set
        URL retn = ClassLoader.getSystemResource(rsrc);
        if (retn == null) {
            String resLoc = null, resFile = rsrc;
            String path = ConvertWindow.class.getProtectionDomain().getCodeSource().getLocation().getPath();
            try {
                // The code-source path is percent-decoded so folder names containing spaces form a
                // usable path.
                resLoc = URLDecoder.decode(path, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Dropping /bin/ moves the lookup from the compiled classes folder to its parent,
            // where the resources are expected.
            resLoc = resLoc.replace("/bin/", "/"); // adjust path
            if (resLoc.contains("H:/Jordan/Dvlp/")) { // assume development
                // In the development tree the folder name is derived from the product: qfx and qbo
                // become ofx, names containing qxf2 use qxf2xxx, a leading 2 is dropped, and names
                // containing qbocon map to a fixed folder.
                String prod = productName.replace("qfx", "ofx").replace("qbo", "ofx");
                if (prod.contains("qxf2")) prod = "qxf2xxx";   
                else if (prod.startsWith("2")) prod = prod.substring(1);
                if (productName.toLowerCase().contains("qbocon")) prod = "slickconnect";
                resLoc = resLoc.replace("/Java/Convert", "/Java/" + prod + "/helpfiles");
            }
            try {
                // Builds a file URL whether or not the file exists, so callers get a non-null URL
                // that may point at nothing.
                retn = new URL("file://" + resLoc + resFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return retn;
    }

    public final BoundsFrame getFrame() {
        return mainFrame;
    }

    public final ResultsPanel getResults() {
        return resultsPanel;
    }

    public final AccountSettings getAccountSettings() {
        return accountSettings;
    }

    public final ConversionFileChooser getFileChooser() {
        return fileChooser;
    }

    public final void setFiles(final File input, final File output) {
        // A null input keeps the previous input file, but a null output clears the output and
        // disables Import.
        if (input != null)
            inputFile = input;
        outputFile = output;
        resultsPanel.setImportEnabled(output != null);
    }

    public final File getInputFile() {
        return inputFile;
    }

    public final File getInputDirectory() {
        // Returns null until an input file is known, either from setFiles or from the lastfile
        // preference read in initialize.
        if (inputFile == null)
            return null;
        return inputFile.getParentFile();
    }

    public static String dateFormatName(boolean includeZone) {
        if (includeZone) {
            return "US date format";
        } else {
            return "European date format";
        }
    }

    public final ConversionFlags getFlags() {
        return flags;
    }

    /**
     * Writes the log text to a ".log" file: a name that already ends in ".log" is used as given,
     * any other name (an output or input file, or "ERROR") gets ".log" added, so no input or output
     * file is ever written over. When replace is false an existing log file is only replaced after
     * the user agrees.
     */
    public final void writeLog(File logFile, boolean replace) {
        // Example: out.qfx is written as out.qfx.log, run.LOG is used as given, and a null file
        // becomes ERROR.log in the working directory.
        String logName = (logFile == null ? new File("ERROR") : logFile).getPath();
        File target = new File(logName.toLowerCase().endsWith(".log") ? logName : logName + ".log");
        // Declining the confirmation returns without writing anything; with replace true an
        // existing log is overwritten silently.
        if (target.exists() && !replace) {
            int response = JOptionPane.showConfirmDialog(mainFrame, "Are you sure you want to override " + target + "?",
                    "Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (response != JOptionPane.OK_OPTION) {
                return;
            }
        }
        try (OutputStream os = new FileOutputStream(target)) {
            // Writes the log pane's plain text in the platform default encoding.
            os.write(logPane.getText().getBytes());
        } catch (IOException e) {
            System.err.println("Log file " + target + " could not be written: " + e.getMessage());
        }
    }

    public final void setReaderOptions(ParserSettings readerOptions, CleanSettings cleanup) {
        // The reader options are stored as given; the Settings command passes them to the dialogs
        // through options.currencyOptions and takes the possibly changed object back.
        conversionContext = readerOptions;
        options.amountOptions = cleanup;
    }

    public final ParserSettings getReaderOptions() {
        return conversionContext;
    }

    // The password for protected PDF files, as entered in the settings dialog.
    public final String getPassword() {
        return options.quote;
    }

    // A null value leaves that account setting as it is.
    public final void setAccountDefaults(String bankId, String institutionId, String accountId, String accountType,
            String currencyCode, boolean switchSign) {
        if (bankId != null) {
            accountSettings.setBankId(bankId);
        }
        if (institutionId != null) {
            accountSettings.setInstitutionId(institutionId);
        }
        if (accountId != null) {
            accountSettings.setAccountId(accountId);
        }
        if (accountType != null) {
            accountSettings.setAccountType(accountType);
        }
        if (currencyCode != null) {
            accountSettings.setCurrencyCode(currencyCode);
        }
        // Unlike the other values, switchSign is applied on every call.
        accountSettings.setSwitchSign(switchSign);
    }

    // Exposed methods
    @Override
    public final String getFileName() {
        // appTitle itself is extended, so the add-on suffix accumulates on each call made while
        // statusCode is negative.
        if (statusCode < 0)
            appTitle += "+ " + AppConstants.capitalize(AppConstants.addon);
        // A positive statusCode adds the OCR edition suffix, unless flag 1073741824 is set.
        return appTitle + (statusCode > 0 && !flags.has(1073741824)
                ? AppConstants.separator + AppConstants.ocr + AppConstants.separator + AppConstants.edition
                : "");
    }

    @Override
    public final void setVersion(String ver) {
        mainFrame.setTitle(ver);
    }

    @Override
    public final String getSetting(String text) {
        // Sets the title from getFileName plus the given text and returns the frame's resulting
        // title, so the caller sees exactly what is displayed.
        mainFrame.setTitle(getFileName() + " " + text);
        return mainFrame.getTitle();
    }

    @Override
    public final String getVersion() {
        LocalDate today = new LocalDate();
        // expiryText is read without a null check, so getOption must have been called first; an
        // empty expiry text never counts as expired.
        boolean expired = expiryText.length() > 0 && (LicenseStatus.parseExpiryDate(expiryText).isBefore(today));
        if (!expired) {
            // upgradeNeeded becomes true whenever the license has not expired, and it is read when
            // the results panel is created and cleared after the license dialog in initialize.
            upgradeNeeded = true;
        }
        // The build date in versionParts[1] counts as current for thirteen months; either expiry
        // or an older build date yields the outdated marker.
        boolean hasVersion = !expired && !(DateParser.parseDate(versionParts[1]).plusMonths(13).isBefore(today));
        return AppConstants.separator + (hasVersion ? AppConstants.capitalize(AppConstants.current) : AppConstants.capitalize(AppConstants.outdated));
    }

    @Override
    public final int getIntSetting(int signature) {
        // A non-zero signature is kept only if the OCR class loads; otherwise statusCode drops to
        // 0, and on Windows a warning is shown when the settings are also missing.
        statusCode = signature;
        if (statusCode != 0) { // verify OCR
            if (ImportUtils.loadOcrClass() == null) {
                statusCode = 0;
            }
            if (statusCode == 0 && !AppLocation.isSettingsPresent() && System.getProperty("os.name").contains("Windows")) {
                JOptionPane.showMessageDialog(mainFrame, "PDF+ is not installed correctly\n.  Text recognition can not be invoked.\n",
                        "Warning", JOptionPane.ERROR_MESSAGE);
            }

            if (statusCode != 0) {
                // Setting these bits changes later flags.has results for every part of the program
                // that shares this flags object.
                flags.bits |= 0x4400000;
            }
        }
        // With flag 1073741824 set the caller always receives 0, though statusCode keeps its value
        // for getFileName.
        return flags.has(1073741824) ? 0 : statusCode;
    }

    @Override
    public final String getOption(String text) {
        expiryText = text;
        // Null or empty text gives an empty string and leaves expiryText empty or null for
        // getVersion.
        if (expiryText == null || expiryText.length() == 0) {
            return "";
        } else {
            LocalDate reportedDate = LicenseStatus.parseExpiryDate(expiryText);
            // The expiry is shown with the Joda pattern "MMM d, yyyy": short month name, day
            // without padding and four-digit year.
            return reportedDate.toString("MMM d, yyyy");
        }
    }

    @Override
    public final String getIntOption(int n) {
        // fileCount is at least 1; example: n = 0 gives 1 and an empty string, while n = 3 gives 3
        // and the count prefix, "3", the files word and the count suffix joined by separators.
        fileCount = Math.max(n, 1);
        return n <= 1 ? "" : // empty for a single file
                AppConstants.countPrefix + n + AppConstants.separator + AppConstants.files + AppConstants.separator + AppConstants.countSuffix;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        switch (command) {
        case "License":
            showLicenseDialog();
            break;
        case "Settings":
            try {
                // The options are reloaded from preferences on every opening, so changes left
                // unsaved by a cancelled dialog are discarded.
                options.suffix = preferences.getString("Template", "");
                options.skipHeader = preferences.getBoolean("readusdates", true);
                options.splitTransactions = preferences.getBoolean("writeusdates", true);
                options.trimValues = preferences.getBoolean("switchsign", false);
                options.skipBlankLines = preferences.getBoolean("doQIFaccountname", true);
                options.delimiter = preferences.getString("CSVterminator", ",");
                options.hasFooter = preferences.getBoolean("csvstruct", false);
                options.includeHeaders = preferences.getBoolean("decomposesplits", false);
                options.suffix = preferences.getString("Template", null);
                options.ofxMode = preferences.getBoolean("qifoutput", false);
                options.csvMode = preferences.getBoolean("investrans", false);
                options.columnFormat = accountSettings;
                options.currencyOptions = conversionContext;
                options.qifMode = preferences.getBoolean("wizard", false);
                String result;
                boolean qmod;
                // The dialog result switches between wizard and classic dialog: "wizard" from the
                // classic dialog sets qifMode true, the loop condition sees the change and reopens
                // the wizard; "exit" from the wizard reopens the classic dialog.
                do {
                    qmod = options.qifMode;
                    BaseDialog dialog;
                    if (qmod) {
                        dialog = new SettingsWizard(mainFrame, this, preferences, accountSettings, appTitle, flags);
                    } else {
                        dialog = new AccountSettingsDialog(mainFrame, this, preferences, null, appTitle, flags);
                    }
                    // The result is lower-cased and matched by substring, so a result containing
                    // "cancel" anywhere counts as Cancel.
                    result = ((String) dialog.getResult()).toLowerCase();
                    if (result.contains("exit")) { // close with wizard off
                        options.qifMode = false;
                    } else if (result.contains("wizard")) {// close with wizard on
                        options.qifMode = true;
                    }
                } while (options.qifMode != qmod);

                // Cancel skips all saving below, including the wizard choice.
                if (result.contains("cancel")) { // close with Cancel button
                    break;
                }

                preferences.putBoolean("wizard", options.qifMode);
                preferences.putBoolean("readusdates", options.skipHeader);
                // Keeps the live reader options in step with the saved readusdates choice without
                // waiting for a restart.
                if (conversionContext != null) {
                    conversionContext.readUsDates = options.skipHeader;
                }
                preferences.putBoolean("writeusdates", options.splitTransactions);
                preferences.putBoolean("switchsign", options.trimValues);
                preferences.putBoolean("csvstruct", options.hasFooter);
                preferences.putBoolean("decomposesplits", options.includeHeaders);
                preferences.putBoolean("doQIFaccountname", options.skipBlankLines);
                preferences.putBoolean("qifoutput", options.ofxMode);
                preferences.putBoolean("investrans", options.csvMode);
                // A null delimiter is saved as a comma, the same default used when loading.
                preferences.putString("CSVterminator", options.delimiter != null ? options.delimiter : ",");

                if (flags.has(4096)) {
                    options.suffix = options.suffix;
                    preferences.putString("Template", options.suffix == null ? "" : options.suffix);
                }
                accountLabel = options.quote;
                conversionContext = options.currencyOptions;
                // The dialogs may replace the account settings and reader options objects, so the
                // fields are taken back from options before saving.
                accountSettings = options.columnFormat;
                if (accountSettings != null) {
                    accountSettings.setSwitchSign(options.trimValues);
                    accountSettings.saveSettings(preferences);
                }
                if (flags.has(1048576)) {
                    conversionContext.saveTo(preferences);
                }
                if (fileChooser != null && productName.contains("2")) {
                    // When the dialog set ofxMode, the approve button reads "Convert to qif"
                    // instead of naming the configured format.
                    fileChooser.setApproveButtonText(approveLabel(options.ofxMode ? "qif" : format));
                }
            } catch (Exception evt) {
                evt.printStackTrace();
            }
            break;
        case "Import":
            // Import needs an output file recorded by setFiles; otherwise the user is told to
            // convert first.
            if (outputFile != null) {
                if (flags.has(536870912)) {
                    new ImportUtils();
                    final File file3 = outputFile;
                    File settings = ImportUtils.settingsFile; // check to ignore ask.lic
                    String MID = "";
                    // The machine identifier is read from the settings file header unless that
                    // file is ask.lic; a header shorter than 10 characters falls back to the MAC
                    // address with hyphens removed.
                    if (settings != null && !settings.getAbsolutePath().endsWith("ask.lic")) {
                        MID = ImportUtils.readFileHeader(settings);
                    }
                    if (MID.length() < 10) {
                        MID = ImportUtils.getMacAddress();
                        MID = MID.replaceAll("\\-", "");
                    }
                    ImportUtils.uploadTransactions(file3, MID, accountSettings, logPane);
                    logPane.completeTask();
                } else {
                    try {
                        // Without the upload flag, Import opens the output file in the application
                        // the desktop associates with it.
                        Desktop.getDesktop().open(outputFile);
                    } catch (Exception e3) {
                        JOptionPane.showMessageDialog(mainFrame, "Error attempting to open file ", "Error",
                                JOptionPane.ERROR_MESSAGE);
                        e3.printStackTrace();
                    }
                }
            } else {
                JOptionPane.showMessageDialog(mainFrame, "Please convert a file before running Import ", "Error",
                        JOptionPane.ERROR_MESSAGE);
            }
            break;
        case "Save Log":
            JFileChooser saver;//create file chooser instance
            // The chooser starts from the current input file, or the default location when none is
            // known.
            saver = new JFileChooser(inputFile);
            saver.setDialogTitle("Save log file");
            saver.setFileFilter(new ExtensionFileFilter("log"));
            saver.setToolTipText("");
            if (saver.showSaveDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
                File chosenFile = saver.getSelectedFile();
                final String logExtension = ".log";
                // Names without ".log" get it appended; the next step then replaces everything
                // after the last dot, so notes.txt becomes notes.txt.log, my.log stays my.log, and
                // x.log.bak becomes x.log.log.
                if (!chosenFile.getName().toLowerCase().contains(logExtension)) {
                    chosenFile = new File(chosenFile.getParent(), chosenFile.getName() + logExtension);
                }
                String chosenName = chosenFile.getName();
                chosenFile = new File(chosenFile.getParent(), chosenName.substring(0, chosenName.lastIndexOf(".")) + logExtension);
                if (chosenFile.exists()) {
                    JDialog.setDefaultLookAndFeelDecorated(true);
                    int response = JOptionPane.showConfirmDialog(null,
                            "Are you sure you want to override " + chosenFile + "?", "Confirm",
                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (response != JOptionPane.OK_OPTION) {
                        break;
                    }
                }
                File logFile = chosenFile;
                logFile = logFile == null ? new File("Error.log") : logFile;
                String logFileName = logFile.getAbsolutePath();
                int dotPos = logFileName.lastIndexOf(".");
                // Repeats the extension step on the absolute path; for a chosen name that already
                // ends in .log it yields the same file.
                logFileName = logFileName.substring(0, dotPos > 0 ? dotPos : logFileName.length()) + ".log";
                logFile = new File(logFileName);
                String log = logPane.getText();
                OutputStream os;
                try {
                    os = new FileOutputStream(logFile);
                    try {
                        os.write(log.getBytes());
                    } finally {
                        os.close();
                    }
                } catch (IOException e2) {
                    // Any write failure, including a failed open, shows the same message about the
                    // file being held by another program.
                    JOptionPane.showMessageDialog(null,
                            "Check that log file is not open by another application such as Excel", "File Creation Error",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
            break;
        case "Clear Log":
            JDialog.setDefaultLookAndFeelDecorated(true);
            int response = JOptionPane.showConfirmDialog(mainFrame, "Clear the log?", "Confirm", JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            if (response != JOptionPane.OK_OPTION) {
                break;
            }
            // The header is restored in bold rather than through appendTitle, so it may look
            // different from the start-up heading.
            logPane.setText("");
            logPane.appendBold(headerText);
            break;
        case "About":
            // Display about
            AboutDialog dialog = new AboutDialog(mainFrame, appTitle, versionParts[0], mainFrame.getTitle(), productName);

            Dimension dialogSize = dialog.getSize();
            Dimension frmSize = mainFrame.getSize();
            Point loc = mainFrame.getLocation();
            // The About dialog is centred both ways over the frame, unlike the license dialog,
            // which sits a quarter of the way down.
            dialog.setLocation((frmSize.width - dialogSize.width) / 2 + loc.x, (frmSize.height - dialogSize.height) / 2 + loc.y);
            dialog.setModal(true);
            dialog.setVisible(true);
            break;
        case "Web Site":
            try {
                // Opens the vendor site in the default browser, with the lower-cased product name
                // as the campaign value; only IOException is caught.
                Desktop.getDesktop().browse(URI.create(
                        "https://www.vendor.example/?utm_source=converter&utm_medium=licensed&utm_campaign=" + productName.toLowerCase()));
            } catch (IOException ex) {
                System.out.println(ex.getMessage());
            }
            break;
        case "Buy Now":
            try {
                Desktop.getDesktop().browse(URI.create(buyUrl(resultTitle)));
            } catch (IOException ex) {
                System.out.println(ex.getMessage());
            }
            break;
        case "Renew PDF+":
            try {
                Desktop.getDesktop().browse(URI.create(
                        "https://www.vendor.example/shop/pdf-plus-addon/?utm_source=converter&utm_medium=licensed&utm_campaign="
                                + productName.toLowerCase()));
            } catch (IOException ex) {
                System.out.println(ex.getMessage());
            }
            break;
        case "Help":
        case "Contents":
            // The help page is productName.htm, resolved through the same class-path and file
            // fallback as the icons; a new help frame opens on every request.
            URL url = resourceUrl(helpPage);
            if (url != null) {
                HelpFrame helpFrame = new HelpFrame(appTitle, url, images);
            }
            break;
        case "Exit":
            System.exit(0);
            break;
        default:
        }
    }

       
    public static String buyUrl(String resultTitle) {
        // Example: the title "ABC2X 5 Pro" splits into ABC2X, 5 and Pro, giving the shop path
        // ABC2X-convert-pro and the campaign value ABC2Xpro; "-plus" is added only when the title
        // contains PDF+.
        String[] parts = resultTitle.split(" ");
        String type = parts.length > 2 && parts[2].equalsIgnoreCase("Pro") ? "pro" : "";
        return "https://www.vendor.example/shop/" +
                parts[0] + (parts[0].contains("2") ? "-convert" : "") +
                (type.length() > 0 ? "-pro" : "") +
                (resultTitle.contains("PDF+") ? "-plus" : "") + "/?utm_source=converter&utm_medium=trial&utm_campaign=" +
                parts[0] + type;
    };
    
    @Override
    public final String getDirectory() {
        // Returns the second word of the chosen version string, the same value getVersion parses
        // as the build date.
        return versionParts[1];
    }

}
