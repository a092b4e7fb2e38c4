/*
 * Exercises the window's toolbar: Save Log, Clear Log, About with its update check, the shop link
 * and Help. Most tests start the csv window on fresh settings; the update test first starts
 * LocalServices on a free port with a one-line versions file and points "update.url" at it. Each
 * test disposes its window, and any HelpFrame it opened, in a finally block so later searches of
 * Frame.getFrames() don't find them.
 */
package com.dalmezo.convert.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cybemex.qif2ofx.QIF2OFXMain;
import com.dalmezo.convert.version.VersionInfo;

import testutil.CsvWindow;
import testutil.Gui;

/** Job: Save Log, Clear Log, About with its update check, the shop link, and Help, from the window's toolbar. */
class ConvertWindowToolbarTest {

    @TempDir
    Path dir;

    /**
     * Text of the first LogPane inside the window.
     */
    private static String log(Frame window) {
        return Gui.findAll(window, LogPane.class).get(0).getText();
    }

    @Test
    void saveLogWritesTheLogAndAsksBeforeReplacingItAndClearLogKeepsTheHeader() throws Exception {
        CsvWindow.freshSettings();
        Frame window = CsvWindow.start();
        try {
            Gui.click(Gui.button(window, "Save Log"));
            // The chosen name has no extension, and the file appears as run.log.
            Gui.chooseFile(dir.resolve("run").toFile());
            File saved = dir.resolve("run.log").toFile();
            // Waits until the file holds something, because the save finishes after the dialog
            // closes.
            Gui.waitFor(() -> saved.length() > 0 ? saved : null);
            assertEquals(log(window), Files.readString(saved.toPath()));

            // Saving over it again asks first; No leaves the file alone.
            Files.writeString(saved.toPath(), "kept");
            Gui.click(Gui.button(window, "Save Log"));
            Gui.chooseFile(saved);
            // The question names the full path of the file about to be replaced.
            assertTrue(Gui.answer("Are you sure you want to override", "No").contains(saved.getPath()));
            assertEquals("kept", Files.readString(saved.toPath()));

            Gui.click(Gui.button(window, "Clear Log"));
            Gui.answer("Clear the log?", "Yes");
            // After clearing, only the header remains: a newline, "<product> Convert, version
            // <first word of VERSION>", and a blank line.
            assertEquals("\n" + CsvWindow.product() + " Convert, version " + VersionInfo.VERSION.split(" ")[0] + "\n\n", log(window));
        } finally {
            window.dispose();
        }
    }

    @Test
    void aboutAsksTheUpdateServiceThroughTheSettingAndLinksToTheShop() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // One line: product, version and date; the service answers the update check from it.
        Path versions = Files.writeString(dir.resolve("versions.txt"), CsvWindow.product() + " 11.0.07 03/01/19\n");
        hosts.LocalServices.main(new String[] { "" + port, versions.toString(), dir.resolve("uploads").toString() });
        CsvWindow.freshSettings();
        Frame window = CsvWindow.start();
        try {
            // The shop link follows the title, which carries the expired state here.
            assertNotNull(Gui.button(window, "Buy Now"));
            // buyUrl is built from the title's first word, the product name, which appears in both
            // the path and the campaign value.
            assertEquals("https://www.vendor.example/shop/" + CsvWindow.product() + "-convert/?utm_source=converter&utm_medium=trial&utm_campaign="
                    + CsvWindow.product(), ConvertWindow.buyUrl(window.getTitle()));

            Gui.click(Gui.button(window, "About"));
            AboutDialog about = (AboutDialog) Gui.waitFor(() -> Gui.dialog("About "));
            assertTrue(Gui.text(about).contains(window.getTitle()));

            // With the service not running there is no answer, and the dialog says so.
            System.setProperty("update.url", "http://127.0.0.1:9/checkver.php");
            Gui.onEdt(() -> Gui.button(about, "Check for Updates").doClick());
            // The status is read right after the click, so the check has already finished by the
            // time doClick returns.
            assertEquals("No information is available", about.statusLabel.getText());

            System.setProperty("update.url", "http://127.0.0.1:" + port + "/checkver.php");
            Gui.onEdt(() -> Gui.button(about, "Check for Updates").doClick());
            assertEquals("New version 11.0.07 is available", about.statusLabel.getText());
            // A newer version also brings up the download button.
            assertTrue(about.downloadButton.isShowing());
            Gui.click(Gui.button(about, "OK"));
            Gui.waitFor(() -> about.isShowing() ? null : about);
        } finally {
            System.clearProperty("update.url");
            window.dispose();
        }
    }

    /**
     * Clicks Help and waits until a HelpFrame is showing, then returns it.
     */
    private static HelpFrame help(Frame window) throws Exception {
        Gui.click(Gui.button(window, "Help"));
        return Gui.waitFor(() -> {
            for (Frame f : Frame.getFrames())
                if (f instanceof HelpFrame && f.isShowing()) return (HelpFrame) f;
            return null;
        });
    }

    /** Another program's window (qif2ofx, started as its README command starts it) finds its own page. */
    @Test
    void helpOfAnotherProgramShowsItsOwnPage() throws Exception {
        // The product name follows QTPRODUCTDEST in lower case and defaults to "qbo", giving for
        // example "qif2qbo".
        String product = "qif2" + (System.getenv("QTPRODUCTDEST") == null ? "qbo" : System.getenv("QTPRODUCTDEST").toLowerCase());
        installer.Installer.main(new String[0]);
        QIF2OFXMain.main(new String[0]);
        Frame window = Gui.waitFor(() -> {
            for (Frame f : Frame.getFrames())
                if (f.isShowing() && f.getTitle().startsWith(product + " ")) return f;
            return null;
        });
        try {
            HelpFrame help = help(window);
            // The help page for that product carries "<product> Help" in its text.
            Gui.waitFor(() -> help.pane.getText().contains(product + " Help") ? help : null);
        } finally {
            // Every HelpFrame is disposed so that a later test's frame search cannot find this
            // one.
            for (Frame f : Frame.getFrames())
                if (f instanceof HelpFrame) f.dispose();
            window.dispose();
        }
    }

    @Test
    void helpShowsTheHelpPageWithContentsPrintAndClose() throws Exception {
        CsvWindow.freshSettings();
        Frame window = CsvWindow.start();
        try {
            HelpFrame help = help(window);
            // The help frame's title is "Help: " followed by the window's base title.
            assertEquals("Help: " + CsvWindow.product() + " Convert", help.getTitle());
            Gui.waitFor(() -> help.pane.getText().contains("Contents") ? help : null);
            Gui.onEdt(() -> Gui.button(help, "Contents").doClick());
            assertNotNull(Gui.button(help, "Print"));

            // This machine has no printer: the page is printed onto an image as the Print button's printer would.
            EditorPrinter printer = new EditorPrinter("help");
            printer.setEditorPane(help.pane);
            // 612 by 792 points is a US Letter page at 72 points per inch; it is used with the
            // default PageFormat.
            BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
            int[] printed = new int[1];
            Gui.onEdt(() -> printed[0] = printer.print(page.createGraphics(), new PageFormat(), 0));
            // PAGE_EXISTS for page 0 means the editor's content produced a first page.
            assertEquals(Printable.PAGE_EXISTS, printed[0]);

            Gui.onEdt(() -> Gui.button(help, "Close").doClick());
            // Close disposes the frame, so it is no longer displayable.
            assertTrue(!help.isDisplayable());
        } finally {
            for (Frame f : Frame.getFrames())
                if (f instanceof HelpFrame) f.dispose();
            window.dispose();
        }
    }
}
