package com.dalmezo.convert.swing;

import java.util.ArrayList;

import javax.swing.SwingWorker;

import com.dalmezo.convert.BaseParser;
import com.dalmezo.convert.BaseExporter;
import com.dalmezo.convert.util.Callback;
import com.dalmezo.convert.util.ProgressCallback;

/**
 * ConversionWorker
 * This allows us to run conversion in a background thread and return when it
 * is done...which allows us to multitask and display a progress dialog.
 *
 */
public final class ConversionWorker extends SwingWorker implements ProgressCallback
{
	/**
	 * passed to the converter while it runs and closed when done
	 */
    static BaseExporter progressListener;
    ProgressPanel progressDialog;
    Callback completionListener;

    private BaseParser converterJob;
	private ArrayList resultRows;
	boolean finished;
	/** set once done() has finished the writer and run the completion listener */
	volatile boolean completed;

    public ConversionWorker(BaseParser converter)
    {
        converterJob = converter;
    }

    /**
     * cleanup when done
     */
    @Override
    public final void done()
    {
        try {
        // Runs on the event thread after doInBackground returns. The progress frame is disposed
        // before the completion listener runs, so any result dialog is not hidden behind it;
        // progressDialog must be set by then.
        if (progressListener != null)
            progressListener.finish(null);

        if (progressDialog.frame != null)
            progressDialog.frame.dispose();

        if (completionListener != null)
            completionListener.execute();
        } finally {
            completed = true;
        }
    }

    /**
     * called by converter when progress made
     */
    @Override
    public final boolean reportProgress(int percent)
    {
        // Publishes the value as the worker's "progress" property; this method always returns
        // false.
        super.setProgress(percent);
        return false;
    }

    /**
     * Indeterminate progress is not shown apart; the bar stays as it is.
     */
    @Override
    public final void onComplete(boolean indeterminate)
    {
    }

    /**
     * Messages from the reader go to the console; the progress window shows only the bar.
     */
    @Override
    public final void showMessage(String message)
    {
        System.out.println(message);
    }

    @Override
    public final void showMessageWithProgress(String message, int percent)
    {
        showMessage(message);
        reportProgress(percent);
    }

    /**
     * start in background
     */
    @Override
    public final Object doInBackground()
    {
        // Runs off the event thread. progressListener is static, so every worker shares the same
        // writer.
        ConversionWorker self = this;
        self.resultRows = self.converterJob.newEntryList(
                progressListener, self);

        return self.resultRows;
    }
}
