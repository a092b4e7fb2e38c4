/*
 * Opens the preset chooser with invokeLater, because it waits in a modal file chooser;
 * Gui.chooseFile then approves an empty temp file in it. The returned names come back to the test
 * thread through a CompletableFuture.
 */
package com.dalmezo.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalmezo.convert.account.SettingsStore;

import testutil.Gui;

/** Rule: Load Preset of a csv file with no header row gives no column names. */
class ImportUtilsTest {

    @TempDir
    Path dir;

    @Test
    void emptyPresetFileGivesNoNames() throws Exception {
        Path empty = Files.writeString(dir.resolve("empty.csv"), "");
        CompletableFuture<String> names = new CompletableFuture<>();
        SwingUtilities.invokeLater(() -> names.complete(ImportUtils.loadPresetFromChooser(null, SettingsStore.openSettings("csv2presets"), ",")));
        Gui.chooseFile(empty.toFile());
        // get waits at most ten seconds, so a chooser that never closes fails the test instead of
        // hanging it.
        assertEquals("", names.get(10, TimeUnit.SECONDS));
    }
}
