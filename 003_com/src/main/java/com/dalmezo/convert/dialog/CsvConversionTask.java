/*
 * A CSV variant of ConversionTask. Its onDone reads the worker's list and shows the purchase
 * warning only when the first result has no transactions. It clears the saved "Template"
 * preference when the template did not match, then passes the list to the ResultHandler. It never
 * writes to a message sink.
 */
package com.dalmezo.convert.dialog;

import java.awt.Container;
import java.util.ArrayList;

import com.dalmezo.common.Preferences;
import com.dalmezo.convert.util.FileSource;
import com.dalmezo.convert.util.OutputFile;
import com.dalmezo.convert.util.ResultHandler;
import com.dalmezo.convert.util.StatementResult;
import com.dalmezo.convert.util.TaskListener;

public final class CsvConversionTask extends ConversionTask
  implements TaskListener
{
  private ConversionWorker csvWorker;
  private ResultHandler resultHandler;

  public CsvConversionTask(ConversionWorker paramConversionWorker, String paramString, FileSource paramFileSource, Container paramContainer, ResultHandler paramResultHandler, Preferences paramPreferences)
  {
    // The output is a CSV OutputFile with no file, so any warning text names the ".csv" extension.
    super(paramFileSource, paramString, new OutputFile(null, "csv"), false, paramContainer, paramPreferences);

    this.csvWorker = paramConversionWorker;
    this.resultHandler = paramResultHandler;
  }

  public final void onDone() {
    this.progressView.close();
    // Clearing the list first means a failed get leaves it null; that failure only prints a stack
    // trace and returns, with no dialog and no warning.
    this.results = null;
    try {
      this.results = ((ArrayList)this.csvWorker.get());
    } catch (Exception localException) {
      localException.printStackTrace();
      return;
    }

    StatementResult localStatementResult = (StatementResult)this.results.get(0);
    // With zero transactions the handler is not called and the template preference is kept.
    if (localStatementResult.transactionCount == 0) {
      super.showTrialWarning();
      return;
    }if (!localStatementResult.templateMatched)
      this.settings.putString("Template", "");
    if (this.resultHandler != null)
      this.resultHandler.handleResults(this.results);
  }
}
