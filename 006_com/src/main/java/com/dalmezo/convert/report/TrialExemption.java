package com.dalmezo.convert.report;

import com.dalmezo.util.AppLocation;
import com.dalmezo.util.DateValue;
import com.dalmezo.util.DateParser;
import com.dalmezo.util.AppConstants;

/** ************************************************************************************************
 *      Checks a submitted user email against the exemptions and the conversion end date.
 * */

public final class TrialExemption {

	private static String[] exemptEmails = {
		"user01@mail.example", "user02@mail.example", "user03@mail.example", "user04@mail.example", "user05@mail.example", //(05)

		"user06@mail.example", "user07@mail.example", "user08@mail.example", "user09@mail.example", "user10@mail.example", //(10)

		"user11@mail.example", "user12@mail.example", "user13@mail.example", "user14@mail.example", "user15@mail.example", //(15)

		"user16@mail.example", "user17@mail.example", "user18@mail.example", "user19@mail.example", "user20@mail.example", //(20)
		"user21@mail.example", "user22@mail.example", "user23@mail.example", "user24@mail.example", "user25@mail.example", //(25)

		"user26@mail.example", "user27@mail.example", "user28@mail.example", "user29@mail.example", "user30@mail.example", //(30)
		"user31@mail.example", "user32@mail.example", "user33@mail.example", "user34@mail.example", "user35@mail.example", //(35)

		"user36@mail.example", "user37@mail.example", "user38@mail.example", "user39@mail.example", "user40@mail.example", //(40)
		"user41@mail.example", "user42@mail.example", "user43@mail.example", "user44@mail.example", "user45@mail.example", //(45)
		"user46@mail.example", "user47@mail.example", "user48@mail.example", "user49@mail.example", "user50@mail.example", //(50)

		"user51@mail.example", "user52@mail.example", "user53@mail.example", "user54@mail.example", "user55@mail.example", //(55)
		"user56@mail.example", "user57@mail.example", "user58@mail.example", "user59@mail.example", "user60@mail.example", "user61@mail.example", //(61)
	};

	public static int matchCount = 0;

	/** Return blank for an exempt email (the part after the first space of line1).
	 *  Otherwise return line1 unless the end date is after the reference date; in that case
	 *  return the reject notice when the settings are present, else blank.*/
	public static String exemptOrFormat(String line1, String endDate0) {

		String mt03 = "";
		String mt10 = line1;
		if (line1.indexOf(' ') > 0) mt10 = line1.substring(line1.indexOf(' ')+1);

		// Drop the name before the first space and check the email for an exemption.
		int mt01;
		for (mt01=0; mt01<exemptEmails.length; mt01++) {
			if (mt10.equals(exemptEmails[mt01])) {
				return mt03;
			}
		}

		//...................................................................................
		//Now do a file date check.

        boolean temp01 = !DateParser.parseDate(endDate0).isAfter(new DateValue().getLocalDate());
		if (temp01) return line1;
		
		// A reject
		if (AppLocation.isSettingsPresent()) mt03 = AppConstants.rejectNotice.toUpperCase();
		return mt03;
	}


}
