/*
 * Builds the conversion window, then either waits for the user or runs one batch conversion and
 * exits. The constructor picks the output format and opens settings under an app name derived from
 * that format. It then builds the window with this object as its action listener. In -qifbatch
 * mode, the second argument is converted from a URL or file path, and the log is written next to
 * the output. Any non-console arguments end the process. Otherwise, each action event asks for a
 * QIF file and converts it with a new processor.
 */
package com.cybemex.qif2ofx;

import com.dalmezo.util.PreferenceStore;
import com.dalmezo.util.swing.BoundsFrame;
import com.dalmezo.convert.account.SettingsStore;
import com.dalmezo.convert.swing.ConvertWindow;
import com.dalmezo.convert.swing.ResultsPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Main routine for the QIF converter.
 */
public final class QifConverter implements ActionListener {
    private ResultsPanel options;
    private BoundsFrame frame;
    private ConvertWindow window;

    private javax.swing.JFileChooser fileChooser;

    private PreferenceStore aprefs;

    private boolean converting = false;

    private String outputFormat = "ofx";
    private String appName;
    private boolean readUsDates = true;

    /**
     * Read the requested formats and set up necessary GUI components.
     */
    public QifConverter(String[] argv) {
        /**
         * Pick the output format from the product marker classes present, or from the environment.
         */
        Class qfxClass = null;
        try {
            // A marker class on the classpath selects qfx; if it is absent, the exception is
            // swallowed and ofx remains.
            qfxClass = Class.forName("com.dalmezo.include.QTQFX");
            if (qfxClass != null) {
                outputFormat = "qfx";
            }
        } catch (ClassNotFoundException e) {
        }
        try {
            // The qbo marker is checked only when the qfx marker was absent, so qfx wins if both
            // exist.
            if (qfxClass == null) {
                Class qboClass = Class.forName("com.dalmezo.include.QTQBO");
                if (qboClass != null) {
                    outputFormat = "qbo";
                }
            }
        } catch (ClassNotFoundException e) {

        }
        try {
            // The environment variable overrides either marker after lower-casing, e.g. QBO gives
            // qbo and so appName qif2qbo.
            if (System.getenv("QTPRODUCTDEST")!=null)
                outputFormat = System.getenv("QTPRODUCTDEST").toLowerCase();
        } catch (Exception e) {

        }

        // The settings store is opened under this name, e.g. qif2qfx for qfx output.
        appName = "qif2"+outputFormat;
        aprefs = SettingsStore.openSettings(appName);

        String apAccountName = "Destination";
        // Only qfx and qbo get product-specific account labels; any other format uses Destination.
        if(outputFormat.equals("qfx")) apAccountName = "Quicken";
        if(outputFormat.equals("qbo")) apAccountName = "QuickBooks";
        window = new ConvertWindow(argv,appName + " Convert", appName, VersionInfo.version, com.dalmezo.convert.version.VersionInfo.VERSION, "qif", outputFormat, false, true, false, apAccountName + " Account Info", aprefs, this);
        options = window.getResults();
        frame = window.getFrame();
        fileChooser = window.getFileChooser();
        // Stored date order and account settings are read only when the store opened; otherwise US
        // date order stays the default.
        if(aprefs != null) {
            readUsDates = aprefs.getBoolean("readusdates", true);
            window.getAccountSettings().loadSettings(aprefs);
        }

        // With no arguments or -console, the window keeps running; any other first argument exits
        // after handling.
        if(argv.length > 0 && !argv[0].equals("-console")) {
            // A lone first argument converts nothing before exit, because batch mode needs the
            // input as a second argument.
            if(argv.length>=2) {
                if(argv[0].equals("-qifbatch")) {
                    File outputFile = null;
                    QifProcessor qp = new QifProcessor(frame.getTitle(), frame, outputFormat, aprefs, options.log);
                    // Only http or https URLs are read from the network; outputFile then stays
                    // null and the log is named ERROR.
                    if(argv[1].matches("https?://.*")) {
                        qp.readUrl(argv[1], window.getAccountSettings(), options.resultArea);
                    } else {
                        // Returns null when the file is missing or nothing was converted, which
                        // leads to the ERROR log name.
                        outputFile = qp.convertPath(argv[1], readUsDates, window.getAccountSettings());
                    }
                    if(argv.length > 2) {
                        options.log.onWarning("WARNING: Only one file name may be input.\n  Additional argments will be ignored.");
                    }
                    // For a converted file such as out.qfx, the log goes to out.qfx.log.
                    window.writeLog(new File(outputFile == null ? "ERROR" : outputFile.getPath() + ".log"), true);
                }
            }
            System.exit(0);
        }
    }

    /**
     * Asks for a QIF file and converts it.
     */
    @Override
    public final void actionPerformed(ActionEvent ae) {
        // convert
        QifProcessor qp = new QifProcessor(frame.getTitle(), frame, outputFormat, aprefs, options.log);
        JFileChooser chooser = window.getFileChooser();
        // Cancelling the dialog converts nothing.
        if(chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
            // Passing false means the processor does not wait for the conversion result before
            // returning.
            qp.convertFile(window, chooser.getSelectedFile(), false);
        }
    }
}
