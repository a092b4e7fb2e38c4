package com.dalmezo.convert.license;

import com.dalmezo.convert.CipherUtil;
import com.dalmezo.util.Base41Codec;
import com.dalmezo.util.DateParser;
import com.dalmezo.util.LicenseChecker;
import com.dalmezo.util.LicenseMessages;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.Key;

import javax.crypto.Cipher;

import org.joda.time.LocalDate;

/**
 * Reads and decrypts a license, then splits the plain text at the " 4:" tag into a header and a
 * payload. The header holds the usage key and marker characters. It also leaves marker, expiryCode
 * and copies set for LicenseStamper to read.
 */
public final class LicenseReader {

    public static byte[] keyBytes = {0x00, 0x00, 0x00, 0x00, 
        0x00, 0x00, 0x00, 0x00, 0x00, 
        0x00, 0x00, 0x00, 0x00, 0x00, 
        0x00, 0x00};
    private File file;
    String marker;
    String expiryCode = "";
    int copies = 1;
    private String payload;

    /**
     * Load and decrypt a license key from a license file
     * @param usageKey The key the decrypted license must start with
     * @param name The short name of program
     * @param file The license file
     * @param account
     * @return The outstanding payload
     */
    public final String readFile(String usageKey, String name, File file, String account) {
        int len;
        byte[] buff = new byte[200];
        // A null file falls back to the program's data file for name.
        this.file = (file != null) ? file : CipherUtil.getDataFile(name, false);
        try {
            FileInputStream fileInputStream = new FileInputStream(this.file);
            // A single read of at most 200 bytes; anything past that is ignored. An I/O failure
            // gives "".
            len = fileInputStream.read(buff);
            fileInputStream.close();
        } catch (IOException ex) {
            return "";
        }
        // An empty file reads as -1, so it is rejected here too.
        if (len < 10) {
            return ""; // Too short to be a license
        }
        return validate(usageKey, new String(buff, 0, len), account);
    }

    /**
     * Decrypt a license key
     * @param usageKey The key the decrypted license must start with
     * @param text String containing the encrypted information
     * @param account
     * @return The outstanding payload
     */
    public final String validate(String usageKey, String text, String account) {
        String plain;
        // decrypt returns "" on any failure, including text without " 4:", so this check covers
        // all of them.
        if (((plain = decrypt(text)).length()) < 2) {
            return "";
        }
        payload = "";
        // The usage key is compared case-insensitively. On a mismatch payload stays "" and that is
        // what is returned.
        if (plain.toLowerCase().startsWith(usageKey.toLowerCase())) {
            int p;
            // Only the marker characters of the header are kept, and the payload starts right
            // after " 4:". decrypt has already ensured the tag is present.
            marker = stripMarkers(plain.substring(0, p = plain.indexOf(" 4:")));
            payload = plain.substring(p + 3);
            // A payload that starts with a space has no expiry code and skips the date checks.
            if (!payload.startsWith(" ")) { // Not non-expiring
                LocalDate date = parseExpiry(plain);
                if (marker.matches("[~=]") &&
                        DateParser.parseDate(account).isAfter(date)) {
                    return "";
                }
                // Does not expire until midnight of the expiry date,
                // and allow to process for another day
                if (date.plusDays(1).isBefore(new LocalDate())) { // Expired?
                    if (marker.matches("[*%~]")) {
                         return ""; // Disabled
                    }
                    // After expiry, a negative marker level rejects the license. A positive one
                    // clears marker and expiryCode for free mode, and zero keeps the marker.
                    if (markerLevel() < 0) {
                        return ""; // Invalid
                    }                   
                    if (markerLevel() > 0) {
                        marker = null; // Free
                        expiryCode = "";
                    }
                }
            }
            int q;
            // Drops the expiry code, which runs up to the first space.
            if ((q = payload.indexOf(" ")) >= 0) {
                payload = payload.substring(q + 1);
            }
            // Seat info included
            if ((q = payload.indexOf('>')) > 0) {
                copies = Integer.parseInt(payload.substring(q + 1), 32);
                payload = payload.substring(0, q);
            }
            // A marker of three or more characters is returned ahead of the payload, separated by
            // a space.
            if (marker != null && marker.length() >= 3) {
                return marker + " " + payload;
            }
        }
        return payload;
    }
    /**
     * Day zero for expiry codes, which are base-32 day offsets from this date; "10" means 32 days
     * later.
     */
    private static final LocalDate baseDate = new LocalDate(2015, 1, 1);

