/*
 * Starts WizardDlg.main on a separate thread and works its pages from the test thread. It tells
 * the current page by which labelled button is showing and checks the enabled states of Back, Next
 * and Finish. onEdt waits for each page change, while Finish goes through click so the modal
 * dialog cannot hold the test.
 */
package com.dalmezo.wizard.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

import testutil.Gui;

/** Job: the wizard demo starts from its main and steps through its pages with Back, Next and Finish. */
class WizardDlgTest {

    @Test
    void theDemoStepsThroughItsFourPagesAndFinishes() throws Exception {
        Thread demo = new Thread(() -> WizardDlg.main(new String[0]));
        demo.start();
        JDialog wizard = Gui.waitFor(() -> Gui.dialog("Test Dialog"));
        assertTrue(Gui.button(wizard, "One").isShowing());
        assertFalse(Gui.button(wizard, "< Back").isEnabled());
        // Finish stays off until the last page.
        assertFalse(Gui.button(wizard, "Finish").isEnabled());

        // Three Next clicks move from page One to page Four.
        for (int i = 0; i < 3; i++)
            Gui.onEdt(() -> Gui.button(wizard, "Next >").doClick());
        assertTrue(Gui.button(wizard, "Four").isShowing());
        assertFalse(Gui.button(wizard, "Next >").isEnabled());
        assertTrue(Gui.button(wizard, "Finish").isEnabled());

        // Back from Four shows Three; the Next after it returns to Four, where Finish is enabled.
        Gui.onEdt(() -> Gui.button(wizard, "< Back").doClick());
        assertTrue(Gui.button(wizard, "Three").isShowing());

        Gui.onEdt(() -> Gui.button(wizard, "Next >").doClick());
        Gui.click(Gui.button(wizard, "Finish"));
        demo.join(10000);
        assertFalse(demo.isAlive(), "main returns once the wizard is finished");
        // isDisplayable false shows the dialog was disposed, not merely hidden.
        assertFalse(wizard.isDisplayable());
    }
}
