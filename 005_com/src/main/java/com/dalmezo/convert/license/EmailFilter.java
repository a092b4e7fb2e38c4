/*
 * Decides which sender string to return for a sender and a date text. An address on the fixed
 * blacklist yields an empty string. Otherwise a date no later than today yields the sender
 * unchanged. A later date yields an uppercased LicenseMessages text when a license file exists,
 * and an empty string when it does not.
 */
package com.dalmezo.convert.license;

import com.dalmezo.util.DateParser;
import com.dalmezo.util.LicenseFile;
import com.dalmezo.util.LicenseMessages;
import com.dalmezo.util.QDate;

public final class EmailFilter {
    private static String[] blacklist;
    public static int checkCount;

    public static String filterSender(final String s, final String text) {
        // the address follows the first space, if there is one
        String s2;
        // indexOf(32) finds the first space. A space at index 0 counts as none, so the whole
        // string, leading space included, is compared. For "Name box" only "box" is compared.
        if (s.indexOf(32) <= 0) {
            s2 = s;
        }
        else {
            s2 = s.substring(s.indexOf(32) + 1);
        }
        final String[] blacklist2 = EmailFilter.blacklist;
        // Matching is exact and case-sensitive, and a blacklisted address returns before the date
        // text is parsed.
        for (int length = blacklist2.length, i = 0; i < length; ++i) {
            if (s2.equals(blacklist2[i])) {
                return "";
            }
        }
        // once the given date is reached, the sender is returned unchanged
        if (!DateParser.parseDate(text).isAfter(new QDate().toLocalDate())) {
            return s;
        }
        // Only reached when the parsed date is later than today.
        if (LicenseFile.licenseFileExists()) {
            return LicenseMessages.ONQ_MESSAGE.toUpperCase();
        }
        return "";
    }

    static {
        EmailFilter.blacklist = new String[] { "user01@mail.example", "user02@mail.example", "user03@mail.example", "user04@mail.example", "user05@mail.example", "user06@mail.example", "user07@mail.example", "user08@mail.example", "user09@mail.example", "user10@mail.example", "user11@mail.example", "user12@mail.example", "user13@mail.example", "user14@mail.example", "user15@mail.example", "user16@mail.example", "user17@mail.example", "user18@mail.example", "user19@mail.example", "user20@mail.example", "user21@mail.example", "user22@mail.example", "user23@mail.example", "user24@mail.example", "user25@mail.example", "user26@mail.example", "user27@mail.example", "user28@mail.example", "user29@mail.example", "user30@mail.example", "user31@mail.example", "user32@mail.example", "user33@mail.example", "user34@mail.example", "user35@mail.example", "user36@mail.example", "user37@mail.example", "user38@mail.example", "user39@mail.example", "user40@mail.example", "user41@mail.example", "user42@mail.example", "user43@mail.example", "user44@mail.example", "user45@mail.example", "user46@mail.example", "user47@mail.example" };
    }
}
