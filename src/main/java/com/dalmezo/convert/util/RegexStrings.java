package com.dalmezo.convert.util;

/**
 * Regex texts shared by the statement pattern sets of every language.
 */
public class RegexStrings
{
    /**
     * Statement heading lines (period, date, "account statement" titles, service contacts), found
     * in the lower-case row text. Such lines carry account words but never name an account.
     */
    public static final String primaryRegex = "\\b(statement\\s+(period|date|of\\s+account|ending|closing\\s+date)|account\\s+statement|period\\s+(covered|ending|beginning)|for\\s+the\\s+period|customer\\s+service|questions\\s+about)\\b";
    /**
     * Statement footer lines (deposit-insurance and lender notices, page continuation).
     */
    public static final String secondaryRegex = "\\b(member\\s+fdic|equal\\s+housing\\s+(lender|opportunity)|continued\\s+on\\s+(the\\s+)?(next|following)\\s+page|thank\\s+you\\s+for\\s+banking)\\b";
    /**
     * A US state or territory code, as it stands before the ZIP code at the end of an address
     * line ("SPRINGFIELD, IL 62701"). Matched against upper-case text.
     */
    public static final String addressPrefixRegex = "(?:AL|AK|AZ|AR|CA|CO|CT|DE|DC|FL|GA|HI|ID|IL|IN|IA|KS|KY|LA|ME|MD|MA|MI|MN|MS|MO|MT|NE|NV|NH|NJ|NM|NY|NC|ND|OH|OK|OR|PA|RI|SC|SD|TN|TX|UT|VT|VA|WA|WV|WI|WY|PR|GU|VI)";
}
