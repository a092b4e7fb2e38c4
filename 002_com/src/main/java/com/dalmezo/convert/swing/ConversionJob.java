/*
 * Holds the inputs, outputs and UI references for one conversion run, and warns the user before
 * falling back to preview. The fields are public and shared by the windows that drive the
 * conversion.
 */
package com.dalmezo.convert.swing;

import com.dalmezo.convert.dates.ParserSettings;
import com.dalmezo.convert.currency.AccountSettings;
import com.dalmezo.convert.util.OutputTarget;
import com.dalmezo.convert.util.Statement;
import com.dalmezo.util.swing.BoundsFrame;
import com.dalmezo.util.PreferenceStore;

import java.io.ByteArrayOutputStream;
import java.io.File;

public final class ConversionJob {
    public boolean ready;
    public boolean enabled;
    public boolean previewMode;
    /**
     * usDates and doQifAccountName are separate from the flags above and are not set by the
     * constructor.
     */
    public boolean dirty;
    // pdf2qif only: US date order and the QIF account name switch
    public boolean usDates, doQifAccountName;
    public PreferenceStore settings;
    public ParserSettings data;
    public String message = "";
    public String accountName = "";
    public String fileLabel = "";
    public AccountSettings progress;
    public ConvertWindow handler;
    public BoundsFrame log;
    public OutputTarget format;
    public File outputFile;
    /**
     * Buffers that hold the standard and log output of the run.
     */
    public ByteArrayOutputStream stdBuffer;
    public ByteArrayOutputStream logBuffer;

    public ConversionJob(ParserSettings data, boolean splitPages, BoundsFrame log,
                         ConvertWindow handler, String accountName, String fileLabel, File outputFile,
                         PreferenceStore settings, boolean previewMode) {
        this.data = data;
        // The constructor changes the shared ParserSettings object, not a copy, so other holders
        // of data see the new splitPages value.
        data.splitPages = splitPages;
        this.log = log;
        this.handler = handler;
        this.accountName = accountName;
        this.fileLabel = fileLabel;
        this.outputFile = outputFile;
        this.settings = settings;
        this.previewMode = previewMode;
    }

    /**
     * Warns only when splitPages is false. format must already be set, because its suffix is read.
     */
    public final void warnBeforePreview(Statement source, LogPane app) {
        if (!this.data.splitPages) {
            String message = "Cannot create " + this.format.suffix + " file yet.\n";
            if (!source.hasFooter) {
                message = message + "Column names need to be verified or reconfigured.\n";
            }
            // The larger of the two row counts is reported; for example, 3 valid and 1 skipped
            // gives "3 transactions", and exactly 1 drops the plural "s".
            int count = Math.max(source.validRows, source.skippedRows);
            if (count > 0) {
                message = message + count + " transaction"
                        + (count > 1 ? "s" : "")
                        + " may need to be manually corrected.\n";
            }
            message = message + "Launching Preview mode to do that.";
            app.onCaution(message);
        }
    }
}
