/*
 * Drives the csv2ofx window's Settings button with the wizard setting on, answers each wizard page
 * by clicking its labelled buttons, and then checks the preference keys written on Finish. It also
 * checks that the full settings dialog reads those keys back. One Preferences node is shared
 * between setup and the assertions; the wizard flag is set before the window starts, so the first
 * Settings press opens the wizard that the cast expects. A second test builds MonthChoicePanel
 * directly on the event thread and checks the index it reports.
 */
package com.dalmezo.convert.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.util.prefs.Preferences;

import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import com.dalmezo.convert.account.ConversionFlags;
import com.dalmezo.convert.swing.options.MonthChoicePanel;
import com.dalmezo.util.swing.CenteredTextPane;

import testutil.CsvWindow;
import testutil.Gui;

/** Job: the settings wizard, reached as the window reaches it (the "wizard" setting), writes what the dialog reads. */
class SettingsWizardTest {

    @Test
    void finishStoresTheAnswersUnderTheNamesTheSettingsDialogReads() throws Exception {
        // freshSettings clears the program's node, so keys left by earlier tests cannot satisfy
        // the assertions at the end.
        Preferences settings = CsvWindow.freshSettings();
        settings.putBoolean("wizard", true);
        Frame window = CsvWindow.start();
        try {
            Gui.click(Gui.button(window, "Settings"));
            // Gui.click returns at once because the wizard is modal; waitFor then polls every 50
            // ms, for up to ten seconds, until a dialog titled Settings Wizard is showing.
            SettingsWizard wizard = (SettingsWizard) Gui.waitFor(() -> Gui.dialog("Settings Wizard"));
            // Each answer is clicked and then Next, both through onEdt, so each page has switched
            // before the next label is looked up. These four answers give the AccountType,
            // CSVterminator, readusdates and switchsign values checked after Finish.
            for (String answer : new String[] { "Credit Card", "Semicolon", "EU format (day/month)",
                    "Yes, switch signs of all currency values" }) {
                Gui.onEdt(() -> Gui.button(wizard, answer).doClick());
                Gui.onEdt(() -> Gui.button(wizard, "Next >").doClick());
            }
            // The institution page lists the card issuers of the program's FID list.
            Gui.onEdt(() -> {
                // No listed issuer may start with 10001, and the entry starting with 10003 is
                // selected; that code and its name are what FID and FIDname must hold after
                // Finish.
                JList list = Gui.findAll(wizard.accountOption, JList.class).get(0);
                for (int i = 0; i < list.getModel().getSize(); i++) {
                    assertFalse(list.getModel().getElementAt(i).toString().startsWith("10001"));
                    if (list.getModel().getElementAt(i).toString().startsWith("10003")) list.setSelectedIndex(i);
                }
                Gui.button(wizard, "Next >").doClick();
            });

            // The page's note keeps the height that its wrapped lines need in its own font.
            CenteredTextPane note = Gui.findAll(wizard.accountNumberInput, CenteredTextPane.class).get(0);
            Gui.onEdt(() -> assertTrue(note.getPreferredSize().height >= note.getUI().getPreferredSize(note).height));

            // An empty account number keeps Next off; a long enough one lets the user go on.
            JTextField number = Gui.findAll(wizard.accountNumberInput, JTextField.class).get(0);
            // postActionEvent hands an action event to the field's listeners as pressing Enter
            // would, and running it inside onEdt lets the Next state read afterwards reflect it.
            Gui.onEdt(() -> {
                number.setText("");
                number.postActionEvent();
            });
            assertFalse(Gui.button(wizard, "Next >").isEnabled());
            Gui.onEdt(() -> {
                number.setText("87654321");
                number.postActionEvent();
            });
            assertTrue(Gui.button(wizard, "Next >").isEnabled());
            Gui.onEdt(() -> Gui.button(wizard, "Next >").doClick());
            // Finish goes through click rather than onEdt, so the test thread is not held by the
            // dialog; the next line waits until the wizard stops showing.
            Gui.click(Gui.button(wizard, "Finish"));
            Gui.waitFor(() -> wizard.isShowing() ? null : wizard);

            // Values are read back with get as raw strings, so booleans compare as "true" and
            // "false"; the wizard flag is still on after Finish.
            assertEquals("true", settings.get("wizard", null));
            assertEquals("CCard", settings.get("AccountType", null));
            assertEquals("10003", settings.get("FID", null));
            assertEquals("Example Card Services", settings.get("FIDname", null));
            assertEquals("87654321", settings.get("AccountID", null));
            assertEquals(";", settings.get("CSVterminator", null));
            assertEquals("false", settings.get("readusdates", null));
            assertEquals("true", settings.get("switchsign", null));

            // "View All Settings" hands over to the full dialog, which shows the same values; its OK
            // turns the wizard off.
            Gui.click(Gui.button(window, "Settings"));
            // Because the flag is still true, Settings opens the wizard again rather than the full
            // dialog.
            SettingsWizard again = (SettingsWizard) Gui.waitFor(() -> Gui.dialog("Settings Wizard"));
            Gui.click(Gui.button(again, "View All Settings"));
            // The probe returns null until the showing Convert Settings dialog is an
            // AccountSettingsDialog, so polling carries on through the moment between the wizard
            // closing and the dialog appearing.
            AccountSettingsDialog dialog = Gui.waitFor(() -> Gui.dialog("Convert Settings") instanceof AccountSettingsDialog
                    ? (AccountSettingsDialog) Gui.dialog("Convert Settings") : null);
            assertEquals("Credit Card", dialog.accountTypeCombo.getSelectedItem());
            assertEquals("10003", dialog.fidField.getText());
            assertEquals("87654321", dialog.accountNameField.getText());
            // The combo names the stored ";" as "semi-colon".
            assertEquals("semi-colon", dialog.separatorCombo.getSelectedItem());
            Gui.click(Gui.button(dialog, "OK"));
            Gui.waitFor(() -> dialog.isShowing() ? null : dialog);
            assertEquals("false", settings.get("wizard", null));
        } finally {
            window.dispose();
        }
    }

    @Test
    void monthPageGivesAllMonthsAsMinusOneAndAMonthAsItsNumber() throws Exception {
        // The panels are built on the event thread as Swing requires. With the same flags value in
        // both, -1 comes back as -1 and 3 as 3.
        Gui.onEdt(() -> {
            assertEquals(-1, new MonthChoicePanel(new ConversionFlags(16384), -1).getChoiceIndex());
            assertEquals(3, new MonthChoicePanel(new ConversionFlags(16384), 3).getChoiceIndex());
        });
    }
}
