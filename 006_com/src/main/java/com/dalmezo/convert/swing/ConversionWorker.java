package com.dalmezo.convert.swing;

import java.util.ArrayList;

import javax.swing.SwingWorker;

import com.dalmezo.convert.BaseParser;
import com.dalmezo.convert.BaseWriter;
import com.dalmezo.convert.currency.ConvertListener;
import com.dalmezo.convert.currency.ReportContext;

/**
 * ConversionWorker
 * This allows us to run conversion in a background thread and return when it
 * is done...which allows us to multitask and display a progress dialog.
 *
 */
public final class ConversionWorker extends SwingWorker implements ReportContext
{
	/**
	 * passed to the converter while it runs and closed when done
	 */
    static BaseWriter progressListener;
    ProgressPanel progressDialog;
    ConvertListener completionListener;

    private BaseParser converterJob;
	private ArrayList resultRows;
	boolean finished;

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
        // Runs on the event thread after doInBackground returns. The progress frame is disposed
        // before the completion listener runs, so any result dialog is not hidden behind it;
        // progressDialog must be set by then.
        if (progressListener != null)
            progressListener.close(null);

        if (progressDialog.frame != null)
            progressDialog.frame.dispose();

        if (completionListener != null)
            completionListener.onComplete();
    }

    /**
     * called by converter when progress made
     */
    @Override
    public final boolean updateProgress(int percent)
    {
        // Publishes the value as the worker's "progress" property; this method always returns
        // false.
        super.setProgress(percent);
        return false;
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
        self.resultRows = self.converterJob.parse(
                progressListener, self);

        return self.resultRows;
    }
}
