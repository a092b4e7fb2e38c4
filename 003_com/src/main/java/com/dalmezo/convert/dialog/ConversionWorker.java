/*
 * A SwingWorker that runs Logger2.convert on the shared static page in the background. Progress
 * goes to SwingWorker's progress property, while titles and the indeterminate state go to the
 * ReaderRunner's frame and progress bar. done runs on the event thread: it clears the page's
 * account, disposes the frame and then calls the listener. runner must be set before any progress
 * call or done; listener may be null.
 */
package com.dalmezo.convert.dialog;

import java.util.ArrayList;

import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

import com.dalmezo.common.Account;
import com.dalmezo.convert.Logger2;
import com.dalmezo.convert.Page;
import com.dalmezo.convert.util.ProgressListener;
import com.dalmezo.convert.util.TaskListener;

public final class ConversionWorker extends SwingWorker
  implements ProgressListener
{
  ReaderRunner runner;
  TaskListener listener;
  /**
   * This field is static, so one page is shared by every worker and has to be set before execute.
   */
  static Page page;
  private Logger2 converter;
  private ArrayList results;

  public ConversionWorker(Logger2 paramConverter)
  {
    this.converter = paramConverter;
  }

  public final void done()
  {
    if (page != null) {
      page.setAccount((Account) null);
    }
    if (this.runner.frame != null)
      this.runner.frame.dispose();
    if (this.listener != null)
      this.listener.onDone();
  }

  public final void updateProgress(int paramInt)
  {
    // SwingWorker.setProgress accepts only 0 to 100 and throws IllegalArgumentException for any
    // other value.
    super.setProgress(paramInt);
  }

  public final void setIndeterminate(boolean paramBoolean) {
    JProgressBar localJProgressBar = this.runner.getProgressBar();
    if (localJProgressBar != null)
      localJProgressBar.setIndeterminate(paramBoolean);
  }

  public final void setTitle(String paramString) {
    ReaderRunner localReaderRunner = this.runner;
    if (localReaderRunner.frame != null)
      localReaderRunner.frame.setTitle(paramString);
  }

  public final void updateStatus(String paramString, int paramInt) {
    setTitle(paramString);
    super.setProgress(paramInt);
  }

  public final Object doInBackground()
  {
    // Runs off the event thread; the returned list becomes the value of get().
    this.results = this.converter.convert(page, this);
    return this.results;
  }
}
