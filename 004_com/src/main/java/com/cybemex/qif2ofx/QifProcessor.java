package com.cybemex.qif2ofx;

import com.dalmezo.common.Preferences;
import com.dalmezo.convert.ConversionJob;
import com.dalmezo.convert.DateReader;
import com.dalmezo.convert.core.AccountInfo;
import com.dalmezo.convert.core.OutputTarget;
import com.dalmezo.convert.core.QifSource;
import com.dalmezo.convert.swing.ConversionRunner;
import com.dalmezo.convert.swing.Converter;
import com.dalmezo.convert.swing.FileOutputTarget;
import com.dalmezo.convert.swing.Fonts;
import com.dalmezo.convert.swing.MessageLog;
import com.dalmezo.convert.swing.ReadProgress;
import com.dalmezo.convert.swing.TextAreaOutput;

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
    private MessageLog statusSink;
    private Preferences preferences;
    private String format;
    private String title;

    /**
     * The format is lowercased once here, so every later use sees lowercase.
     */
    public QifProcessor(String title, Container parent, String format, Preferences preferences, MessageLog statusSink) {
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
    public final File convertFile(Fonts window, File rawInputFile, boolean cmd) {
        // Account info is written to the preferences before the flags below are read.
        window.getAccountInfo().save(preferences);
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

        File bf = convert(rawInputFile, false, readUsDates, decomposeSplits, window.getAccountInfo(), cmd);

        // Reported even when bf is null because nothing was converted.
        window.reportConversion(rawInputFile, bf);
        return bf;
    }

    /**
     * Read transactions from input file.
     * @return the output file, or null if the input file does not exist or nothing was converted
     */
    public final File convertPath(String rawInput, boolean usDates, AccountInfo accountInfo) {
        File rawInputFile;
        // A missing file is only logged; null is returned instead of throwing.
        if((rawInputFile = new File(rawInput)).exists()) {
            // The command-line path never decomposes splits and marks the output as coming from
            // the command line.
            return convert(rawInputFile, true, usDates, false, accountInfo, false);
        }
        statusSink.write("Input file " + rawInput + " not found\n");
        return null;
    }

    /**
     * Returns null when the destination refuses the account type, the input has no reader, or the
     * output has no writer; otherwise returns the output file.
     */
    private File convert(File rawInputFile, boolean fromCmdLine, boolean usDates, boolean decomposeSplits, AccountInfo advancedToQTQFX, boolean cmd) {
        // make sure the conversion may go ahead
        if(!FileOutputTarget.canConvert(parent, format, advancedToQTQFX.getAccountType())) {
            return null;
        }

        // open the QIF input
        QifSource stringQifReader;
        if((stringQifReader = new QifSource(rawInputFile, statusSink)).reader == null) {
            return null;
        }
        FileOutputTarget outputTarget;
        if((outputTarget = new FileOutputTarget(stringQifReader, format, parent, statusSink, fromCmdLine, false)).writer == null) {
            return null;
        }
        readDates(stringQifReader, outputTarget, usDates, decomposeSplits, outputTarget.getHost(), advancedToQTQFX, parent, cmd);
        return outputTarget.outputFile;
    }

    /**
     * Read source from a URL.
     */
    public final void readUrl(String urlstring, AccountInfo accountInfo, JTextArea options) {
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

        TextAreaOutput pfso = new TextAreaOutput(options);
        // URL input always uses US date order, no split decomposition, header "Host", no parent
        // component, and cmd false.
        readDates(new QifSource(is, 0L, statusSink), new OutputTarget(pfso, format), true,
                false, "Host", accountInfo, null, false);
    }


    /**
     * Reads the dates from the QIF input and sets up the conversion.
     */
    private void readDates(QifSource inputQifReader, OutputTarget output, boolean usDates, boolean decomposeSplits, String headerMessage, AccountInfo accountInfo, Container parentComponent, boolean cmd) {
        this.statusSink.write("Reading dates in " + Fonts.describeDateOrder(usDates) + ".\n");
        // The bounds depth defaults to 1 when the preference is absent.
        ConversionJob fso = new ConversionJob(
                title, output.writer, accountInfo, headerMessage, format, new ArrayList(),
                decomposeSplits, 0.0D, false, false,
                preferences.getInt("lastbounds_depth", 1));
        // The date reader uses the date options from the account info as well as the chosen date
        // order.
        DateReader dateReadingThread = new DateReader(inputQifReader, title, usDates, accountInfo.getDateOptions());
        ReadProgress dialogThread = new ReadProgress(dateReadingThread);
        Converter converter = new Converter(dialogThread, statusSink, inputQifReader, title, output, false, parent, preferences);
        ConversionRunner fwf = new ConversionRunner(parentComponent, dialogThread, fso, statusSink, converter);
        // The runner is executed only when cmd is true; otherwise the objects are built but
        // nothing is started here.
        if(cmd) {
            fwf.execute();
        }
    }
}
