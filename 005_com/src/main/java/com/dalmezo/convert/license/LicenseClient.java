/*
 * Talks to a licensing server whose base URL is decoded from a stored string each time a request
 * is built. registerLicense encrypts the user name and the product-plus-password pair with
 * Encryptor, then returns either the license line or a message starting with '&'. getRemainingUses
 * dispatches on the marker LicenseReader extracts from a license, and recordUsage reports a file
 * name and title. Network failures are swallowed, leaving the empty default response that each
 * method maps to its own error value.
 */
package com.dalmezo.convert.license;

import com.dalmezo.convert.QTWriter;
import com.dalmezo.convert.StringDecoder;
import com.dalmezo.convert.settings.PrefsHelper;
import com.dalmezo.util.LicenseChecker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public final class LicenseClient {
    private String serverUrlKey;

    public LicenseClient() {
        super();
        this.serverUrlKey = "9EEADi^^D6CG6C]>@?6JE9F>3]4@>^";
    }

    public final String registerLicense(final String product, final String userName, final String password) {
        if (userName.length() > 53) {
            return "&User name must be fewer than 53 characters";
        }
        // The +1 counts the tab that joins product and password below. With a 3-character product,
        // a 49-character password gives 53 and passes, while a 50-character one is rejected.
        if (product.length() + password.length() + 1 > 53) {
            return "&Password must be fewer than 32 characters";
        }
        final String encryptedUser = Encryptor.encrypt(userName);
        final String encryptedPassword = Encryptor.encrypt(String.valueOf(product) + "\t" + password);
        if (encryptedUser == null || encryptedPassword == null) {
            return "&Internal Error";
        }
        String line = "";
        try {
            final URL url = new URL(String.valueOf(StringDecoder.decode(this.serverUrlKey)) + "getlicense.php?u=" + encryptedUser + "&r=" + encryptedPassword);
            final URLConnection connection = url.openConnection();
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            line = bufferedReader.readLine();
            bufferedReader.close();
        }
        catch (IOException ex) {}
        catch (NumberFormatException ex2) {}
        if (line.length() == 0) {
            return "&Server connection error, please try again later";
        }
        // a single character is an error code
        if (line.length() == 1) {
            // Codes other than 1 to 4 fall out of the switch and, being one character long, fail
            // the length check below as a response error.
            switch (LicenseChecker.parseAmount(line)) {
            case 1: {
                return "&Username/password combination could not be verified";
            }
            case 2: {
                return "&No " + product + " purchase record found for this user";
            }
            case 3: {
                return "&License has expired";
            }
            case 4: {
                return "&Server database error";
            }
            }
        }
        // A license line is accepted only at 90 to 100 characters, and it is returned trimmed with
        // newlines removed.
        if (line.length() < 90 || line.length() > 100) {
            return "&Server response error, please try again later";
        }
        return line.trim().replaceAll("\n", "");
    }

    public final int getRemainingUses(final String product, final String license) {
        final LicenseReader licenseReader = new LicenseReader();
        // When a product is given, a license whose header does not start with it reports 0 uses. A
        // null product skips this check.
        if (product != null && !licenseReader.extractHeader(license).startsWith(product)) {
            return 0;
        }
        final String marker = licenseReader.extractMarker(license);
        // The marker picks the source: '#' asks the server, '%' and '~' return -1, '*' uses local
        // counters, and any other marker returns 0.
        if (marker.equals("#")) {
            String line = "";
            try {
                final URL url = new URL(String.valueOf(StringDecoder.decode(this.serverUrlKey)) + "getremaining.php?l=" + license);
                final URLConnection connection = url.openConnection();
                final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                line = bufferedReader.readLine();
                bufferedReader.close();
            }
            catch (IOException ex) {}
            catch (NumberFormatException ex2) {}
            return LicenseChecker.parseAmount(line);
        }
        if (marker.equals("%") || marker.equals("~")) {
            return -1;
        }
        if (marker.equals("*") && product != null) {
            new LicenseReader();
            // init runs before parseCode reads the license, and the preference key is "MT"
            // followed by that parsed code.
            LicenseReader.init();
            int stored = 0;
            try {
                stored = PrefsHelper.openPrefs(product).getInt("MT" + licenseReader.parseCode(license), 0);
            }
            catch (Exception ex3) {}
            // Takes the larger of the stored preference count and the count QTWriter.readUsage
            // keeps for the product, negates it and clamps the result at zero.
            return Math.max(0 - Math.max(stored, QTWriter.readUsage(product)), 0);
        }
        return 0;
    }

    public final int recordUsage(final String license, final String installId, String fileName, String title) {
        String response = "";
        if (license == null || license.length() <= 70) {
            return -1;
        }
        try {
            final String path = fileName;
            // Reduces a path to its base name without extension, splitting only on '/', so
            // "/data/bank.export.csv" becomes "bank.export". A slash or dot at index 0 is not
            // split on, so ".hidden" stays whole.
            final int lastSlash = fileName.lastIndexOf("/");
            String baseName = path;
            if (lastSlash > 0) {
                baseName = fileName.substring(lastSlash + 1);
            }
            final int lastDot = baseName.lastIndexOf(".");
            String stem = baseName;
            if (lastDot > 0) {
                stem = baseName.substring(0, lastDot);
            }
            fileName = stem;
            // A name over 52 characters is cut to its first 51. The title gets the same limit and
            // falls back to this name when it is null or empty.
            if (stem.length() > 52) {
                fileName = stem.substring(0, 51);
            }
            if (title == null || title.length() == 0) {
                title = fileName;
            }
            else if (title.length() > 52) {
                title = title.substring(0, 51);
            }
            // The install id is sent only when it has at least 7 characters, and the name and
            // title are encrypted like the registration fields.
            final URL url = new URL(String.valueOf(StringDecoder.decode(this.serverUrlKey)) + "recordusage.php?l=" + license + ((installId.length() >= 7) ? ("&i=" + installId) : "") + "&f=" + Encryptor.encrypt(fileName) + "&t=" + Encryptor.encrypt(title));
            final URLConnection connection = url.openConnection();
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            response = bufferedReader.readLine();
            bufferedReader.close();
        }
        catch (IOException ex) {}
        catch (NumberFormatException ex2) {}
        if (response.length() == 0) {
            return -1;
        }
        final String trimmed = response.trim().replaceAll("\n", "");
        return LicenseChecker.parseAmount(trimmed);
    }
}
