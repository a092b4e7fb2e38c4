/*
 * Runs the installer's main and then the program's main, and waits for the Swing event queue to
 * catch up. It then checks the visible window's title with its licence state, the toolbar button
 * labels and the opening text of the log.
 */
package com.cybemex.csv2ofx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.dalmezo.convert.swing.LogPane;
import com.dalmezo.convert.version.VersionInfo;
import com.dalmezo.util.AppConstants;

import testutil.Gui;

class CSV2OFXMainTest {

    @Test
    void startsTheWindowWithLicenceStateToolbarAndLogHeader() throws Exception {
        installer.Installer.main(new String[0]);
        CSV2OFXMain.main(new String[0]);
        // An empty task run with invokeAndWait returns only after the events queued before it, so
        // the window built by main exists when frames are searched.
        SwingUtilities.invokeAndWait(() -> { });
        Frame window = null;
        for (Frame f : Frame.getFrames())
            if (f.isVisible() && f.getTitle().startsWith("csv2")) window = f;
        assertNotNull(window, "the csv2ofx window is shown");
        try {
            // Without a licence file the build date decides: the state is the expired one, as the program words it.
            String product = "csv2" + (System.getenv("QTPRODUCTDEST") == null ? "qbo" : System.getenv("QTPRODUCTDEST").toLowerCase());
            assertEquals(product + " Convert" + AppConstants.separator + AppConstants.capitalize(AppConstants.outdated),
                    window.getTitle());

            List<String> labels = new ArrayList<>();
            for (AbstractButton b : Gui.findAll(window, AbstractButton.class)) labels.add(b.getText());
            for (String label : new String[] { "Convert", "Settings", "License", "Save Log", "Clear Log", "About", "Help", "Exit" })
                assertTrue(labels.contains(label), label + " in " + labels);

            String log = Gui.findAll(window, LogPane.class).get(0).getText();
            // Only the text before the first space of the version string is expected in the log
            // line.
            assertTrue(log.contains(product + " Convert, version " + VersionInfo.VERSION.split(" ")[0]), log);
            assertTrue(log.contains("To get started:") && log.contains("1. Use Settings"), log);
        } finally {
            // Disposing in finally closes the window even when an assertion fails.
            window.dispose();
        }
    }
}
