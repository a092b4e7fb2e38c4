/*
 * Handles the end of a CSV conversion: closes the progress source, reads the result list, and
 * either shows the inherited trial notice when nothing was converted or passes the results to the
 * record listener. A statement without a footer clears the stored Template setting before the
 * listener runs.
 */
package com.dalmezo.convert.swing;

import java.awt.Container;
import java.util.ArrayList;

import com.dalmezo.convert.util.Callback;
import com.dalmezo.convert.util.OutputTarget;
import com.dalmezo.convert.util.RecordListener;
import com.dalmezo.convert.util.Statement;
import com.dalmezo.convert.util.StatementSource;
import com.dalmezo.util.PreferenceStore;

public final class CsvConversionWorker extends ConversionResultHandler implements Callback {
	private ConversionWorker job2;
	private RecordListener callback;

	public CsvConversionWorker(ConversionWorker conversionJob, String titleText,
			StatementSource progressSource, Container parentContainer, RecordListener listener, PreferenceStore settingsParam) {
		super(progressSource, titleText, new OutputTarget(null, "csv"), false, parentContainer, settingsParam);
		job2 = conversionJob;
		callback = listener;
	}

	public final void execute() {
		source.close();
		results = null;
		try {
			// If reading the result fails, the error is printed and nothing else happens.
			results = (ArrayList) job2.get();
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		Statement stats = (Statement) results.get(0);

		if (stats.transactionCount == 0) {
			super.showTrialNotice(stats);
			return;
		}
		if (!stats.hasFooter && settings != null)
			settings.putString("Template", "");
		if (callback != null)
			callback.onRecordsLoaded(results);
	}
}
