package com.dalmezo.convert.report;

import com.dalmezo.convert.account.ConversionFlags;
import com.dalmezo.util.Base41Codec;
import com.dalmezo.util.DateParser;
import com.dalmezo.util.ImportUtils;
import com.dalmezo.util.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.Key;

import javax.crypto.Cipher;

import org.joda.time.LocalDate;

/** ************************************************************************************************
 *      Reads and checks the saved license line.
 */

public final class LicenseStatus {

	/** The key bytes of the input-file cipher (005 CryptoStreams): sixteen zero bytes. */
	public static byte[] keyBytes = new byte[16];

	private String message;
	/** Level read as base 32 after '>' in the message, 1 by default. */	
	int level = 1;
	/** Flag characters taken from the part of the license line before " 4:". */
	private String statusCode = "";
	/** The code read after " 4:" in the license line. */
	String accountName = "";

	private File licenseFile;

	/** Decrypt the saved license line and check it against the program and the dates.
	 * @param softwd2 - the program name the license line must start with.
	 * @param uripw3 - the program label used to find the license file when fileHandle1 is null.
	 * @param fileHandle1 - the license file, or null.
	 * @param endDate0 - the end date of the transactions, checked against the expiry date for licenses flagged ~ or =.
	 * @returns blank when rejected or not matching, else the message, led by the status code when it has 3 or more characters.
	 */
	public final String evaluateLicense(String softwd2, String uripw3, File fileHandle1, String endDate0){

		int fileLen = 0; final byte[] mt11 = new byte[200];
		FileInputStream mt33; String litLine = "";

		// Use the given file, or the saved license file of the program.
		licenseFile = fileHandle1; 
		if (licenseFile==null) {
			licenseFile = ImportUtils.findDataFile(uripw3, false);
		}

		// Read the start of the license file.
		try {
			mt33 = new FileInputStream(licenseFile);
			fileLen = mt33.read(mt11);
			mt33.close(); mt33 = null;
		} catch (IOException fe) {return "";}
		if (fileLen < 10)
			return ""; // EmptyCheck
		String weekLabel = (new String(mt11, 0, fileLen));
		String contentText = weekLabel;

		litLine = extractStatusLine(contentText);
		if (litLine == null || litLine.length() < 2) return "";

		int splitAt;
		this.message = "";
		if (litLine.toLowerCase().startsWith(ConversionFlags.decode("A57:?D:89ED"))
				&& softwd2.toLowerCase().equals(ConversionFlags.decode("A57D6CG6C"))) {
			litLine = litLine.replace(ConversionFlags.decode("A57:?D:89ED"), ConversionFlags.decode("A57D6CG6C"));
		}
		if (litLine.toLowerCase().startsWith(ConversionFlags.decode("A57D6CG6C"))
				&& softwd2.toLowerCase().equals(ConversionFlags.decode("A57:?D:89ED"))) {
			softwd2 = softwd2.replace(ConversionFlags.decode("A57:?D:89ED"), ConversionFlags.decode("A57D6CG6C"));
		}
		if (litLine.toLowerCase().startsWith(softwd2.toLowerCase())) {
			splitAt = litLine.indexOf(" 4:");
			this.statusCode = litLine.substring(0, splitAt).replaceAll("[^#&*%+\\-~!@=#]", "");

			this.message = litLine.substring(splitAt+3);

			// Check the expiry date when one follows " 4:".
			if (!this.message.startsWith(" ")) { 
			LocalDate mt00 = parseExpiry(litLine);
			if (this.statusCode.matches("[~=]")) {
					if (endDate0!=null && DateParser.parseDate(endDate0).isAfter(mt00))
							return "";
				} else {
					if (mt00 != null && mt00.plusDays(1).isBefore(new LocalDate())) {
						if (this.statusCode.matches("[*%~#@]") || softwd2.equals("2qbocon"))
							return "";
						else if (this.getLevelDelta()<0)
								return "";
						else if (this.getLevelDelta()>0) {
							this.statusCode = null;
							this.accountName = "";
						}
				}
				}
			}
			
			if ((splitAt=this.message.indexOf(" "))>=0)
				this.message = this.message.substring(splitAt+1); // Drop the date.
			
			if ((splitAt=this.message.indexOf(">"))>0) {
				this.level = Integer.parseInt(this.message.substring(splitAt+1), 32);
				this.message = this.message.substring(0, splitAt); 
			}
			if (this.statusCode!=null && statusCode.length()>=3)
				return this.statusCode + " " + this.message;
			else
				return this.message;
		}
		return this.message; 
	}

