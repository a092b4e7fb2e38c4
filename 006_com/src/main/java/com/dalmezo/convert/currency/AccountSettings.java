/*
 * Holds one account's export settings (ids, institution, account type, currency, sign switching
 * and output format) and moves them to and from a PreferenceStore under fixed key names. Getters
 * normalise what they return: the currency falls back to "USD" and "$", account types pass through
 * the static converters, and the display name falls back to the account id. The static helpers map
 * account types between internal and display forms, and map format abbreviations to program and
 * register labels. The later block of one-line members forwards to the main accessors under other
 * names.
 */
package com.dalmezo.convert.currency;

import com.dalmezo.util.PreferenceStore;
import java.io.Serializable;
import java.util.Currency;

public final class AccountSettings
implements Serializable
{
    private String accountId = null;
    private String bankId = null;
    private LabelValue institution = null;
    private String accountType = null;
    private String currencyCode = null;
    /**
     * The symbol comes from Currency for USD under the JVM's default locale, yet getCurrencySymbol
     * still returns "$" until a three-letter code is set, because currencyCode starts as null.
     */
    private String currencySymbol = Currency.getInstance("USD").getSymbol();
    private String accountName = null;
    private boolean switchSign = false;
    private boolean launch = false;
    /**
     * The constructor overwrites this with its argument upper-cased, and a null argument there
     * throws NullPointerException.
     */
    private String format = "OFX";

    public AccountSettings(final String format)
    {
        this.format = format.toUpperCase();
    }

    public final void loadSettings(final PreferenceStore prefs)
    {
        if (prefs != null) {
            accountId = prefs.getString("AccountID", "");
            accountName = prefs.getString("Accountname", "");
            bankId = prefs.getString("BankID", "");
            // FID becomes the LabelValue label and FIDname its value, and saveSettings writes them
            // back in the same roles.
            institution = new LabelValue(prefs.getString("FID", ""), prefs.getString("FIDname", ""));
            accountType = prefs.getString("AccountType", "");
            currencyCode = prefs.getString("Currency", "");
            // Missing keys load as empty strings, so an empty currency gives the symbol "$" here
            // and getCurrencyCode then reports "USD".
            setCurrencyCode(currencyCode);
            switchSign = prefs.getBoolean("switchsign", false);
            launch = prefs.getBoolean("launch", false);
            dateOptions = prefs.getString("DateOptions", "");
        }
    }

    public final void saveSettings(final PreferenceStore prefs)
    {
        if (prefs != null) {
            // Null fields are skipped, so their keys keep whatever the store already held, while
            // the two flags are written every time.
            if (accountId != null) prefs.putString("AccountID", accountId);
            if (bankId != null) prefs.putString("BankID", bankId);
            if (institution != null) {
                if (institution.label != null) prefs.putString("FID", institution.label);
                if (institution.value != null) prefs.putString("FIDname", institution.value);
            }
            if (accountType != null) prefs.putString("AccountType", accountType);
            if (currencyCode != null) prefs.putString("Currency", currencyCode);
            prefs.putBoolean("switchsign", switchSign);
            prefs.putBoolean("launch", launch);
            if (accountName != null) prefs.putString("Accountname", accountName);
        }
    }

    public final String getInstitutionId() {
        // An institution whose label is null also yields null here, not the empty string.
        return (institution != null) ? institution.label : "";
    }

    public final void setInstitution(final LabelValue inst) {
        institution = inst;
    }

    public final LabelValue getInstitution() {
        return institution;
    }

    public final void setInstitutionId(final String instId) {
        // This replaces the whole institution, so any stored institution name is reset to empty.
        institution = new LabelValue(instId, "");
    }

    public final String getAccountId() {
        return accountId;
    }

    public final void setAccountId(final String acctId) {
        accountId = acctId;
    }

    public final String getDisplayName() {
        // This falls back to the account id when the name is null or empty.
        return (accountName != null && accountName.length() > 0) ? accountName : getAccountId();
    }

    public final String setAccountName(final String name) {
        accountName = name;
        return accountName;
    }

    public final String getBankId() {
        return bankId;
    }

    public final void setBankId(final String brCode) {
        bankId = brCode;
    }

    public final String getAccountType() {
        return toInternalAccountType(accountType);
    }

    public final String getDisplayAccountType() {
        return toDisplayAccountType(toInternalAccountType(accountType));
    }

    public final void setAccountType(final String acctType) {
        // The type is stored in internal form, so "Credit Card" is kept as "CCard", and unknown
        // types are kept as given.
        accountType = toInternalAccountType(acctType);
    }

    public final String getCurrencyCode() {
        // Any code that is not exactly three characters long, null included, reads as "USD".
        return (currencyCode != null && currencyCode.length() == 3) ? currencyCode : "USD";
    }

    public final String getCurrencySymbol() {
        return (currencySymbol != null && currencyCode != null && currencyCode.length() == 3) ? currencySymbol : "$";
    }

    public final void setCurrencyCode(final String newCurrencyCode)  {
        currencyCode = newCurrencyCode;
        // Codes of two or more characters go to Currency.getInstance, which throws
        // IllegalArgumentException for an unknown code; null or one-character codes give "$".
        currencySymbol = (newCurrencyCode != null && newCurrencyCode.length() > 1) ? Currency.getInstance(newCurrencyCode).getSymbol() : "$";

        // CAD is pinned to "C$" after the lookup, whatever symbol the locale would give.
        if ("CAD".equals(newCurrencyCode))
            currencySymbol = "C$";
    }

    public final void setSwitchSign(final boolean isSwitchSign) {
        switchSign = isSwitchSign;
    }

    public final boolean isSwitchSign() {
        return switchSign;
    }

    /**
     * An unrecognised format gives an empty name.
     */
    public final String getFormatName() {
        String formatName = "";
        String t = format.toUpperCase();
        if ("OFX".equals(t)) {
            formatName = "Application";
        }
        else if ("QFX".equals(t)) {
            formatName = "Quicken";
        }
        else if ("QBO".equals(t)) {
            formatName = "QuickBooks";
        }
        else if ("QIF".equals(t)) {
            formatName = "QIF";
        }
        else if ("QB".equals(t)) {
            formatName = "QuickBooks Online";
        }
        return formatName;
    }

    /**
     * Converts a user-visible account type into the internal type.
     *
     * @param acctType The account type to convert.
     * @return The internal account type.
     */
    public static String toInternalAccountType(String acctType) {
        String type = acctType;
        // Matches ignore case, so "credit card" and "ccard" both become "CCard", while anything
        // else, null included, comes back unchanged.
        if ("CCard".equalsIgnoreCase(acctType) || "Credit Card".equalsIgnoreCase(acctType)) {
            type = "CCard";
        }
        else if ("Invst".equalsIgnoreCase(acctType) || "Investment".equalsIgnoreCase(acctType)) {
            type = "Invst";
        }
        else if ("Bank".equalsIgnoreCase(acctType) || "Checking / Savings".equalsIgnoreCase(acctType)) {
            type = "Bank";
        }
        else if ("Cash".equalsIgnoreCase(acctType)) {
            type = "Cash";
        }
        return type;
    }

    /**
     * Converts an internal account type into a user-friendly type.
     *
     * @param acctType The account type to convert.
     * @return The user-friendly account type.
     */
    public static String toDisplayAccountType(final String acctType) {
        // Null becomes empty, and "Cash" and unknown types have no display form, so they are
        // returned as given.
        String type = (acctType != null) ? acctType : "";
        if ("Bank".equalsIgnoreCase(acctType)) {
            type = "Checking / Savings";
        }
        if ("CCard".equalsIgnoreCase(acctType)) {
            type = "Credit Card";
        }
        if ("Invst".equalsIgnoreCase(acctType)) {
            type = "Investment";
        }
        return type;
    }

    /**
     * Returns a user-friendly register label for a program.
     *
     * @param abbr The program abbreviation.
     * @return The register label for the program abbreviation.
     */
    public static String getRegisterLabel(final String abbr) {
        String registerName = "account register";
        // For example, "qbo" and "QB" both give "QuickBooks account register", "csv" gives
        // "spreadsheet", and anything else gives the plain "account register"; the argument must
        // not be null.
        String t = abbr.toUpperCase();
        if ("QFX".equals(t)) {
            registerName = "Quicken " + registerName;
        } else if ("QBO".equals(t) || "QB".equals(t)) {
            registerName = "QuickBooks " + registerName;
        }
        else if ("CSV".equals(t)) {
            registerName = "spreadsheet";
        }
        return registerName;
    }

    public final String getFormat() {
        return format;
    }

    /** Date format pattern a reader tries first (pref "DateOptions"); empty for none. */
    private String dateOptions = "";

    public final String getDateOptions() {
        return dateOptions;
    }

    /** Signs reversed on the statement: the preview starts with "switch signs" set. */
    public final void setHasMemo(final boolean signsReversed) {
        // This writes the same flag as setSwitchSign.
        switchSign = signsReversed;
    }

    // The names the 002 writers and launcher use for the same members.

    public final void setCurrency(final String code) {
        setCurrencyCode(code);
    }

    public final String getCurrency() {
        return getCurrencyCode();
    }

    /**
     * setMode, getMode and getFid all act on the institution id, so setMode also resets the
     * institution name to empty.
     */
    public final void setMode(final String fid) {
        setInstitutionId(fid);
    }

    public final String getMode() {
        return getInstitutionId();
    }

    public final String getFid() {
        return getInstitutionId();
    }

    public final void setStyle(final String routing) {
        setBankId(routing);
    }

    public final String getRoutingNumber() {
        return getBankId();
    }

    public final void setLockedMode(final String acctId) {
        setAccountId(acctId);
    }

    public final String getLockedMode() {
        return getAccountId();
    }

    public final String getAccountNumber() {
        return getAccountId();
    }

    public final String getName() {
        return getDisplayName();
    }

    public final void loadFrom(final PreferenceStore prefs) {
        loadSettings(prefs);
    }

    public final void saveTo(final PreferenceStore prefs) {
        saveSettings(prefs);
    }

    public static String describe(final String abbr) {
        return getRegisterLabel(abbr);
    }
}
