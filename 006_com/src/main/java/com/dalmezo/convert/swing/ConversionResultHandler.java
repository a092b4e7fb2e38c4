/*
 * Runs after a background conversion to report its outcome. execute closes the statement source,
 * collects the result list from the worker, logs the saved file path and result message, bumps a
 * run counter in the preferences, and finally shows the trial notice. showTrialNotice builds an
 * HTML message from the space-separated product name and shows it in a dialog with a clickable
 * purchase link, unless the name carries the wrapped trial or full key.
 */
package com.dalmezo.convert.swing;

import java.awt.Container;
import java.awt.Font;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import com.dalmezo.util.AppConstants;
import com.dalmezo.util.PreferenceStore;
import com.dalmezo.convert.account.SettingsStore;
import com.dalmezo.convert.currency.AccountSettings;
import com.dalmezo.convert.util.Callback;
import com.dalmezo.convert.util.OutputTarget;
import com.dalmezo.convert.util.StatementSource;
import com.dalmezo.convert.util.Statement;

public class ConversionResultHandler implements Callback
{
    protected StatementSource source;
    private OutputTarget output;
    private String productName;

    private LogPane statusLog;
    private boolean shownWarning;
    /**
     * Optional; when null, the run counter update is skipped.
     */
    protected PreferenceStore settings;
    private Container parentWindow;
    private ConversionWorker worker;
    /**
     * Raw list filled by worker.get(); its first element is read as the summary Statement.
     */
    protected ArrayList results;

    public ConversionResultHandler(ConversionWorker worker, LogPane statusLog, StatementSource source,
            String productName, OutputTarget output, boolean top, Container parentWindow, PreferenceStore settings)
    {
        this.worker = worker;
        this.statusLog = statusLog;
        this.source = source;
        this.productName = productName;
        this.parentWindow = parentWindow;
        this.output = output;
        shownWarning = false;
        this.settings = settings;
    }

    /** Without a preferences store: the run counter is not kept. */
    public ConversionResultHandler(ConversionWorker worker, LogPane statusLog, StatementSource source,
            String productName, OutputTarget output, boolean top, Container parentWindow)
    {
        this(worker, statusLog, source, productName, output, top, parentWindow, null);
    }

    /** For handlers that fetch the results themselves and log nothing. */
    public ConversionResultHandler(StatementSource source, String productName, OutputTarget output, boolean top,
            Container parentWindow, PreferenceStore settings)
    {
        this(null, null, source, productName, output, top, parentWindow, settings);
    }

    @Override
    public void execute()
    {
        // The source is closed before waiting for the worker, whatever the outcome.
        source.close();

        if (worker != null)
        {
            try
            {
                // get waits until the background conversion finishes if it has not already. An
                // interruption is only printed, while a failure inside the conversion clears the
                // busy indicator and shows the cause in an error dialog. In both cases results
                // keeps its earlier value, null for a fresh handler, so the reporting below is
                // skipped.
                results = (ArrayList)worker.get();
            }

            catch (InterruptedException ex)
            {
                ex.printStackTrace();
            }

            catch (ExecutionException ex)
            {
                ex.printStackTrace();
                if (statusLog != null)
                    statusLog.setBusy(false);
                JOptionPane.showMessageDialog(parentWindow, "The conversion failed: " + ex.getCause(),
                        "Error", JOptionPane.ERROR_MESSAGE);
            }
        }

        Statement summary = null;

        if (statusLog != null && results != null)
        {
            // The first element of the result list must be the Statement, and the list must
            // not be empty.
            summary = (Statement)results.get(0);

            // Only a statement with at least one transaction clears the busy state and writes to
            // the log.
            if (summary.transactionCount > 0)
            {
                statusLog.setBusy(false);

                String s;

                if (output.file == null)
                    s = null;
                else
                    s = output.file.getPath();

                // The saved path is logged only when both output.file and output.fileName are set.
                if (s != null && output.fileName != null)
                    statusLog.onSuccess((new StringBuilder(
                            "Your conversion is saved as:\n     ")).append(s)
                            .append("\n").toString());
                if (summary.resultMessage != null && summary.resultMessage.length() > 0)
                    statusLog.onSuccess((new StringBuilder(String
                            .valueOf(summary.resultMessage))).append("\n")
                            .toString());
                statusLog.onReset();
            }
            if (settings != null)
            {
                try
                {
                    // Counts reports under the lastbounds_depth key, starting from 0; any failure
                    // to read or write the value is ignored.
                    int j = settings.getInt("lastbounds_depth", 0);
                    j++;
                    settings.putInt("lastbounds_depth", j);
                }
                catch (Exception ex)
                {
                }
            }
        }

        // Called even after a failure, in which case summary is null.
        showTrialNotice(summary);
    }