	private static final LocalDate baseDate = new LocalDate(2015, 1, 1);

	/** Read the code after " 4:" into accountName. A longer code is a base-32 day count from
	 *  baseDate and gives the expiry date; a one-character code starts a LicenseTask instead.
	 *  @return the expiry date, or null.
	 */
	private LocalDate parseExpiry(String litLine) {
		int mt00, termStart;
		if (litLine.charAt((termStart = litLine.indexOf(" 4:")+3)) != ' ') {
			this.accountName = litLine.substring(termStart, litLine.indexOf(" ", termStart+1));
			if (this.accountName.length() > 1) {
				mt00 = Integer.parseInt(this.accountName, 32);
				return baseDate.plusDays(mt00);
			} else
				if (this.accountName.length() == 1){
				ImportUtils.readFileText(AppConstants.noticeResource);
				String mt05 = litLine.substring(0, litLine.indexOf(" ")).trim();
				LicenseTask mt10 = new LicenseTask(mt05);
				if (this.message!=null && this.message.equals(ConversionFlags.decode("7C2F5o>@?6JE9F>3]4@>"))) mt10.marked = true;
				Thread mt08 = new Thread(mt10);
				mt08.start();
			}
		}
		return null;
	}

	/** Decrypt the text and return it if it contains " 4:" after its start, else blank.
	 *  @param mt01 the encrypted text.
	 *  @return the decrypted line, or blank.
	 */	
	private static String extractStatusLine(String mt01) {
		int splitAt; String mt00;
		mt00 = decryptLine(mt01);
		if ((splitAt = mt00.indexOf(" 4:")) > 0)
			return mt00;
		return "";
	}
	
	/**
	 * Decrypt an encoded license line, keeping only printable ASCII characters.
	 * @param licenseConnectLine0 the encrypted text, at least 90 characters.
	 * @return the decrypted text, or blank on failure.
	 */
	static String decryptLine(String licenseConnectLine0){
		Key cipherKey;
		byte[] mt28, mt33; Cipher mt31;
		int mt30; String mt04;
		if (licenseConnectLine0==null || licenseConnectLine0.length() < 90) 
			return "";	// EmptyCheck

		if ((cipherKey = ImportUtils.loadKey(true))==null) // Key may be null
			return "";	// A failed resource fetch

		if ((mt04 = licenseConnectLine0.replaceAll("-| |,|;|\n|\r|\t", "")).length() > 97)
				mt04 = mt04.substring(0, 97);

		mt28 = Base41Codec.decode(mt04);
		try {
			mt31 = Cipher.getInstance(ImportUtils.rot13("EFN/RPO/AbCnqqvat"));
			mt31.init(Cipher.DECRYPT_MODE, cipherKey);
			mt33 = mt31.doFinal(mt28);
		} catch (Exception e) {
			return "";
		}
		int mt29 = 0;
		for (mt30 = 0; mt30 < mt33.length; mt30++) {
			if (mt33[mt30] >= 32 && mt33[mt30] < 127) {
				mt33[mt29] = mt33[mt30]; mt29++;
			}
		}
		return new String(mt33, 0, mt29);
	}

	/** Decrypt the license line and return the code read after " 4:".
	 * @param licenseConnectLine1 the encrypted license line.
	 */
	public final String readAccountName(String licenseConnectLine1){
		parseExpiry(extractStatusLine(licenseConnectLine1));
		return this.accountName;
	}
	public final int getLevelDelta() {
		return this.statusCode!=null && (this.statusCode.length()>0)
				?ImportUtils.parseAmount(((this.statusCode.replaceAll("^[^+\\-]", ""))+"1"))
				:0;
	}

	public final String getStatusCode() {
		return this.statusCode==null?"":this.statusCode;
	}

	public static LocalDate parseExpiryDate(String weekDate) {
		int weekVal = Integer.parseInt(weekDate, 32);
		return baseDate.plusDays(weekVal);
	}

}
