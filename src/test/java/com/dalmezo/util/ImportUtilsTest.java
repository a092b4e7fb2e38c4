package com.dalmezo.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalmezo.convert.account.SettingsStore;

import testutil.Gui;

/** Rule: Load Preset takes a csv file's header row and names each column as the converter knows it. */
class ImportUtilsTest {

    @TempDir
    Path dir;

    private String loadPreset(Path file, String delimiter, PreferenceStore prefs) throws Exception {
        CompletableFuture<String> names = new CompletableFuture<>();
        SwingUtilities.invokeLater(() -> names.complete(ImportUtils.loadPresetFromChooser(null, prefs, delimiter)));
        Gui.chooseFile(file.toFile());
        return names.get(10, TimeUnit.SECONDS);
    }

    @Test
    void presetHeadersAreMatchedToTheConvertersColumnNames() throws Exception {
        Preferences.userRoot().node("com/cybemex/csv2presets").clear();
        PreferenceStore prefs = SettingsStore.openSettings("csv2presets");
        Path bank = Files.writeString(dir.resolve("bank.csv"),
                "Transaction Date;Description;Withdrawal;Deposit;Check Number;Branch\n02/01/2019;Coffee;3.50;;;Main\n");
        assertEquals("Date;Payee;Debits;Credits;Number;Branch", loadPreset(bank, ";", prefs));
        assertEquals(dir.toString(), prefs.getString("presetdir", ""));

        // A file with no header row gives no names.
        Path empty = Files.writeString(dir.resolve("empty.csv"), "");
        assertEquals("", loadPreset(empty, ",", prefs));
    }
}
