package com.dalmezo.convert.report;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import com.dalmezo.convert.account.ConversionFlags;

/** ************************************************************************************************
 *      Return the license line from the server or an error message starting with "&".
 */

public final class Authenticator {

	/** Send the encrypted user name, password and license details to the server.
	 * @param uripw2 - the first part of the license details; counts against the password length.
	 * @param moneyData - the second part of the license details.
	 * @param userService - the user name.
	 * @param urlpw5 - the password.
	 * @returns the license line, or an error message starting with "&".
	 */
	public static String authenticateUser(String uripw2, String moneyData, String userService, String urlpw5){
		
		if (userService.length() > 53) return "&User name must be fewer than 53 characters";
		if (uripw2.length() + urlpw5.length() + 1 > 53) return "&Password must be fewer than 32 characters";

		String mt00 = urlpw5; String mt01 = "";

		moneyData = uripw2+"\t"+moneyData;
		String urlpw3 = LicenseEncryptor.encryptPayload(userService);
		String urlpw4 = LicenseEncryptor.encryptPayload(mt00);
		uripw2 = LicenseEncryptor.encryptPayload(moneyData);
		if (urlpw3 == null || urlpw4 == null || uripw2 == null) return "&Internal Error";

		try {
			URL mt08 = new URL(ConversionFlags.decode("9EEADi^^D6CG6C]>@?6JE9F>3]4@>^")
					+ "authenticate.php?u=" + urlpw3 + "&p=" + urlpw4 + "&l=" + uripw2
					);
			URLConnection mt10 = mt08.openConnection();
			BufferedReader mt12 = new BufferedReader(
					new InputStreamReader(
							mt10.getInputStream()));
			mt01 = mt12.readLine();
			mt12.close();
		} catch (IOException be) { 
		} catch (NumberFormatException ne) {
		}
		
		if (mt01 == null || mt01.length() == 0) return "&Server connection error, please try again later";

		String status = LicenseStatus.decryptLine(mt01); // Error replies decrypt to a message starting with "&".
		if (status.startsWith("&"))
			return status;
		if (mt01.length() >= 90 && mt01.length() <= 100)
			return mt01.trim().replaceAll("\n", "");
		
		return "&Server response error, please try again later";
	}

}
