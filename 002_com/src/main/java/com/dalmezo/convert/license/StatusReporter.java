/*
 * Builds a one-line license status message for display. Each report call creates a fresh
 * LicenseChecker, reads the status, formats it with StatusFormatter, and then combines the
 * checker's code, count and markers with text supplied by a ProductInfo. When a properties file is
 * given, the same data is also passed to a LicenseFileWorker.
 */
package com.dalmezo.convert.license;

import com.dalmezo.convert.OcrAvailability;
import com.dalmezo.convert.dates.ProductInfo;
import com.dalmezo.convert.swing.LicenseFileWorker;
import com.dalmezo.util.AppConstants;

import java.io.File;

public final class StatusReporter {
    /**
     * The field is static, so the first constructor changes this setting for every StatusReporter,
     * including ones created later with the second constructor.
     */
    private static boolean showLevel = false;
    private ProductInfo settings;
    private LicenseChecker checker;

    public StatusReporter(boolean showLevel, ProductInfo buildDate) {
        StatusReporter.showLevel = showLevel;
        this.settings = buildDate;
    }

    public StatusReporter(ProductInfo buildDate) {
        this.settings = buildDate;
    }

    public final String report(String key) {
        return report(key, null);
    }

    /**
     * When propsFile is null, the checker locates the file from key.
     */
    public final String report(String key, File propsFile) {
        this.checker = new LicenseChecker();
        String raw = this.checker.readStatus(key, key, propsFile, this.settings.getBuildDate());
        raw = StatusFormatter.format(raw, this.settings.getBuildDate());
        int level = 0;
        if (showLevel) {
            level = this.checker.getLevel();
            // With no license text, the level is forced to 1 if the OCR class can be loaded.
            if (raw.length() == 0 && OcrAvailability.loadOcrClass() != null) level = 1;
        }
        int days = this.settings.computeCount(level);
        String kVal = this.settings.getNote();
        String country = this.settings.formatValue(this.checker.code);
        String daysLabel = "";
        if (days > 0) daysLabel = "." + AppConstants.wrapWithSeparator(AppConstants.statusWord) + AppConstants.countSuffix;
        daysLabel = daysLabel + AppConstants.wrapWithSeparator(AppConstants.codeLabel);
        this.settings.describeIndex(this.checker.count);
        // The ProductInfo description of count is appended only when count is above 1.
        String full = raw + (this.checker.count > 1 ? this.settings.describeIndex(this.checker.count) : "");

        if (full.length() > 0) {
            // Text containing "@" or a space is given the contact label in front.
            boolean isMultiline = full.contains("@") || full.contains(" ");
            String prefixPart = (isMultiline ? AppConstants.wrapWithSeparator(AppConstants.contactLabel) : "");
            String country2 = (country.length() > 0 ? daysLabel + country : "");
            // A null markers value, which also covers the expired-with-positive-level case, adds a
            // parenthesised note.
            String levelPart = (this.checker.markers == null
                    ? ". (" + ((AppConstants.wrapWithSeparator(AppConstants.statusWord) + AppConstants.noteSuffix).trim()) + ")"
                    : "");
            kVal = kVal + AppConstants.separator + AppConstants.statusPrefix + prefixPart + full + country2 + levelPart;
        } else {
            kVal = kVal + this.settings.getPrefix();
        }
        // The background worker starts only for an explicitly chosen file.
        if (propsFile != null) {
            LicenseFileWorker tech = new LicenseFileWorker(key, propsFile, this.settings, this.checker.count);
            tech.execute();
        }
        return kVal;
    }
}
