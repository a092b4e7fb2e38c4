/*
 * Carries the settings of one conversion as public, mutable fields: prefix and suffix text, a
 * delimiter that defaults to a comma, header and sign handling, and the account, cleaning and PDF
 * settings objects.
 */
package com.dalmezo.convert.util;

import com.dalmezo.convert.settings.CleanSettings;

import java.io.Serializable;

public final class ConvertOptions implements Serializable {
	public String prefix = "";
	public String suffix = "";
	public boolean stripTime;
	public boolean ignoreSign;
	public boolean trimDescriptions;
	public String delimiter = ",";
	public boolean hasHeader;
	public boolean skipHeader;
	public String fileType;
	public boolean autoDetect;
	public boolean splitDebitCredit;
	public AccountInfo accountInfo;
	public CleanSettings format;
	public PdfSettings pdfSettings;
};
