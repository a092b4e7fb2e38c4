/*
 * Runs TabsDlg.main on its own thread so it can block while the test works the dialog from the
 * test thread. System.out is swapped for a buffer only around the OK click and restored in
 * finally, so the buffer holds just what OK's listener prints.
 */
package com.dalmezo.wizard.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

import testutil.Gui;

/** Job: the tabs demo starts from its main, shows its four tabs and closes with OK, handing OK to the demo's listener. */
class TabsDlgTest {

    @Test
    void theDemoShowsItsTabsAndOkReachesTheDemosListener() throws Exception {
        Thread demo = new Thread(() -> TabsDlg.main(new String[0]));
        demo.start();
        JDialog tabs = Gui.waitFor(() -> Gui.dialog("Test Dialog"));
        JTabbedPane pane = Gui.findAll(tabs, JTabbedPane.class).get(0);
        // Index 2 is the third tab, whose button labelled Three must then be showing.
        Gui.onEdt(() -> pane.setSelectedIndex(2));
        assertTrue(Gui.button(tabs, "Three").isShowing());
        Gui.onEdt(() -> Gui.button(tabs, "Apply").doClick());
        assertTrue(tabs.isShowing(), "Apply keeps the dialog open");

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Gui.click(Gui.button(tabs, "OK"));
            // join waits at most ten seconds; the isAlive check after it tells a main that
            // returned from one still running.
            demo.join(10000);
        } finally {
            System.setOut(out);
        }
        assertFalse(demo.isAlive());
        // isDisplayable false shows the dialog was disposed, not merely hidden.
        assertFalse(tabs.isDisplayable());
        assertTrue(printed.toString().contains("OK pressed"), printed.toString());
    }
}
