package com.dalmezo.convert.dialog;

import java.awt.Container;

import com.dalmezo.common.Preferences;
import com.dalmezo.convert.util.FileSource;
import com.dalmezo.convert.util.OutputFile;
import com.dalmezo.convert.util.StatementResult;

/**
 * Adds a hint when a conversion produced no transactions. The wording depends on whether it ran
 * from the Preview screen.
 */
public final class PreviewConversionTask extends ConversionTask
{
  private boolean previewMode;
  private MessageSink messages;

  public PreviewConversionTask(ConversionWorker paramConversionWorker, FileSource paramFileSource, String paramString, OutputFile paramOutputFile, Container paramContainer, MessageSink paramMessageSink, boolean paramBoolean, Preferences paramPreferences)
  {
    super(paramConversionWorker, paramMessageSink, paramFileSource, paramString, paramOutputFile, false, paramContainer, paramPreferences);

    this.previewMode = paramBoolean;
    this.messages = paramMessageSink;
  }

  public final void onDone()
  {
    // The parent runs first, so results is already taken from the worker.
    super.onDone();
    if ((this.results != null) && (((StatementResult)this.results.get(0)).transactionCount <= 0)) {
      // The status is cleared so that only the column-name hint remains.
      this.messages.setStatus("");
      if (this.previewMode)
        this.messages.setHint("Check column names at bottom of Preview screen.");
      else
        this.messages.setHint("Run with Preview to configure column names.");
    }
  }
}
