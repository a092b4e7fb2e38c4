/*
 * File chooser filter that passes directories and files whose last extension, compared without
 * case, is in a set. Extensions are stored lower-cased as Hashtable keys. getDescription builds
 * and caches a label such as "(.csv, .txt)" from them, and addExtension clears that cache.
 */
package com.dalmezo.convert.dialog;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

public final class ExtensionFileFilter extends FileFilter {

    /**
     * Used as a set: each key is a lower-cased extension and its value is this filter.
     */
    private Hashtable extensions = null;
    private String description = null;
    private String cachedDescription = null;
    private boolean useDescription = true;

    public ExtensionFileFilter() {
    	this.extensions = new Hashtable();
    }

    public ExtensionFileFilter(String extension) {
        this(extension,null);
    }

    private ExtensionFileFilter(String extension,String description) {
        this();
        if (extension!=null) addExtension(extension);
    }

    public ExtensionFileFilter(String[] filters) {
        this(filters, null);
    }

    private ExtensionFileFilter(String[] filters, String description) {
        this();
        for (int i = 0; i < filters.length; i++) {
            addExtension(filters[i]);
        }
    }

    @Override
    public final boolean accept(File file) {
        // Directories always pass so the user can browse into them; null files and files without a
        // usable extension fail.
        if(file != null) {
            if(file.isDirectory()) {
                return true;
            }
            String extension;
			if((extension = extensionOf(file)) != null) {
                if(extensions.get(extensionOf(file)) != null) {
                    return true;
                };
            }
        }
        return false;
    }

    /**
     * Returns the text after the last dot, lower-cased, or null when there is no dot or the dot is
     * first or last. "Data.CSV" gives "csv", while ".csv" and "data." give null.
     */
    private static String extensionOf(File f) {
        if(f != null) {
            String filename = f.getName();
            int i = filename.lastIndexOf('.');
            if(i>0 && i<filename.length()-1) {
                return filename.substring(i+1).toLowerCase();
            }
        }
        return null;
    }

    private void addExtension(String extension) {
        if(extensions == null) {
            extensions = new Hashtable(5);
        }
        extensions.put(extension.toLowerCase(), this);
        cachedDescription = null;
    }

    @Override
	public final String getDescription() {
        if(cachedDescription == null) {
            if(description==null || isExtensionListInDescription()) {
                cachedDescription = description==null ? "(" : description + " (";
                // build the description from the extension list
                
				Enumeration extensions;
				// At least one extension must be present, because the first key is read before
				// hasMoreElements is checked. The order follows Hashtable key order, not insertion
				// order.
				if((extensions = this.extensions.keys()) != null) {
                	String compare = cachedDescription;
                	cachedDescription = compare + ("." + (String) extensions.nextElement());
                	while(extensions.hasMoreElements()) {
                		String compare2 = cachedDescription;
                		cachedDescription = compare2 + (", " + (String) extensions.nextElement());
                	}
                }
                String compare = cachedDescription;
                cachedDescription = compare + ")";
            } else {
                cachedDescription = description;
            }
        }
        return cachedDescription;
    }

    private boolean isExtensionListInDescription() {
        return useDescription;
    }

}
