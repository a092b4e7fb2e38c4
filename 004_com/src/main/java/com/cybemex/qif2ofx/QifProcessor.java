package com.cybemex.qif2ofx;

import com.dalmezo.util.PreferenceStore;
import com.dalmezo.convert.OfxWriter;
import com.dalmezo.convert.DateReader;
import com.dalmezo.convert.currency.AccountSettings;
import com.dalmezo.convert.util.OutputTarget;
import com.dalmezo.convert.util.StatementSource;
import com.dalmezo.convert.swing.ProgressPanel;
import com.dalmezo.convert.swing.ConversionResultHandler;
import com.dalmezo.convert.swing.OutputFileCreator;
import com.dalmezo.convert.swing.ConvertWindow;
import com.dalmezo.convert.swing.LogPane;
import com.dalmezo.convert.swing.ConversionWorker;
import com.dalmezo.convert.swing.TextAreaStream;

import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.JTextArea;

/**
 * Converts QIF input to the destination format.
 */
public final class QifProcessor {
    private Container parent;
    private LogPane statusSink;
    private PreferenceStore preferences;
    private String format;
    private String title;

    /**
     * The format is lowercased once here, so every later use sees lowercase.
     */
    public QifProcessor(String title, Container parent, String format, PreferenceStore preferences, LogPane statusSink) {
        this.title = title;
        this.statusSink = statusSink;
        this.parent = parent;
        this.format = format.toLowerCase();
        this.preferences = preferences;
    }

    /**
     * Read a selected file.
     *
     * @param window GUI control class
     * @return the output file, or null if nothing was converted
     */
    public final File convertFile(ConvertWindow window, File rawInputFile, boolean cmd) {
        // Account info is written to the preferences before the flags below are read.
        if(preferences != null) window.getAccountSettings().saveSettings(preferences);
        // pick date order
        boolean readUsDates = true;
        // With no preferences, dates are read in US order and splits are not decomposed.
        if(preferences != null)
        {
            readUsDates = preferences.getBoolean("readusdates", true);
        }

        // read split handling flag
        boolean decomposeSplits = false;
        if(preferences != null)
        {
            decomposeSplits = preferences.getBoolean("decomposesplits", false);
        }

        File bf = convert(rawInputFile, false, readUsDates, decomposeSplits, window.getAccountSettings(), cmd);

        // Reported even when bf is null because nothing was converted.
        window.setFiles(rawInputFile, bf);
        return bf;
    }

    /**
     * Read transactions from input file.
     * @return the output file, or null if the input file does not exist or nothing was converted
     */
    public final File convertPath(String rawInput, boolean usDates, AccountSettings accountInfo) {
        File rawInputFile;
        // A missing file is only logged; null is returned instead of throwing.
        if((rawInputFile = new File(rawInput)).exists()) {
            // The command-line path never decomposes splits and marks the output as coming from
            // the command line.
            return convert(rawInputFile, true, usDates, false, accountInfo, true);
        }
        statusSink.onWarning("Input file " + rawInput + " not found\n");
        return null;
    }

    /**
     * Returns null when the destination refuses the account type, the input has no reader, or the
     * output has no writer; otherwise returns the output file.
     */
    private File convert(File rawInputFile, boolean fromCmdLine, boolean usDates, boolean decomposeSplits, AccountSettings advancedToQTQFX, boolean cmd) {
        // make sure the conversion may go ahead
        if(!OutputFileCreator.validateFid(parent, format, advancedToQTQFX.getInstitutionId())) {
            return null;
        }

        // open the QIF input
        StatementSource stringQifReader;
        if((stringQifReader = new StatementSource(rawInputFile, statusSink)).stream == null) {
            return null;
        }
        OutputFileCreator outputTarget;
        if((outputTarget = new OutputFileCreator(stringQifReader, format, parent, statusSink, fromCmdLine, false)).stream == null) {
            return null;
        }
        readDates(stringQifReader, outputTarget, usDates, decomposeSplits, outputTarget.getBaseName(), advancedToQTQFX, parent, cmd);
        return outputTarget.file;
    }

    /**
     * Read source from a URL.
     */
    public final void readUrl(String urlstring, AccountSettings accountInfo, JTextArea options) {
        InputStream is;
        try {
            // Bad or unreachable URLs are reported on stderr and the method returns without
            // producing output.
            URL url = new URL(urlstring);
            is = url.openStream();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            System.err.println("URL not valid");
            return;
        } catch (IOException e) {
            e.printStackTrace();
            System.err.println("Cannot open URL");
            return;
        }

        TextAreaStream pfso = new TextAreaStream(options);
        // URL input always uses US date order, no split decomposition, header "Host", no parent
        // component, and cmd true (wait for the output).
        readDates(new StatementSource(is, 0L, statusSink), new OutputTarget(pfso, format), true,
                false, "Host", accountInfo, null, true);
    }


    /**
     * Reads the dates from the QIF input and sets up the conversion.
     */
    private void readDates(StatementSource inputQifReader, OutputTarget output, boolean usDates, boolean decomposeSplits, String headerMessage, AccountSettings accountInfo, Container parentComponent, boolean cmd) {
        this.statusSink.onWarning("Reading dates in " + ConvertWindow.dateFormatName(usDates) + ".\n");
        // The bounds depth defaults to 1 when the preference is absent.
        OfxWriter fso = new OfxWriter(
                title, output.stream, accountInfo, headerMessage, format, new ArrayList(),
                decomposeSplits, 0.0D, false, false,
                preferences == null ? 1 : preferences.getInt("lastbounds_depth", 1));
        // The date reader uses the date options from the account info as well as the chosen date
        // order.
        DateReader dateReadingThread = new DateReader(inputQifReader, title, usDates, accountInfo.getDateOptions(), accountInfo.isSwitchSign());
        ConversionWorker dialogThread = new ConversionWorker(dateReadingThread);
        ConversionResultHandler converter = new ConversionResultHandler(dialogThread, statusSink, inputQifReader, title, output, false, parent, preferences);
        ProgressPanel fwf = new ProgressPanel(parentComponent, dialogThread, fso, statusSink, converter);
        // The runner starts the worker when it is built; with cmd true (batch and URL runs) this
        // waits for the output before returning.
        if(cmd) {
            fwf.awaitResult();
        }
    }
}
