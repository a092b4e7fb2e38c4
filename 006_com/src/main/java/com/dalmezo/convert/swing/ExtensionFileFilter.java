/*
 * File filter that accepts directories and any file whose lowercased extension is a key of a
 * Hashtable filled by the constructors. The description lists the registered extensions and is
 * cached until another extension is added.
 */
package com.dalmezo.convert.swing;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories and files whose extension, ignoring case, is one of
 * the registered ones.
 */
public final class ExtensionFileFilter extends FileFilter {

	private Hashtable extensionMap = null;
    private String description = null;
    private String cachedDescription = null;
    private boolean showExtensions = true;

    public ExtensionFileFilter() {
		extensionMap = new Hashtable();
	}

	public ExtensionFileFilter(String extension) {
        this(extension, null);
    }

	private ExtensionFileFilter(String extension, String description) {
        this();
        if (extension != null)
        	addExtension(extension);
    }

	public ExtensionFileFilter(String[] filters) {
        this(filters, null);
    }

    private ExtensionFileFilter(String[] filters, String description) {
        this();
        for (int cntr = 0; cntr < filters.length; cntr++) {
            // add filter one by one
            addExtension(filters[cntr]);
        }
    }

    @Override
    public final boolean accept(File file) {

        if (file != null) {
            if (file.isDirectory())
            	return true;
            String extension = getExtension(file);
            // Both a missing extension and an unregistered one fall through to false.
            if (extension != null && extensionMap.get(getExtension(file)) != null)
            	return true;
        }
        return false;
    }

    /**
     * The dot must be neither the first nor the last character: data.QIF gives qif, while .profile
     * and name. give null.
     */
    private static String getExtension(File file) {
        if (file != null) {
            String file_name = file.getName();
            int i = file_name.lastIndexOf('.');
            if (i > 0 && i < file_name.length() - 1) {
                return file_name.substring(i + 1).toLowerCase();
            }
        }
        return null;
    }

    private void addExtension(String extension) {

        if (extensionMap == null) {
            extensionMap = new Hashtable(5);
        }
        // Keys are lowercased so lookups from getExtension match; accept only checks that a value
        // exists. Adding an extension clears the cached description.
        extensionMap.put(extension.toLowerCase(), this);
        cachedDescription = null;
    }

    @Override
    public final String getDescription() {
        // Built once and then cached. With no description set, the text lists the extensions in
        // Hashtable enumeration order with only the first prefixed by a dot, for example (.qif,
        // csv).
        if (cachedDescription == null) {
            if (description == null || showExtensions) {
                cachedDescription = (description == null ? "("
                        : description + " (");
                // for each filter find extension
                Enumeration keys = extensionMap.keys();
                if (keys != null) {
                    cachedDescription += "." + (String) keys.nextElement();
                    while (keys.hasMoreElements()) {
                        cachedDescription += ", "
                                + (String) keys.nextElement();
                    }
                }
                cachedDescription += ")";
            } else {
                cachedDescription = description;
            }
        }
        return cachedDescription;
    }
}
