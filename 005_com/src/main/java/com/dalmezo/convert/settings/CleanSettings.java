package com.dalmezo.convert.settings;

import com.dalmezo.util.Preferences2;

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
        this.rules = new ArrayList(CleanSettings.maxRules);
    }

    public final void load(final Preferences2 prefs) {
        this.smallNumbers = prefs.getInt("cleansmnumb", 0);
        this.smallWords = prefs.getInt("cleansmword", 0);
        this.caseMode = prefs.getInt("cleancase", 0);
        this.noDates = prefs.getBoolean("cleannodates", false);
        this.noCurrency = prefs.getBoolean("cleannocurrency", false);
        this.noPhones = prefs.getBoolean("cleannophone", false);
        this.noPunctuation = prefs.getBoolean("cleannopunc", false);
        this.noSpecial  = prefs.getBoolean("cleannospec", false);
        this.compress  = prefs.getBoolean("cleancompress", false);
        this.noNumbers  = prefs.getBoolean("cleannonumbers", false);
        this.noPrefixNumbers  = prefs.getBoolean("cleannoprefixnumbers", false);
        this.noRepeats = prefs.getBoolean("cleannorepeat", false);
        this.noStates = prefs.getBoolean("cleannostate", false);
        this.resetRules();
        int i = 0;
        try {
            while (i < CleanSettings.maxRules) {
                final String s = prefs.getString("cleanremove" + (i + 1), "");
                final String s2 = prefs.getString("cleanreplace" + (i + 1), "");
                if (s.length() > 0) {
                    this.rules.add(new CleanRule(this, s, s2));
                }
                ++i;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void save(final Preferences2 prefs) {
        prefs.setInt("cleansmnumb", this.smallNumbers);
        prefs.setInt("cleansmword", this.smallWords);
        prefs.setInt("cleancase", this.caseMode);
        prefs.setBoolean("cleannodates", this.noDates);
        prefs.setBoolean("cleannocurrency", this.noCurrency);
        prefs.setBoolean("cleannophone", this.noPhones);
        prefs.setBoolean("cleannopunc", this.noPunctuation);
        prefs.setBoolean("cleannospec", this.noSpecial);
        prefs.setBoolean("cleancompress", this.compress);
        prefs.setBoolean("cleannonumbers", this.noNumbers);
        prefs.setBoolean("cleannoprefixnumbers", this.noPrefixNumbers);
        prefs.setBoolean("cleannorepeat", this.noRepeats);
        prefs.setBoolean("cleannostate", this.noStates);
        for (int i = 0; i < CleanSettings.maxRules; ++i) {
            boolean value = false;
            try {
                if (i < this.rules.size()) {
                    final CleanRule rule = (CleanRule)this.rules.get(i);
                    if (rule.removeText != null && rule.removeText.length() > 1) {
                        value = true;
                        prefs.setString("cleanremove" + (i + 1), rule.removeText);
                        prefs.setString("cleanreplace" + (i + 1), (rule.replaceText == null) ? "" : rule.replaceText);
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

    public void resetRules() {
        this.rules = new ArrayList(CleanSettings.maxRules);
    }

    static {
        CleanSettings.maxRules = 100;
    }
}
