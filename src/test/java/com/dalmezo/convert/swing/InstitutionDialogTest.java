/*
 * Opens Lookup… from the Settings dialog, filters the institution list, picks a row and checks
 * that the FID and the institution name come back into the settings. It then cancels a second
 * lookup with an empty FID and answers the "not listed" notice, after which the field must still
 * be empty. The account type chosen first decides which rows the list holds.
 */
package com.dalmezo.convert.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;

import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import testutil.CsvWindow;
import testutil.Gui;

/** Job: Lookup… in the settings opens the institution list read from fidir.txt, with search, OK, Cancel and the "not listed" notice. */
class InstitutionDialogTest {

    @Test
    void lookupSearchesTheListAndOkFillsTheFid() throws Exception {
        CsvWindow.freshSettings();
        Frame window = CsvWindow.start();
        try {
            Gui.click(Gui.button(window, "Settings"));
            AccountSettingsDialog settings = (AccountSettingsDialog) Gui.waitFor(() -> Gui.dialog(" Settings"));
            // Choosing a banking type before Lookup limits the list to bank rows, and the dialog's
            // title starts with "Bank".
            Gui.onEdt(() -> settings.accountTypeCombo.setSelectedItem("Checking / Savings"));

            Gui.click(Gui.button(settings, "Lookup..."));
            InstitutionDialog lookup = (InstitutionDialog) Gui.waitFor(() -> Gui.dialog("Financial Institutions"));
            assertEquals("Bank Financial Institutions", lookup.getTitle());
            JList banks = Gui.findAll(lookup, JList.class).get(0);
            assertEquals(3, banks.getModel().getSize(), "only the banking rows of the list");

            // The search field sits in selectionPanel, and typing into it filters the rows.
            JTextField search = Gui.findAll(lookup.selectionPanel, JTextField.class).get(0);
            Gui.onEdt(() -> search.setText("savings.example"));
            // The list is fetched again after typing, not reused from before, and only one row
            // matches the search text.
            JList found = Gui.findAll(lookup, JList.class).get(0);
            assertEquals(1, found.getModel().getSize());
            Gui.onEdt(() -> found.setSelectedIndex(0));
            Gui.click(Gui.button(lookup, "OK"));
            Gui.waitFor(() -> lookup.isShowing() ? null : lookup);
            // OK copies the chosen row's FID into the field and its name into the status label.
            assertEquals("10002", settings.fidField.getText());
            assertEquals("Example Savings and Loan", settings.fidStatusLabel.getText());

            // With no FID entered and none picked, Cancel ends in the program's "not listed" notice.
            Gui.onEdt(() -> settings.fidField.setText(""));
            Gui.click(Gui.button(settings, "Lookup..."));
            InstitutionDialog second = (InstitutionDialog) Gui.waitFor(() -> Gui.dialog("Financial Institutions"));
            Gui.click(Gui.button(second, "Cancel"));
            // The notice appears only because the FID is empty and nothing was picked.
            String notice = Gui.answer("If your bank is not listed", "OK");
            assertTrue(notice.contains("Please read the FAQ"), notice);
            Gui.waitFor(() -> second.isShowing() ? null : second);
            // Cancel leaves the FID empty.
            assertEquals("", settings.fidField.getText());

            Gui.click(Gui.button(settings, "Cancel"));
            Gui.waitFor(() -> settings.isShowing() ? null : settings);
        } finally {
            window.dispose();
        }
    }
}
