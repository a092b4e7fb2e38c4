/*
 * Builds the status text shown for a conversion from license information, and starts the
 * conversion itself when a file is given. convertFile evaluates a fresh LicenseStatus, derives a
 * level value, and assembles either a detailed notice or just the file name and version.
 */
package com.dalmezo.convert.report;

import com.dalmezo.convert.account.ConfigSource;
import com.dalmezo.convert.swing.ConversionWorker2;
import com.dalmezo.util.ImportUtils;
import com.dalmezo.util.AppConstants;

import java.io.File;

public final class ConversionReport {
	/**
	 * Static, so the two-argument constructor sets it for every instance, including ones built
	 * with the one-argument constructor.
	 */
	private static boolean countEnabled;
	private ConfigSource messages;
	private LicenseStatus converter;

	public ConversionReport(boolean countingOn, ConfigSource messages) {
		ConversionReport.countEnabled = countingOn;
		this.messages = messages;
	}

	public ConversionReport(ConfigSource messages) {
		this.messages = messages;
	}

	public final String convert(String file) {
		return convertFile(file, null);
	}

	public final String convertFile(String januaryDate, File file) {
		this.converter = new LicenseStatus();
		String headerString = TrialExemption.exemptOrFormat(this.converter
				.evaluateLicense(januaryDate, januaryDate, file,
						this.messages.getDirectory()),
				this.messages.getDirectory());

		int convertedBalance = 0;
		// Only when counting: the level delta is used, and forced to 1 when headerString is empty
		// and the OCR class loads; getIntSetting on the messages source then yields the final
		// value.
		if (countEnabled) {
			convertedBalance = this.converter.getLevelDelta();
			if ((headerString.length() == 0) && (ImportUtils.loadOcrClass() != null))
				convertedBalance = 1;
		}
		convertedBalance = this.messages.getIntSetting(convertedBalance);

		String fileName = this.messages.getFileName();

		String licenseName = this.messages
				.getOption(this.converter.accountName);

		String licensePrefix = "";
		if (convertedBalance > 0) {
			licensePrefix = "." + AppConstants.wrapWithSeparator(AppConstants.levelKey)
					+ AppConstants.levelEnd;
		}
		licensePrefix = licensePrefix + AppConstants.wrapWithSeparator(AppConstants.separatorKey);

		this.messages.getIntOption(this.converter.level);
		
		headerString = headerString + (this.converter.level > 1 ? this.messages.getIntOption(this.converter.level) : "");

		String licenseStatus;
		// The contact marker is added only when headerString holds "@" or a space, and the level
		// note only when the status code is null.
		if (headerString.length() > 0) {
			licenseStatus = fileName
					+ AppConstants.separator
					+ AppConstants.spacer
					+ ((headerString.contains("@")) || (headerString.contains(" ")) ? AppConstants.wrapWithSeparator(AppConstants.contactKey) : "")
					+ headerString
					+ (licenseName.length() > 0 ? licensePrefix + licenseName
							: "")
					+ (this.converter.getStatusCode() == null ? ". ("
							+ (AppConstants.wrapWithSeparator(AppConstants.levelKey) + AppConstants.levelNote).trim() + ")" : "");
		}

		else {
			licenseStatus = fileName + this.messages.getVersion();
		}
		// convert(String) passes a null file, so it builds the text without creating a worker.
		if (file != null) {
			ConversionWorker2 worker = new ConversionWorker2(januaryDate,
					file, this.messages, this.converter.level);
			worker.execute();
		}
		return licenseStatus;
	}
}
