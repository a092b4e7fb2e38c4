/*
 * Builds a one-line display string from a license read by LicenseReader. stampFile reads and
 * validates the file, filters the sender through EmailFilter with the configured currency, and
 * uses NameFormatter for the type, title, expiry text and seat label. When there is a sender, the
 * result is the title followed by the sender, the expiry and a notice; otherwise it is the title
 * followed by the locale text. Given a file, stampFile also starts a StampWorker in the
 * background. stampText first checks the remaining uses through LicenseClient.
 */
package com.dalmezo.convert.license;

import com.dalmezo.convert.CipherUtil;
import com.dalmezo.convert.dialog.StampWorker;
import com.dalmezo.convert.settings.NameFormatter;
import com.dalmezo.util.LicenseMessages;

import java.io.File;

public final class LicenseStamper {

    private NameFormatter config;
    private boolean stampEnabled;
    private LicenseReader reader;

    /**
     * This constructor sets stampEnabled; the one-argument constructor leaves it false, so the
     * marker level never feeds the type.
     */
    public LicenseStamper(boolean stamped, NameFormatter format) {
        stampEnabled = stamped;
        config = format;
    }

    public LicenseStamper(NameFormatter format) {
        config = format;
    }

    /**
     * Stamp the license information onto the output name
     * @param productShortName short name of the product
     * @return the stamped name
     */
    public final String stamp(String productShortName) {
        // A null file makes LicenseReader use its default data file and skips the StampWorker.
        return stampFile(productShortName, null);
    }

    public final String stampFile(String productShortName, File file) {
        // Each call makes a new reader and keeps it in the field, so expiryCode, copies and marker
        // come from this read only.
        reader = new LicenseReader();
        String sender = EmailFilter.filterSender(reader.readFile(
            productShortName, productShortName, file, config.getCurrency()), 
                config.getCurrency());
        // Version type
        int t = 0;
        // With stamping off the type stays 0; with it on, it takes the marker level, and an empty
        // sender in trial mode forces type 1.
        if (stampEnabled) {
            t = reader.markerLevel();
            if (sender.length() == 0 && CipherUtil.isTrialMode()) {
                t = 1; // Not registered
            }
        }
        int k = config.typeName(t);
        String properName = config.getTitle();
        String expiry = config.reverseTranslate(reader.expiryCode);
        // gap starts with the key label part only when the type maps to k above 0, then always
        // gets the expiry label.
        String gap = (k > 0) ? "." + 
            LicenseMessages.padWithSeparator(LicenseMessages.KEY_LABEL) +
            LicenseMessages.KEY_SUFFIX : "";
        gap += LicenseMessages.padWithSeparator(LicenseMessages.EXPIRY_LABEL);
        config.typeLabel(reader.copies);
        // The seat label is added only for more than one copy; with the default of 1 copy nothing
        // is appended.
        sender += reader.copies > 1 ? config.typeLabel(reader.copies) : "";
        String stamp;
        // The recipient label appears only when the sender contains "@" or a space, the expiry
        // part only when the translated expiry is non-empty, and the parenthesised notice only
        // when the reader's marker is null.
        if (sender.length() > 0) {
            stamp = properName + LicenseMessages.SEPARATOR + 
                LicenseMessages.UPGRADE_LABEL +
                ((sender.contains("@") || sender.contains(" ")) ? 
                    LicenseMessages.padWithSeparator(
                                LicenseMessages.RECIPIENT_LABEL) :
                    "") +
                    sender +
                (expiry.length() > 0 ? gap + expiry : "") +
                    (reader.marker == null ? 
                        (". (" + (LicenseMessages.padWithSeparator(
                                LicenseMessages.KEY_LABEL) +
                            LicenseMessages.NOTICE_LABEL)
                            .trim()) + ")" : 
                        "");
        } else {
            stamp = properName + config.getLocale();
        }
        if (file != null) {
            StampWorker worker = new StampWorker(productShortName, file, config, reader.copies);
            worker.execute();
        }
        return stamp;
    }

    /** 
     * Return the usage code with the license message appended
     * @param usageCode
     * @param text
     * @return 
     */
    public final String stampText(String usageCode, String text) {
        LicenseClient licenseClient = new LicenseClient();
        // Zero remaining uses returns the code alone, without validating the text.
        if (licenseClient.getRemainingUses(usageCode, text) == 0) {
            return usageCode;
        }
        LicenseReader r = new LicenseReader();
        String sender = EmailFilter.filterSender(r.validate(usageCode,
            text, config.getCurrency()), config.getCurrency());
        return usageCode + (sender.length() > 0 ? LicenseMessages.SEPARATOR + 
                LicenseMessages.UPGRADE_LABEL + 
                LicenseMessages.padWithSeparator(
                    LicenseMessages.RECIPIENT_LABEL) + sender : "");
    }
}
