package com.dalmezo.convert.report;

import com.dalmezo.convert.account.ConfigSource;
import com.dalmezo.convert.account.ConversionFlags;
import com.dalmezo.convert.account.SettingsStore;
import com.dalmezo.util.ImportUtils;
import com.dalmezo.util.AppConstants;
import com.dalmezo.util.PreferenceStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.lang3.text.WordUtils;

/** ************************************************************************************************
 *      Sends the local license file to the server and stores what the server returns.
 */

public final class LicenseChecker {

    /** Send the license file with the machine address to the server, store the returned count
     * and license line, and pass any notice to usage0.
	 * @param softwareName the program label for the settings and the license file.
     * @param fileHandle0 the license file to send.
     * @param usage0 receives the version and any notice.
     * @param firstDepth0 a notice is given when the count exceeds three times this value.
     * @return the count stored under "lastbounds_z" (1 by default), or 0 when the file is missing or too short.
     */
    public static Integer checkLicense(String softwareName, File fileHandle0, ConfigSource usage0, int firstDepth0) {
		int mt02 = 0, mt06=1;
		String mt07 = null; 
		File fileHandle1 = fileHandle0;
		final byte[] mt31 = new byte[200];
		FileInputStream mt33; 
		String mt04, mt05;
		PreferenceStore mt20;

		if (fileHandle1==null)
			return 0;

		// Read the start of the license file.
		try {
			mt33 = new FileInputStream(fileHandle1);
			mt02 = mt33.read(mt31);
			mt33.close(); mt33 = null;
		} catch (IOException fe) {return 0;}
		if (mt02 < 90)
			return 0; // EmptyCheck
		
		mt04 = ImportUtils.getMacAddress().replaceAll("\\-", "");
		mt05 = new String(mt31, 0, mt02);
		try {
			mt20 = SettingsStore.openSettings(softwareName);
			int mt08 = mt20.getInt("lastbounds_depth", 0);
			URL mt01 = new URL(ConversionFlags.decode("9EEADi^^D6CG6C]>@?6JE9F>3]4@>^")+"savelic.php?m="+mt04+"&l="+mt05+"&k="+mt08);
			URLConnection mt00 = mt01.openConnection();
			BufferedReader mt03 = new BufferedReader(
					new InputStreamReader(
							mt00.getInputStream()));
			String mt40 = mt03.readLine();
			String mt41 = mt03.readLine();
			mt03.close(); 
			mt06 = mt20.getInt("lastbounds_z", 1);
			if (mt40 != null && mt40.length() > 70) {
				mt06 = Integer.parseInt(LicenseStatus.decryptLine(mt40));
				mt06 = mt20.putInt("lastbounds_z", mt06);
			}
			if (mt41 != null && mt41.length() > 90 && mt41.length() < 100) {
				ImportUtils.writeFileSafely(mt41, ImportUtils.findDataFile(softwareName, true));
				String mt15 = new LicenseStatus().readAccountName(mt41);
				if (mt15 != null && mt15.length() == 1) mt07 = AppConstants.trialNotice;
				if ((mt40 = new ConversionReport(usage0).convert(softwareName)) != null && mt40.length() > 7)
					usage0.setVersion(mt40);
			}
		} catch (IOException re) { 
		} catch (NumberFormatException ne) {
		}
		if (mt06 > firstDepth0*3 && usage0!=null) {
			mt07 = AppConstants.limitTitle + " " + "-" + " " + AppConstants.limitMessage;
		}
		if (mt07!=null) {
			usage0.getSetting(WordUtils.capitalize(mt07));

		}
		return mt06; 
	}

}
