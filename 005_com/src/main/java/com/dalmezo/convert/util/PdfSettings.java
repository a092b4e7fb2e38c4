/*
 * Holds the options for reading PDF statements and copies them into a Preferences2 store under
 * fixed key names. writeTo maps fields to keys, writes pageWidth and ocrAspect as strings, and
 * gives several keys fixed null, zero or false values instead of field data. Copies are made
 * through clone.
 */
package com.dalmezo.convert.util;

import com.dalmezo.util.Preferences2;

import java.io.Serializable;

public final class PdfSettings implements Serializable, Cloneable {
	private String accountType = "";
	public String transText;
	public String balancesText;
	public String chargesText;
	public String checksText;
	public String creditsText;
	public String debitsText;
	public String endText;
	public String positions;
	public String startText;
	public String checks;
	public String total;
	public String other;

	public boolean skipBlankLines = false; 
	public boolean noSepDates = false;
	public boolean needAlphas = true;

	public int year;
	public int headerRows = 0; 
	private int pageOffset = 0; 
	public int pageCount;
	public int startPage;
	public int accountSeq = 1;
	public int statementSeq = 1;
	
	public Float checksWidth = 0F;;
	public Float pageWidth = 0F;

	public boolean doOcr = false;
	public boolean fixedCols;
	public boolean readUsDates = true;
	public boolean stripHeaders = false;
	public int dateColumn = 1;
	
	public String language = "";
	private Float ocrAspect = 0F;
	private String[] removeStrings = new String[10];

	/**
	 * Object.clone makes a shallow copy, so the copy shares the removeStrings array with the
	 * original. Because the class is Cloneable, the catch branch and its null result are not
	 * reached.
	 */
	private PdfSettings cloneSettings() {
		PdfSettings sets = null;
		try {
			sets = (PdfSettings) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return sets;
	}

	@Override
	public final Object clone() {
		return cloneSettings();
	}

	/**
	 * pref must not be null, because it is used without a check. The keys pdfseparator, pdfsymbol,
	 * accountno, pdfbankid and pdffid always get null, and ocrblur, pdfdigits and doctype always
	 * get 0.
	 */
	public final void writeTo(Preferences2 pref) {
		pref.setString("pdfcheckspattern", checksText);
		pref.setString("pdfcredits", creditsText);
		pref.setString("pdfdebits", debitsText);
		pref.setString("pdfcharges", chargesText);
		pref.setString("pdftrans", transText);
		pref.setString("pdfbalances", balancesText);
		pref.setString("pdfpositions", positions);
		pref.setString("pdfchecksalt", checks);
		pref.setString("pdftotal", total);
		pref.setString("pdfother", other);
		pref.setString("pdfstart", startText);
		pref.setString("pdfend", endText);
		pref.setString("pdfseparator", null);
		pref.setString("pdfsymbol", null);
		
		pref.getFloat("pdfchecks", checksWidth);
		pref.setString("ocraspect", String.valueOf(ocrAspect));
		pref.setInt("ocrblur", 0);
		pref.setInt("pdfdigits", 0);
		pref.setInt("pdfyear", year);

		pref.setBoolean("nosepdates", noSepDates);
		pref.setBoolean("onecurrencycol", false);
		pref.setBoolean("doocr", doOcr);
		
		// With the default 0F this writes "0.0".
		pref.setString("pagewidth", String.valueOf(pageWidth));
		
		// Writes pdfremove1 to pdfremove10 from the ten array slots; a slot that was never filled
		// is written as null.
		for (int i = 0; i < 10; i++) {
			pref.setString("pdfremove" + (i + 1), removeStrings[i]);
		}

		pref.setBoolean("pdfneedalphas", needAlphas);
		pref.setBoolean("readusdates", readUsDates);
		
		// The default empty type is skipped, because AccountType is only written when it is longer
		// than one character.
		if(accountType != null && accountType.length() > 1) {
			pref.setString("AccountType", accountType);
		}
		
		pref.setInt("doctype", 0);
		pref.setBoolean("fixedcols", fixedCols);
		
		pref.setInt("accountseq", accountSeq);
		pref.setInt("statementseq", statementSeq);
		pref.setString("accountno", null);
		pref.setString("pdfbankid", null);
		pref.setString("pdffid", null);
		pref.setString("language", language);
	}
	
	/**
	 * Never returns null: a null language becomes an empty string.
	 */
	public final String getLanguage() {
		if (language != null)
			return language;
		else
			return "";
	}
}