    /**
     * The trial and purchase dialog; it is skipped for a licensed title.
     */
    final void showTrialNotice(Statement summary)
    {
        Statement summaryCopy = summary;
        ConversionResultHandler self = this;

        if (productName != null && self.parentWindow != null)
        {
            // The product name needs at least two space-separated words, since the second is read
            // unconditionally. Example: "X Connect Pro" gives kind Pro and intent Connect; a
            // two-word name gives an empty kind.
            String[] parts = self.productName.split(" ");
            String kind = parts.length > 2 ? (parts[2].equals("Pro") ? "Pro" : "") : "";
            boolean connect = parts[1].toLowerCase().contains("connect");
            String intent = connect ? "Connect" : "Convert";

            String lowerName = self.productName.toLowerCase();
            // Names starting with csv, in any case, quote SettingsStore.retryLimit as the count of
            // saved transactions; all others quote SettingsStore.pageSize.
            String trialMessage = "<center><b>You are running in Trial mode</b><br><br>You are viewing complete conversion results but only the first <b>"
                    + (lowerName.startsWith("csv")
                            ? SettingsStore.retryLimit
                            : SettingsStore.pageSize)
                    + " transactions</b><br> will be saved and imported into your "
                    + AccountSettings.getRegisterLabel(self.output.suffix)
                    + ".<br>";

            // An expired marker in the name replaces the whole trial text.
            if (self.productName.contains(AppConstants.trialMarker + AppConstants.capitalize(AppConstants.expiredKey)))
            {
                trialMessage = "Trial has expired.<br>";
            }

            String message = trialMessage
                    + "<br>To purchase a " + parts[0].toLowerCase() + " " + intent + " " + kind
                    + " license please visit <a href=\"" + ConvertWindow.buyUrl(self.productName)
                    + "\"> www.statementtools.example</a>";

            // The extra PDF+ note needs a non-empty summary and the worker's finished flag.
            if (summaryCopy != null && summaryCopy.transactionCount > 0 && self.worker.finished)
            {
                message += "<br><br>This conversion used PDF+, you likely should purchase the PDF+ option.";
            }

            message += "</center>";

            // HTML pane so the purchase link can be clicked
            JLabel label = new JLabel();
            Font font = label.getFont();
            // Inline CSS copies the label's font family and weight and adds 2 points, so a 12 pt
            // label font renders at 14 pt.
            StringBuffer html = new StringBuffer("font-family:" + font.getFamily() + ";");
            html.append("font-weight:" + (font.isBold()?"bold":"normal") + ";");
            html.append("font-size:" + (font.getSize()+2) + "pt;");
            JEditorPane msg = new JEditorPane("text/html", "<html><body style=\"" + html + "\">" + message + "</body></html>");
            // Link clicks go to PurchaseLinkListener; the pane is made non-editable because an
            // editable JEditorPane does not fire hyperlink events.
            msg.addHyperlinkListener(new PurchaseLinkListener(self));
            msg.setEditable(false);
            msg.setBackground(label.getBackground());

            // A name containing the wrapped trial or full key suppresses the dialog.
            if (self.productName.contains(AppConstants.wrapWithSeparator(AppConstants.trialKey)) ||
                    self.productName.contains(AppConstants.wrapWithSeparator(AppConstants.fullKey)))
            {
                /**
                 * no message
                 */
            }
            else
            {
                JOptionPane.showMessageDialog(self.parentWindow, msg, "Alert", javax.swing.JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }
}
