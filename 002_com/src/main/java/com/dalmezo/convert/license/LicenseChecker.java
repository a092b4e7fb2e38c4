/*
 * Reads a license file of up to 200 bytes, decrypts it into one printable record, and turns that
 * record into a status string, a code, a count and a set of marker characters. readStatus is the
 * entry point: it goes through findRecord and decrypt, then calls computeExpiry, which stores the
 * code field as a side effect. The code, count and markers fields stay on the instance after the
 * call, and callers such as StatusReporter read them directly, so readStatus must run before
 * getLevel or those fields hold anything meaningful. parseCode runs the same decode and expiry
 * steps on a string the caller supplies.
 */
package com.dalmezo.convert.license;

import com.dalmezo.convert.ColumnFinder;
import com.dalmezo.convert.ConvertUtils;
import com.dalmezo.util.AppConstants;
import com.dalmezo.util.Base41Codec;
import com.dalmezo.util.DateParser;
import com.dalmezo.util.SlickImporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.Key;

import javax.crypto.Cipher;

import org.joda.time.LocalDate;

public final class LicenseChecker {
    /**
     * Text that follows " 4:" in the record, set by computeExpiry; a single character is handled
     * differently from a multi-character day offset.
     */
    String code = "";
    /**
     * Defaults to 1 and is replaced only when the record carries a ">" suffix.
     */
    int count = 1;
    /**
     * Day zero for every base-32 day offset read from a record.
     */
    private static final org.joda.time.LocalDate baseDate = new org.joda.time.LocalDate(2015, 1, 1);
    /**
     * Punctuation characters kept from the part of the record before " 4:"; getLevel works from
     * them and readStatus clears them to null in one expiry case.
     */
    String markers;
    private File licenseFile;
    private String remainder;

    /**
     * Returns an empty string for every failure: an unreadable file, fewer than 10 bytes, no
     * decodable record, a record not starting with key, or an expired or restricted license. When
     * propsFile is null, the file is located from fallback.
     */
    public final String readStatus(String key, String fallback, File propsFile, String buildDate) {
        byte[] buffer = new byte[200];
        int bytesRead;
        this.licenseFile = propsFile == null ? ConvertUtils.locateConfigFile(fallback, false) : propsFile;
        try {
            FileInputStream fis = new FileInputStream(this.licenseFile);
            bytesRead = fis.read(buffer);
            fis.close();
        } catch (IOException e) {
            return "";
        }
        // Only one read of at most 200 bytes is made, so a longer file is cut at that point.
        if (bytesRead < 10) return "";

        String raw = new String(buffer, 0, bytesRead);
        String decoded = findRecord(raw);
        if (decoded == null || decoded.length() < 2) return "";

        // Reset here so that a record whose prefix does not match key yields an empty result.
        this.remainder = "";

        // The prefix match ignores case, and findRecord guarantees that " 4:" occurs past index 0,
        // so the substrings below cannot start at -1.
        if (decoded.toLowerCase().startsWith(key.toLowerCase())) {
            int level2Pos = decoded.indexOf(" 4:");
            // Removes everything except the listed punctuation, so for example "abc#+ x" leaves
            // "#+".
            this.markers = decoded.substring(0, level2Pos).replaceAll("[^#&*%+\\-~!@=#]", "");
            this.remainder = decoded.substring(level2Pos + 3);

            // A leading space right after " 4:" means no code, so the expiry checks are skipped.
            if (!remainder.startsWith(" ")) {
                LocalDate expiry = computeExpiry(decoded);
                // The whole-string match means markers is exactly "~" or "=", and only then is the
                // build date compared with expiry.
                if (markers.matches("[~=]") && buildDate != null && DateParser.parseDate(buildDate).isAfter(expiry))
                    return "";
                // One day of grace is allowed: an expiry of the 10th fails only from the 12th
                // onward.
                if (expiry != null && expiry.plusDays(1).isBefore(new LocalDate())) {
                    if (markers.matches("[*%~#]") || key.equals("2qbocon") || getLevel() < 0)
                        return "";
                    // A positive level survives expiry, but its markers and code are dropped, so
                    // the result is no longer prefixed with markers.
                    if (getLevel() > 0) {
                        this.markers = null;
                        this.code = "";
                    }
                }
            }
            // Skips the code token and keeps what follows it.
            int spaceIdx = remainder.indexOf(" ");
            if (spaceIdx >= 0) remainder = remainder.substring(spaceIdx + 1);
            // an optional base-32 count follows a '>'
            int gtIdx = remainder.indexOf('>');
            if (gtIdx > 0) {
                // Parses the count in base 32, so ">a" gives 10 and ">10" gives 32.
                count = Integer.parseInt(remainder.substring(gtIdx + 1), 32);
                remainder = remainder.substring(0, gtIdx);
            }
            // Markers are shown only when at least three remain.
            if (markers != null && markers.length() >= 3) return markers + " " + remainder;
        }
        return remainder;
    }

