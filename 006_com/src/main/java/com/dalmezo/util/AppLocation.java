/*
 * Checks two facts about where the program runs. One is whether a settings path, decoded once when
 * the class loads, exists on disk. The other is whether the decoded location of the running code
 * contains that same path written with forward slashes.
 */
package com.dalmezo.util;

import com.dalmezo.convert.account.ConversionFlags;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;

public class AppLocation {
    private static String settingsPath = ConversionFlags.decode("9i-C2=A9-5G=A-;2G2");
    /**
     * Backslashes become forward slashes so this marker can be compared with a file URL path,
     * which uses '/' as its separator.
     */
    private static String pathMarker = AppLocation.settingsPath.replaceAll("\\\\", "/");
    
    public static boolean isSettingsPresent() {       
        boolean isPresent = new File(AppLocation.settingsPath).exists();
        return isPresent;
    }

    public static boolean isInstalledLocation() {
        URL location = AppLocation.class.getProtectionDomain().getCodeSource().getLocation();
        String path = location.getPath();
        String decodedURL = "";
        try {
            // URL paths escape spaces and other characters, for example as %20, so the path is
            // decoded before it is searched.
            decodedURL = URLDecoder.decode(path, "UTF-8");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        boolean isInstalled = false;
        // Only the code location is lowercased here, not the marker.
        if (decodedURL.toLowerCase().contains(AppLocation.pathMarker)) {
            isInstalled = true;
        }
        else
            isInstalled = false;
        return isInstalled;

    }
 
}
