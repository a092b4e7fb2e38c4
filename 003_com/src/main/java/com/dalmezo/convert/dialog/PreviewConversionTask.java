/*
 * Extends ConversionResultHandler. After the parent's execute, if the first result has no
 * transactions, it sends an empty warning and then a caution. The caution's wording depends on
 * whether the run came from the preview screen, and in either case it points the user to where
 * column names are set.
 */
package com.dalmezo.convert.dialog;

import java.awt.Container;

import com.dalmezo.util.PreferenceStore;
import com.dalmezo.convert.util.StatementSource;
import com.dalmezo.convert.util.OutputTarget;
import com.dalmezo.convert.util.Statement;
import com.dalmezo.convert.swing.ConversionResultHandler;
import com.dalmezo.convert.swing.ConversionWorker;
import com.dalmezo.convert.swing.LogPane;

public final class PreviewConversionTask extends ConversionResultHandler
{
  private boolean previewMode;
  private LogPane messages;

  public PreviewConversionTask(ConversionWorker paramConversionWorker, StatementSource paramFileSource, String paramString, OutputTarget paramOutputFile, Container paramContainer, LogPane paramMessageSink, boolean paramBoolean, PreferenceStore paramPreferences)
  {
    super(paramConversionWorker, paramMessageSink, paramFileSource, paramString, paramOutputFile, false, paramContainer, paramPreferences);

    this.previewMode = paramBoolean;
    this.messages = paramMessageSink;
  }

  public final void execute()
  {
    super.execute();
    // Null results skip the messages; a non-null list must have a first element.
    if ((this.results != null) && (((Statement)this.results.get(0)).transactionCount <= 0)) {
      this.messages.onWarning("");
      if (this.previewMode)
        this.messages.onCaution("Check column names at bottom of Preview screen.");
      else
        this.messages.onCaution("Run with Preview to configure column names.");
    }
  }
}