    public static int getNone() {
        return 0;
    }

    public final String extractMarker(String text) {
        return stripMarkers(extractHeader(text));
    }

    /**
     * Text before " 4:", or "" when decryption fails or yields fewer than 5 characters.
     */
    public final String extractHeader(String text) {
        String plain;
        if ((plain = decrypt(text)).length() < 5) {
            return "";
        }
        return plain.substring(0, plain.indexOf(" 4:"));
    }

    /**
     * Read the expiry date
     * @return the expiry date, or null
     */
    private LocalDate parseExpiry(String plain) {
        int p;
        if (plain.charAt(p = plain.indexOf(" 4:") + 3) != ' ') {
            expiryCode = plain.substring(p, plain.indexOf(" ", p + 1));
            if (expiryCode.length() > 1) {
                int expiryDate = Integer.parseInt(expiryCode, 32);
                return baseDate.plusDays(expiryDate);
            }
            if (expiryCode.length() > 0) {
                // Schedule the lock file for removal
                String lockFileName = LicenseMessages.LOCK_FILE_NAME;
                File tmp = CipherUtil.getDataFile(lockFileName, false);
                tmp.deleteOnExit();
                CipherUtil.removeFile(tmp);
                // Run the cleaner on a separate thread
                String name = plain.substring(0, 
                    plain.indexOf(" ")).trim();
                TempFileCleaner cleaner = new TempFileCleaner(name);
                Thread th = new Thread(cleaner);
                th.start();
            }
        }
        return null;
    }

    /**
     * Decrypt the input
     * @param text String containing the encrypted information
     * @return the decrypted text, or an empty string
     */
    private static String decrypt(String text) {
        Key key;
        if ((key = CipherUtil.getKey(true)) == null) {
            return "";
        }
        // Drop separators and whitespace
        text = text.replaceAll("-| |,|;|\n|\r|\t", "");
        // Only the first 97 characters are converted to bytes.
        if (text.length() > 97) {
            text = text.substring(0, 97);
        }
        byte[] encrypted = Base41Codec.encodeToBytes(text);
        byte[] decrypted;
        try {
            Cipher cipher = Cipher.getInstance(
                    CipherUtil.unscramble("EFN/RPO/AbCnqqvat"));
            cipher.init(Cipher.DECRYPT_MODE, key);
            decrypted = cipher.doFinal(encrypted);
        } catch (Exception ex) {
            return "";
        }
        int i, j;
        // Compacts in place, keeping only bytes 32..126. Bytes are signed, so values of 128 and
        // above are negative and dropped.
        for (i = j = 0; i < decrypted.length; i++) {
            if (decrypted[i] >= ' ' && decrypted[i] < 127) {
                decrypted[j++] = decrypted[i];
            }
        }
        String s = new String(decrypted, 0, j);
        // The tag must follow at least one character, otherwise the result is "".
        if ((i = s.indexOf(" 4:")) > 0) {
            return s;
        }
        return "";
    }

    /**
     * Keep only the marker characters
     * @param text
     * @return the markers found in the text
     */
    private static String stripMarkers(String text) {
        // Everything except the listed marker characters is removed, letters and digits included.
        return text.replaceAll("[^#&*%+\\-~!@=#]", "");
    }

    /**
     * Decrypts only to fill expiryCode, with the same lock-file and cleaner side effects as
     * parseExpiry for one-character codes.
     */
    public final String parseCode(String text) {
        parseExpiry(decrypt(text));
        return expiryCode;
    }

    /**
     * Drops the first character unless it is '+' or '-', then appends "1" before parsing. For
     * example, "~+" becomes "+1". No marker means level 0.
     */
    public final int markerLevel() {
        if (marker != null && marker.length() > 0) {
            return LicenseChecker.parseAmount(
                    marker.replaceAll("^[^+\\-]", "") + "1");
        }
        return 0;
    }

    /**
     * Same base-32 day-offset rule as parseExpiry. A code that is not base 32 throws
     * NumberFormatException.
     */
    public static LocalDate parseDate(String dateCode) {
        int expiryDate = Integer.parseInt(dateCode, 32);
        return baseDate.plusDays(expiryDate);
    }
}
