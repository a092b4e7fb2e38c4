package com.dalmezo.convert.util;

/**
 * Letter codes for item numbers: 0 is "A", 25 is "Z", 26 is "AA" (spreadsheet style). A negative
 * number has no letter and gives "".
 */
public final class Codes {
    private Codes() {
    }

    public static String format(int code) {
        if (code < 0) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        int n = code + 1;
        while (n > 0) {
            n--;
            text.insert(0, (char) ('A' + n % 26));
            n /= 26;
        }
        return text.toString();
    }

    /**
     * Inverse of format, ignoring case and surrounding blanks. Null, empty or non-letter text gives
     * -1.
     */
    public static int lookup(String text) {
        if (text == null) {
            return -1;
        }
        String letters = text.trim().toUpperCase();
        if (letters.length() == 0) {
            return -1;
        }
        int n = 0;
        for (int i = 0; i < letters.length(); i++) {
            char c = letters.charAt(i);
            if (c < 'A' || c > 'Z') {
                return -1;
            }
            n = n * 26 + (c - 'A' + 1);
        }
        return n - 1;
    }
}
