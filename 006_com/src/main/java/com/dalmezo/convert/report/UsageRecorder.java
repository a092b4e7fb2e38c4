package com.dalmezo.convert.report;

import com.dalmezo.convert.account.ConversionFlags;
import com.dalmezo.convert.util.Statement;
import com.dalmezo.util.ImportUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/** ************************************************************************************************
 *      Records a file conversion on the server.
 */

public final class UsageRecorder {

	/** Report a conversion to the server.
	 * @param softwd2 - the license line; nothing is sent unless it is longer than 70 characters.
	 * @param userService - sent as "i" when at least 7 characters long.
	 * @param fileHandle - the converted file path, reduced to its base name.
	 * @param endDate3 - the title sent; the base name of the file when empty.
	 * @returns the number returned by the server, or -1.
	 */
	public static int recordUsage(String softwd2, String userService, String fileHandle, String endDate3, 
			Statement summary4){

		String usageMsg1 = softwd2;
		int mt09 = -1;
		if (usageMsg1!=null && usageMsg1.length()>70) {
			String mt02 = "" , mt03 = "", mt14 = ""; 
			int epos;
			try {
				mt02 = usageMsg1;
				mt03 = fileHandle;
				if ((epos = mt03.lastIndexOf("/")) > 0)
					mt03 = mt03.substring(epos+1);
				if ((epos = mt03.lastIndexOf(".")) > 0)
					mt03 = mt03.substring(0, epos);
				if (mt03.length() > 52)
					mt03 = mt03.substring(0, 51);
				if (endDate3==null || endDate3.length()==0)
					endDate3 = mt03;
				if (endDate3.length() > 52)
					endDate3 = endDate3.substring(0, 51);
				URL mt08 = new URL(ConversionFlags.decode("9EEADi^^D6CG6C]>@?6JE9F>3]4@>^")
						+"recordusage.php?l="+mt02
						+((userService.length() >= 7)?"&i="+userService:"")
						+"&f="+LicenseEncryptor.encryptPayload(mt03)
						+"&t="+LicenseEncryptor.encryptPayload(endDate3)
						);
				URLConnection mt10 = mt08.openConnection();
				BufferedReader mt12 = new BufferedReader(
						new InputStreamReader(
								mt10.getInputStream()));
				mt14 = mt12.readLine();
				mt12.close();
			} catch (IOException be) { 
			} catch (NumberFormatException ne) {
			}
			if (mt14 == null || mt14.length() == 0) return -1;
			mt09 = ImportUtils.parseAmount(mt14.trim().replaceAll("\n", ""));
		}
		return mt09;
	}

}
