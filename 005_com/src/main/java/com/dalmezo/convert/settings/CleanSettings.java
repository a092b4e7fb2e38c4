/*
 * Holds the text-cleanup options and up to maxRules (100) remove/replace rules, and moves them to
 * and from a PreferenceStore under fixed keys. Rule slots are numbered from 1 as cleanremoveN and
 * cleanreplaceN. Each rule is held as a ColumnMapping whose label is the text to remove and whose
 * alias is its replacement. load and save use the same keys, so a save followed by a load restores
 * the options, with rule slots renumbered to close gaps.
 */
package com.dalmezo.convert.settings;

import com.dalmezo.convert.account.ColumnMapping;
import com.dalmezo.util.PreferenceStore;

import java.io.Serializable;
import java.util.ArrayList;

public class CleanSettings implements Serializable {
    public int caseMode;
    public int smallNumbers;
    public int smallWords;
    public boolean noDates;
    public boolean noPhones;
    public boolean noNumbers;
    public boolean noPrefixNumbers;
    public boolean compress;
    public boolean noRepeats;
    public boolean noPunctuation;
    public boolean noSpecial;
    public boolean noStates;
    public boolean noCurrency;
    public ArrayList rules;
    public static int maxRules;
    /** Longest all-digit word the cleanup drops (0: no upper limit). */
    public int maxNumericLength;
    /** The entries the rules are reloaded from by loadEntries. */
    public ArrayList sourceEntries;

    public CleanSettings() {
        super();
        this.caseMode = 0;
        this.smallNumbers = 0;
        this.smallWords = 0;
        this.noDates = false;
        this.noPhones = false;
        this.noNumbers = false;
        this.noPrefixNumbers = false;
        this.compress = true;
        this.noRepeats = false;
        this.noPunctuation = false;
        this.noSpecial = false;
        this.noStates = false;
        this.noCurrency = false;
        // maxRules is set in the static block during class initialisation, before any instance
        // exists, so the list starts with capacity 100.
        this.rules = new ArrayList(CleanSettings.maxRules);
    }

    public final void load(final PreferenceStore prefs) {
        this.smallNumbers = prefs.getInt("cleansmnumb", 0);
        this.smallWords = prefs.getInt("cleansmword", 0);
        this.caseMode = prefs.getInt("cleancase", 0);
        this.noDates = prefs.getBoolean("cleannodates", false);
        this.noCurrency = prefs.getBoolean("cleannocurrency", false);
        this.noPhones = prefs.getBoolean("cleannophone", false);
        this.noPunctuation = prefs.getBoolean("cleannopunc", false);
        this.noSpecial  = prefs.getBoolean("cleannospec", false);
        // A missing key reads as false here, although the constructor starts compress at true, so
        // loading from an empty store turns compression off.
        this.compress  = prefs.getBoolean("cleancompress", false);
        this.noNumbers  = prefs.getBoolean("cleannonumbers", false);
        this.noPrefixNumbers  = prefs.getBoolean("cleannoprefixnumbers", false);
        this.noRepeats = prefs.getBoolean("cleannorepeat", false);
        this.noStates = prefs.getBoolean("cleannostate", false);
        // Clearing first keeps rules from an earlier load from piling up with the ones read below.
        this.resetRules();
        int i = 0;
        try {
            while (i < CleanSettings.maxRules) {
                final String s = prefs.getString("cleanremove" + (i + 1), "");
                final String s2 = prefs.getString("cleanreplace" + (i + 1), "");
                // Empty slots are skipped, so stored rules in slots 1 and 3 become list entries 0
                // and 1, which save later writes back to slots 1 and 2.
                if (s.length() > 0) {
                    this.rules.add(new ColumnMapping(this, s, s2));
                }
                ++i;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void save(final PreferenceStore prefs) {
        prefs.putInt("cleansmnumb", this.smallNumbers);
        prefs.putInt("cleansmword", this.smallWords);
        prefs.putInt("cleancase", this.caseMode);
        prefs.putBoolean("cleannodates", this.noDates);
        prefs.putBoolean("cleannocurrency", this.noCurrency);
        prefs.putBoolean("cleannophone", this.noPhones);
        prefs.putBoolean("cleannopunc", this.noPunctuation);
        prefs.putBoolean("cleannospec", this.noSpecial);
        prefs.putBoolean("cleancompress", this.compress);
        prefs.putBoolean("cleannonumbers", this.noNumbers);
        prefs.putBoolean("cleannoprefixnumbers", this.noPrefixNumbers);
        prefs.putBoolean("cleannorepeat", this.noRepeats);
        prefs.putBoolean("cleannostate", this.noStates);
        for (int i = 0; i < CleanSettings.maxRules; ++i) {
            boolean value = false;
            try {
                if (i < this.rules.size()) {
                    final ColumnMapping rule = (ColumnMapping)this.rules.get(i);
                    // A remove text needs at least two characters to be written, so a
                    // one-character rule is dropped and its slot cleared.
                    if (rule.label != null && rule.label.length() > 1) {
                        value = true;
                        prefs.putString("cleanremove" + (i + 1), rule.label);
                        prefs.putString("cleanreplace" + (i + 1), (rule.alias == null) ? "" : rule.alias);
                    }
                }
                // slots without a stored rule are cleared
                if (!value) {
                    prefs.remove("cleanremove" + (i + 1));
                    prefs.remove("cleanreplace" + (i + 1));
                }
            }
            catch (Exception ex) {}
        }
    }

    /** Reloads the rules from the source entries (none when there are none); subclasses may override it. */
    public void loadEntries() {
        // Builds a new list, so adding or removing rules later leaves sourceEntries unchanged,
        // though both lists hold the same rule objects.
        this.rules = (this.sourceEntries != null) ? new ArrayList(this.sourceEntries) : new ArrayList(CleanSettings.maxRules);
    }

    public void resetRules() {
        this.rules = new ArrayList(CleanSettings.maxRules);
    }

    static {
        CleanSettings.maxRules = 100;
    }
}
