/*
 * Acts on a background conversion once it has finished. onDone closes the progress view, reads the
 * worker's result list and reports the first StatementResult to the message sink. It then bumps a
 * run counter in preferences and always ends with the purchase dialog. showTrialWarning builds an
 * HTML message from the space-separated words of the product string. It skips showing that message
 * when the string contains either edition marker. The short constructor passes no worker and no
 * sink, so for that form onDone only closes the view and shows the warning.
 */
package com.dalmezo.convert.dialog;

import java.awt.Container;
import java.awt.Font;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import com.dalmezo.common.LicenseKeys;
import com.dalmezo.common.Preferences;
import com.dalmezo.convert.base.LayoutConstants;
import com.dalmezo.convert.util.FileSource;
import com.dalmezo.convert.util.OutputFile;
import com.dalmezo.convert.util.StatementResult;
import com.dalmezo.convert.util.TaskListener;

public class ConversionTask
  implements TaskListener
{
  /**
   * The worker and sink are passed as null, and false replaces the boolean argument.
   */
  public ConversionTask(FileSource paramFileSource, String paramString, OutputFile paramOutputFile, boolean paramBoolean, Container paramContainer, Preferences paramPreferences)
  {
    this(null, null, paramFileSource, paramString, paramOutputFile, false, paramContainer, paramPreferences);
  }

  public ConversionTask(ConversionWorker paramConversionWorker, MessageSink paramMessageSink, FileSource paramFileSource, String paramString, OutputFile paramOutputFile, boolean paramBoolean, Container paramContainer, Preferences paramPreferences) {
    this.worker = paramConversionWorker;
    this.statusPanel = paramMessageSink;
    this.progressView = paramFileSource;
    this.productInfo = paramString;
    this.output = paramOutputFile;
    this.parent = paramContainer;
    this.settings = paramPreferences;
  }

  /**
   * Called from ConversionWorker.done, by which point the background work has finished, so get
   * returns without waiting.
   */
  public void onDone() {
    this.progressView.close();

    if (this.worker != null) {
      try {
        // If the worker is interrupted or fails, results stays null, the failure is shown in a
        // dialog and the result reporting below is skipped.
        this.results = ((ArrayList)this.worker.get());
      } catch (InterruptedException localInterruptedException) {
        // Restores the interrupt flag that the exception cleared.
        Thread.currentThread().interrupt();
        localInterruptedException.printStackTrace();
        JOptionPane.showMessageDialog(this.parent, "The conversion was interrupted.", "Error", JOptionPane.ERROR_MESSAGE);
      } catch (ExecutionException localExecutionException) {
        localExecutionException.printStackTrace();
        // Unwraps the exception so the dialog shows the conversion's own failure rather than the
        // wrapper.
        Throwable localThrowable = localExecutionException.getCause() != null ? localExecutionException.getCause() : localExecutionException;
        JOptionPane.showMessageDialog(this.parent, "The conversion failed: " + localThrowable, "Error", JOptionPane.ERROR_MESSAGE);
      }
    }

    if ((this.statusPanel != null) && (this.results != null)) {
      // Only the first element is read, so a non-null results list must hold at least one entry.
      StatementResult localStatementResult = (StatementResult)this.results.get(0);
      // With zero transactions nothing is appended to the sink and setRunning(false) is not
      // called.
      if (localStatementResult.transactionCount > 0) {
        this.statusPanel.setRunning(false);
        String str = this.output.file == null ? null : this.output.file.getPath();
        // The saved path is reported only when the output has both a file and data.
        if ((str != null) && (this.output.data != null)) {
          this.statusPanel.appendText("Your conversion is saved as:\n     " + str + "\n");
        }

        if ((localStatementResult.message != null) && (localStatementResult.message.length() > 0)) {
          this.statusPanel.appendText(localStatementResult.message + "\n");
        }

        this.statusPanel.showText();
      }

      if (this.settings != null) {
        try {
          // The counter starts at 0 and goes up by one for each run that returns results; any
          // storage exception is swallowed so that the warning step still runs.
          int i = this.settings.getInt("lastbounds_depth", 0);
          this.settings.putInt("lastbounds_depth", ++i);
        }
        catch (Exception localException)
        {
        }
      }
    }
    // This runs on every path, including the interrupted and failed ones.
    showTrialWarning();
  }

  final void showTrialWarning()
  {
    if ((this.productInfo != null) && (this.parent != null)) {
      // For example, "Bank Connect Pro" yields a name of "Bank", connect mode and "Pro"; at least
      // two words are needed, or reading index 1 throws.
      String[] arrayOfString = this.productInfo.split(" ");
      String str1 = "";
      if ((arrayOfString.length > 2) && (arrayOfString[2].equals("Pro")))
        str1 = "Pro";
      boolean bool = arrayOfString[1].toLowerCase().contains("connect");
      String str2 = bool ? "Connect" : "Convert";

      String str3 = this.productInfo.toLowerCase();
      // The limit is csvTrialLimit when the product string starts with "csv" in any case, and
      // trialLimit otherwise; in non-connect mode an extension of "QIF" adds " to the .qif file".
      String str4 = "<html>Trial mode will only " + (bool ? "upload " : "save") + " the first "+(str3.startsWith("csv") ? LayoutConstants.csvTrialLimit : LayoutConstants.trialLimit)+" account transactions" + (bool ? "" : new StringBuilder(" to the .").append(this.output.extension.toLowerCase()).append(" file").toString()) + ".<br>";
      // When this marker is found, the limit sentence is replaced, but the purchase text that
      // follows is still appended.
      if (this.productInfo.contains(LicenseKeys.trialPrefix + LicenseKeys.lookup(LicenseKeys.expiredCode)))
        str4 = "<html>Trial has expired.<br>";
      str4 = str4 + "To purchase " + arrayOfString[0].toLowerCase() + " " + str2 + " " + str1 + " please visit <br> ";

      str4 = str4 + "<a href=\"" + UrlBuilder.shopUrl(this.productInfo) + "\">" + " www.vendor.example</a></html>";

      JLabel localJLabel = new JLabel();
      Font localFont = localJLabel.getFont();
      // The CSS comes from a fresh JLabel's default font, two points larger, so the HTML matches
      // the look and feel's label text.
      StringBuffer localStringBuffer = new StringBuffer("font-family:" + localFont.getFamily() + ";");
      localStringBuffer.append("font-weight:" + (localFont.isBold() ? "bold" : "normal") + ";");
      localStringBuffer.append("font-size:" + (localFont.getSize() + 2) + "pt;");

      JEditorPane localJEditorPane = new JEditorPane("text/html", "<html><body style=\"" + localStringBuffer + "\">" + str4 + "some text, and <a href=\"" + "https://www.vendor.example/shop/" + arrayOfString[0] + "-convert" + (str1.length() > 0 ? "-pro" : "") + (this.productInfo.contains("PDF+") ? "-plus" : "") + "/\"> www.vendor.example</a></body></html>");
      // A JEditorPane fires hyperlink events only while it is not editable, so the next line is
      // needed for the listener to receive clicks.
      localJEditorPane.addHyperlinkListener(new PurchaseLinkListener(this));
      localJEditorPane.setEditable(false);
      localJEditorPane.setBackground(localJLabel.getBackground());
      // licensed editions get no trial warning
      if ((!this.productInfo.contains(LicenseKeys.resolve(LicenseKeys.fullEdition))) && (!this.productInfo.contains(LicenseKeys.resolve(LicenseKeys.proEdition))))
      {
        // Type 2 is JOptionPane.WARNING_MESSAGE.
        JOptionPane.showMessageDialog(this.parent, localJEditorPane, "Warning", 2);
      }
    }
  }

  /**
   * progressView, results and settings have package access so that CsvConversionTask can use them
   * in its own onDone.
   */
  FileSource progressView;
  private OutputFile output;
  private String productInfo;
  private Container parent;
  private ConversionWorker worker;
  ArrayList results;
  private MessageSink statusPanel;
  Preferences settings;
}
