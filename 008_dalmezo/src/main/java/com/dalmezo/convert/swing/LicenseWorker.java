/*
 * Builds a license off the event thread and reports the outcome. doInBackground passes product,
 * name, key and secret to LicenseBuilder.build. A result starting with "&" is returned without
 * that first character. Any other result is written to the license file, if one was given, and
 * rechecked. done then shows a message on the event thread and, for a JFrame parent, sets its
 * title from a new LicenseValidator's account check.
 */
package com.dalmezo.convert.swing;

import java.awt.Container;
import java.io.File;
import java.util.concurrent.ExecutionException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import com.dalmezo.util.FileUtil;
import com.dalmezo.convert.core.ConverterSettings;
import com.dalmezo.convert.license.LicenseBuilder;
import com.dalmezo.convert.license.LicenseChecker;
import com.dalmezo.convert.license.LicenseValidator;

/**
*
* Obtains a license in the background, saves it and reports the result
*/

public final class LicenseWorker extends SwingWorker {

	private File licenseFile = null;
	private String product;
	private String name;
	private String account;
	private String key;
	private String secret;
	private Container parent; //Its title is refreshed after validation
	private boolean trialMode;
	private ConverterSettings settings;

	public LicenseWorker(ConverterSettings settings, File licenseFile, String product, String name, String account, boolean trialMode, String key, String secret, Container parent) {
		this.licenseFile = licenseFile;
		this.product = product;
		this.name = name;
		this.account = account;
		this.key = key;
		this.secret = secret;
		this.parent = parent;
		this.trialMode = trialMode;
		this.settings = settings;
	}

	@Override
	public final void done() {
		try {
			// get does not wait here because done runs only after doInBackground has finished.
			String verified = (String) get();

			// A result shorter than five characters or starting with "&" is shown as an error with
			// its first character dropped. Anything else is reported as validated.
			if (verified == null || verified.length() < 5 || verified.startsWith("&")) {
				JOptionPane.showMessageDialog(parent,
						verified.substring(1), "Error",
						JOptionPane.ERROR_MESSAGE);
			} else {
				JOptionPane.showMessageDialog(parent, verified, "Validated",
						JOptionPane.INFORMATION_MESSAGE);
				if (parent instanceof JFrame) {
					LicenseValidator licenseValidator = new LicenseValidator(trialMode, settings);
					String verify = licenseValidator.checkAccount(account);
					((JFrame) parent).setTitle(verify);
				}
			}

		} catch (InterruptedException | ExecutionException e) {
			// Interrupted or failed background work is only printed, and the user sees no dialog.
			e.printStackTrace();
		}

	}

	@Override
	public final Object doInBackground() {
		String verified;

		LicenseBuilder licenseBuilder = new LicenseBuilder();

		verified = licenseBuilder.build(product, name , key, secret);

		// A leading "&" marks a builder error; the marker is removed and nothing is saved.
		if (verified.startsWith("&")) {
			return verified.substring(1);
		}

		// Without a license file the built license is neither saved nor rechecked, yet the success
		// message is still returned.
		if (licenseFile != null) {
			FileUtil.writeFile(verified, licenseFile);
			new LicenseChecker();
			LicenseChecker.recheck(product, licenseFile, null, 1);
		}
		return "License has been found and is valid";
	}

}
