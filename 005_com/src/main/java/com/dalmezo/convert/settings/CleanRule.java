/*
 * Holds one cleanup rule: the text to remove and the text put in its place, both stored as given.
 */
package com.dalmezo.convert.settings;

import java.io.Serializable;

public final class CleanRule implements Serializable {
    public String removeText;
    public String replaceText;

    public CleanRule(final CleanSettings cleanSettings, final String removeText, final String replaceText) {
        super();
        this.removeText = removeText;
        this.replaceText = replaceText;
    }
}
