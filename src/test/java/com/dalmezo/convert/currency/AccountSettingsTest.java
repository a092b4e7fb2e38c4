package com.dalmezo.convert.currency;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;

import com.dalmezo.convert.account.SettingsStore;
import com.dalmezo.util.PreferenceStore;

/** Rule: the account settings the dialog and the wizard store come back unchanged at the next start. */
class AccountSettingsTest {

    @Test
    void storedAccountSettingsLoadBackUnchanged() throws Exception {
        Preferences.userRoot().node("com/cybemex/csv2roundtrip").clear();
        PreferenceStore prefs = SettingsStore.openSettings("csv2roundtrip");
        AccountSettings stored = new AccountSettings("qbo");
        stored.setAccountType("Credit Card");
        stored.setInstitution(new LabelValue("10003", "Example Card Services"));
        stored.setBankId("021000021");
        stored.setAccountId("55554444");
        stored.setAccountName("Visa");
        stored.setCurrencyCode("EUR");
        stored.saveSettings(prefs);

        AccountSettings loaded = new AccountSettings("qbo");
        loaded.loadSettings(SettingsStore.openSettings("csv2roundtrip"));
        assertEquals("CCard", loaded.getAccountType());
        assertEquals("Credit Card", loaded.getDisplayAccountType());
        assertEquals("10003", loaded.getInstitution().label);
        assertEquals("Example Card Services", loaded.getInstitution().value);
        assertEquals("021000021", loaded.getBankId());
        assertEquals("55554444", loaded.getAccountId());
        assertEquals("Visa", loaded.getDisplayName());
        assertEquals("EUR", loaded.getCurrencyCode());
    }
}
