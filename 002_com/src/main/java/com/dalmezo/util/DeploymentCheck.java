/*
 * Reports whether the program sees one fixed location, built from a shifted string.
 * isDeployPathPresent tests that a file or folder exists there. isRunningFromTestPath tests
 * whether the URL-decoded location of the loaded code, lower-cased, contains that path in its
 * forward-slash form. If decoding fails the path stays empty and the check returns false.
 */
package com.dalmezo.util;

import com.dalmezo.convert.ColumnFinder;

import java.io.File;
import java.net.URLDecoder;

public class DeploymentCheck {

    private static String path2 = ColumnFinder.shiftCharacters("9i-C2=A9-5G=A-;2G2");
    private static String path = path2.replaceAll("\\\\", "/");

    public static boolean isDeployPathPresent() {
        File f = new File(path2);
        if (f.exists()) {
            return true;
        }
        return false;
    }

    public static boolean isRunningFromTestPath() {
        String appPath = DeploymentCheck.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        String decodedPath = "";
        try {
            decodedPath = URLDecoder.decode(appPath, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (decodedPath.toLowerCase().contains(path)) {
            return true;
        }
        return false;
    }
}