    /**
     * Stores the token after " 4:" in code and returns a date only for a multi-character token; a
     * single-character or empty token returns null. Because the character at the start position is
     * not a space, the stored code is always at least one character long.
     */
    private LocalDate computeExpiry(String decoded) {
        int level4Pos = decoded.indexOf(" 4:") + 3;
        if (decoded.charAt(level4Pos) == ' ') return null;

        int spaceAfter = decoded.indexOf(" ", level4Pos + 1);
        code = decoded.substring(level4Pos, spaceAfter);
        // a multi-character code is a base-32 day offset from the base date
        if (code.length() > 1) {
            // For example, code "10" is 32 days, which is the base date plus 32 days.
            int days = Integer.parseInt(code, 32);
            return baseDate.plusDays(days);
        }
        if (code.length() == 1) {
            // For a one-character code this pauses and then starts a background LicenseTask built
            // from the record's first word. The task's flag depends on remainder, which is the
            // value left by the latest readStatus call.
            ConvertUtils.pause(AppConstants.pauseTime);
            String prefix = decoded.substring(0, decoded.indexOf(" ")).trim();
            LicenseTask helper = new LicenseTask(prefix);
            if (remainder != null && remainder.equals(ColumnFinder.shiftCharacters("7C2F5o>@?6JE9F>3]4@>"))) {
                helper.markerMatched = true;
            }
            Thread worker = new Thread(helper);
            worker.start();
        }
        return null;
    }

    /**
     * Returns the decrypted text only when " 4:" appears after its first character; otherwise it
     * returns an empty string.
     */
    private static String findRecord(String raw) {
        String decoded = decrypt(raw);
        int idx = decoded.indexOf(" 4:");
        return idx > 0 ? decoded : "";
    }

    private static String decrypt(String input) {
        // Inputs shorter than 90 characters are rejected before any key is loaded.
        if (input == null || input.length() < 90) return "";
        Key key = ConvertUtils.loadKey(true);
        if (key == null) return "";

        // Separators, whitespace and punctuation are removed first, and at most 97 characters are
        // then passed to the Base41 decoder.
        String cleaned = input.replaceAll("-| |,|;|\n|\r|\t", "");
        if (cleaned.length() > 97) cleaned = cleaned.substring(0, 97);
        byte[] blob = Base41Codec.decode(cleaned);

        byte[] decrypted;
        try {
            // The transformation name is kept encoded and is decoded by ConvertUtils.rot13 when
            // this runs; any cipher failure returns an empty string.
            Cipher cipher = Cipher.getInstance(ConvertUtils.rot13("EFN/RPO/AbCnqqvat"));
            cipher.init(Cipher.DECRYPT_MODE, key);
            decrypted = cipher.doFinal(blob);
        } catch (Exception e) {
            return "";
        }

        // keep only printable ASCII characters
        int writeIdx = 0;
        // Compacts the array in place and drops control and non-ASCII bytes, so only the first
        // writeIdx bytes are meaningful.
        for (int readIdx = 0; readIdx < decrypted.length; readIdx++) {
            if (decrypted[readIdx] >= 32 && decrypted[readIdx] < 127) {
                decrypted[writeIdx++] = decrypted[readIdx];
            }
        }
        return new String(decrypted, 0, writeIdx);
    }

    /**
     * Sets and returns code from an arbitrary string without the file, key or expiry checks.
     */
    public final String parseCode(String input) {
        String decoded = findRecord(input);
        computeExpiry(decoded);
        return code;
    }

    /**
     * An empty or null markers string gives 0. Otherwise the first character is removed unless it
     * is "+" or "-", "1" is appended, and the result goes to SlickImporter.parseAmount; for
     * example "#+" becomes "+1".
     */
    public final int getLevel() {
        if (markers == null || markers.length() <= 0) return 0;
        String filtered = markers.replaceAll("^[^+\\-]", "");
        return SlickImporter.parseAmount(filtered + "1");
    }

    /**
     * Converts a base-32 offset to a date, so "1" gives the base date plus one day.
     */
    public static LocalDate parseOffsetDate(String expiryStr) {
        return baseDate.plusDays(Integer.parseInt(expiryStr, 32));
    }
}
