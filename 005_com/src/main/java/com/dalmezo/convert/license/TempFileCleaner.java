/*
 * Walks every file system root and deletes old installer files with the given base name. A file
 * qualifies when it is named base+".exe" or base+".dmg" (ignoring case), is larger than 2,000,000
 * bytes and was last modified before the date one month back. Any exception on one entry or root
 * is swallowed, so the walk goes on with the next.
 */
package com.dalmezo.convert.license;

import java.io.File;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.joda.time.LocalDate;

public final class TempFileCleaner implements Runnable {
    private String fileBaseName;
    private String separatorRegex;
    private TreeSet visited;

    public TempFileCleaner(final String fileBaseName) {
        super();
        // The separator is quoted because on Windows it is a backslash, which split would
        // otherwise read as a regex escape.
        this.separatorRegex = Pattern.quote(System.getProperty("file.separator"));
        this.visited = new TreeSet();
        this.fileBaseName = fileBaseName;
    }

    private void cleanDirectory(final File file) {
        final String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        }
        catch (Exception ex) {
            return;
        }
        // only shallow directories are remembered to avoid visiting them twice
        final String[] split = canonicalPath.split(this.separatorRegex);
        // Splitting "/home/user/docs" gives four parts, counting the empty one before the leading
        // separator, so that path is remembered. Paths six or more parts deep are walked each time
        // they are reached.
        if (split.length <= 5) {
            if (this.visited.contains(canonicalPath)) {
                return;
            }
            this.visited.add(canonicalPath);
        }
        File[] listFiles;
        try {
            listFiles = file.listFiles();
        }
        catch (Exception ex2) {
            return;
        }
        if (listFiles == null) {
            return;
        }
        for (int length = listFiles.length, i = 0; i < length; ++i) {
            final File file2 = listFiles[i];
            try {
                if (file2.isDirectory()) {
                    this.cleanDirectory(file2);
                }
                else {
                    final String name = file2.getName();
                    // contains is case-sensitive, so the base name must appear in its exact case
                    // even though the extension test below ignores case.
                    if (!name.contains(this.fileBaseName)) {
                        continue;
                    }
                    if (!name.equalsIgnoreCase(String.valueOf(this.fileBaseName) + ".exe") && !name.equalsIgnoreCase(String.valueOf(this.fileBaseName) + ".dmg")) {
                        continue;
                    }
                    if (file2.length() <= 2000000L) {
                        continue;
                    }
                    final LocalDate modified = new LocalDate(file2.lastModified());
                    final LocalDate cutoff = new LocalDate().minusMonths(1);
                    // A file modified exactly on the cutoff day is not before it and is kept.
                    if (!modified.isBefore(cutoff)) {
                        continue;
                    }
                    file2.delete();
                }
            }
            catch (Exception ex3) {}
        }
    }

    @Override
    public final void run() {
        for (final File file : File.listRoots()) {
            try {
                this.cleanDirectory(file);
            }
            catch (Exception ex) {}
        }
    }
}
