/*
 * Builds a ConvertWindow directly on the event thread, on cleared settings, and drives its Import
 * button after handing it an input and an output through setFiles. Import stays disabled until
 * setFiles has run. The first test gives an output file that was never created and expects the
 * error box. The second starts LocalServices on a free port, points the "upload.url" property at
 * it, and checks both the log messages and the bytes the service stored.
 */
package com.dalmezo.convert.swing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cybemex.csv2ofx.ProductInfo;
import com.dalmezo.convert.account.SettingsStore;
import com.dalmezo.convert.version.VersionInfo;
import com.dalmezo.util.PreferenceStore;

import testutil.Gui;

/**
 * Job: Import of the converted file. The qfx window opens it with the desktop's program; a window
 * with the online-account bit (no csv2ofx launcher sets it) uploads it to the upload service,
 * here the LocalServices stand-in reached through the "upload.url" setting.
 */
class ConvertWindowImportTest {

    @TempDir
    Path dir;

    /**
     * Clears the product's node first, so the window starts from defaults, then constructs it with
     * a listener that does nothing.
     */
    private ConvertWindow window(String product, String format, int flags) throws Exception {
        installer.Installer.main(new String[0]);
        Preferences.userRoot().node("com/cybemex/" + product).clear();
        PreferenceStore prefs = SettingsStore.openSettings(product);
        // A one-slot array lets the event-thread lambda hand the window back to this method.
        ConvertWindow[] made = new ConvertWindow[1];
        Gui.onEdt(() -> made[0] = new ConvertWindow(new String[0], product + " Convert", product, ProductInfo.MAKER,
                VersionInfo.VERSION, "csv", format, flags, "Account Info", prefs, e -> { }));
        // as the launcher does once the window is built
        made[0].getAccountSettings().loadSettings(prefs);
        return made[0];
    }

    /**
     * Returns the text of the first LogPane found in the window's frame.
     */
    private static String log(ConvertWindow w) {
        return Gui.findAll(w.getFrame(), LogPane.class).get(0).getText();
    }

    @Test
    void importOpensTheConvertedFileAndSaysSoWhenItIsGone() throws Exception {
        // The flags value is passed to the window as given.
        ConvertWindow w = window("csv2qfx", "qfx", -2146790093);
        try {
            AbstractButton importButton = Gui.button(w.getFrame(), "Import");
            assertFalse(importButton.isEnabled(), "nothing converted yet");
            // The conversion hands the window its input and output; the output was then moved away.
            File output = dir.resolve("bank.qfx").toFile();
            // bank.qfx is never written into dir, so opening it fails.
            Gui.onEdt(() -> w.setFiles(dir.resolve("bank.csv").toFile(), output));
            assertTrue(importButton.isEnabled());
            Gui.click(importButton);
            assertTrue(Gui.answer("Error attempting to open file", "OK").contains("Error attempting to open file"));
        } finally {
            w.getFrame().dispose();
        }
    }

    @Test
    void onlineImportUploadsTheConvertedFileToTheUploadService() throws Exception {
        int port;
        // Binding port 0 yields a free port number, and closing the socket frees it for the
        // service.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Path versions = Files.writeString(dir.resolve("versions.txt"), "");
        Path uploads = dir.resolve("uploads");
        // The arguments are the port, an empty versions file and the folder where uploads are
        // stored.
        hosts.LocalServices.main(new String[] { "" + port, versions.toString(), uploads.toString() });
        // Cleared in the finally block so that no later test uploads to this port.
        System.setProperty("upload.url", "http://127.0.0.1:" + port);
        // 536870912 is 1<<29, the bit ORed onto the flags for this window.
        ConvertWindow w = window("csv2qb", "qb", -2146790063 | 536870912);
        try {
            AbstractButton importButton = Gui.button(w.getFrame(), "Import");

            // An empty output is refused by the service, and the window says the upload failed.
            File empty = Files.createFile(dir.resolve("empty.qbo")).toFile();
            Gui.onEdt(() -> w.setFiles(dir.resolve("bank.csv").toFile(), empty));
            Gui.click(importButton);
            Gui.waitFor(() -> log(w).contains("File upload failed") ? "" : null);

            // A minimal OFX header with an empty OFX element, which the service accepts.
            byte[] qbo = "OFXHEADER:100\nDATA:OFXSGML\nVERSION:102\n\n<OFX>\n</OFX>\n".getBytes();
            File output = Files.write(dir.resolve("bank.qbo"), qbo).toFile();
            Gui.onEdt(() -> w.setFiles(dir.resolve("bank.csv").toFile(), output));
            Gui.click(importButton);
            Gui.waitFor(() -> log(w).contains("Transactions uploaded successfully to http://127.0.0.1:" + port) ? "" : null);
            // Exactly one stored file, with these bytes, shows that only the second upload was
            // kept.
            File[] received = uploads.toFile().listFiles();
            assertEquals(1, received.length);
            assertArrayEquals(qbo, Files.readAllBytes(received[0].toPath()));
        } finally {
            System.clearProperty("upload.url");
            w.getFrame().dispose();
        }
    }
}
