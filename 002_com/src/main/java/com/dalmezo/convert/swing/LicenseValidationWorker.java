/*
 * Fetches a license through LicenseClient off the event thread, then reports the result on it.
 * doInBackground returns either an error string marked by a leading '&' or a fixed success
 * message. When a file was supplied, it first saves the fetched text to that file and registers
 * it. done then shows an error or a confirmation dialog, and on success retitles a JFrame parent
 * with a fresh status report.
 */
package com.dalmezo.convert.swing;

import com.dalmezo.convert.ConvertUtils;
import com.dalmezo.convert.dates.ConvertContext;
import com.dalmezo.convert.license.LicenseClient;
import com.dalmezo.convert.license.LicenseRegistry;
import com.dalmezo.convert.license.StatusReporter;

import java.awt.Container;
import java.io.File;
import java.util.concurrent.ExecutionException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

public final class LicenseValidationWorker
	extends SwingWorker
{
	private File file = null;

	private String userName;

	private String productName;
	private String password;
	private String licenseCode;
	private Container parentComponent;
	private boolean forceRefresh;
	private ConvertContext context;

	public LicenseValidationWorker(ConvertContext cxt, File file, String userName, String productName, boolean forceRefresh, String password, String licenseId, Container parentComponent)
	{
		this.file = file;
		this.userName = userName;
		this.productName = productName;
		this.password = password;
		this.licenseCode = licenseId;
		this.parentComponent = parentComponent;
		this.forceRefresh = forceRefresh;
		this.context = cxt;
	}

	public final void done()
	{
		String outcome;
		try {
			outcome = (String)get();
			// Outcomes shorter than five characters are also shown as errors, with their first
			// character cut off just like the '&' marker.
			if ((outcome == null) || (outcome.length() < 5) || (outcome.startsWith("&")))
			{
				JOptionPane.showMessageDialog(this.parentComponent, outcome.substring(1), "Error", 0);
			} else
			{
				JOptionPane.showMessageDialog(this.parentComponent, outcome, "Validated", 1);
				if ((this.parentComponent instanceof JFrame)) {
					// The new title comes from a fresh StatusReporter built from the stored
					// refresh flag and context.
					String licenseStatusDisplay = new StatusReporter(this.forceRefresh, this.context).report(this.productName);
					((JFrame)this.parentComponent).setTitle(licenseStatusDisplay);
				} 
			}
		} catch (InterruptedException | ExecutionException e)
		{
			// Failures from get() are only printed, and no dialog appears.
			e.printStackTrace();
		}
	}

	public final Object doInBackground()
	{
		new LicenseClient();

		File file = this.file;
		String outcome = "", userName = this.userName, password = this.password, licenseCode = this.licenseCode;
		
		outcome = LicenseClient.fetchLicense( userName, password, licenseCode);
		// A leading '&' marks an error message; done() strips it for display
		if (!outcome.startsWith("&"))
		{
			// With no file, the fetched text is neither saved nor registered, yet the success
			// message is still returned.
			if (file != null)
			{
				ConvertUtils.saveTextToFile(outcome, file);

				new LicenseRegistry();
				LicenseRegistry.register( userName, file, null, 1);
			}
			outcome = "License has been found and is valid";
		}
		return outcome;
	}
}
