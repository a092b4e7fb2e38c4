/*
 * Opens the Settings dialog from a running window, changes its controls on the event thread,
 * presses OK and reads the Preferences node the dialog writes to. The first test then reopens the
 * dialog to check the values are shown again and that Cancel stores nothing. The second test
 * starts a different launcher whose dialog has no separator control. Gui helpers do the clicking,
 * the waiting for windows and the answering of message boxes.
 */
package com.dalmezo.convert.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testutil.CsvWindow;
import testutil.Gui;

/** Job: Settings from the window's toolbar; OK stores every value where the conversion reads it. */
class AccountSettingsDialogTest {

    @TempDir
    Path dir;

    @Test
    void okStoresEveryValueAndTheNextOpeningShowsThem() throws Exception {
        // Its header "Transaction Date,Description,Debit,Credit" is turned by Load Preset into the
        // names "Date,Payee,Debits,Credits".
        Path preset = dir.resolve("bank.csv");
        Files.writeString(preset, "Transaction Date,Description,Debit,Credit\n01/02/2019,Coffee,3.50,\n");
        // The returned node is where OK stores the values, and it is read back after the dialog
        // closes.
        Preferences settings = CsvWindow.freshSettings();
        Frame window = CsvWindow.start();
        try {
            Gui.click(Gui.button(window, "Settings"));
            AccountSettingsDialog dialog = (AccountSettingsDialog) Gui.waitFor(() -> Gui.dialog(" Settings"));
            // Swing components are changed only on the event dispatch thread.
            Gui.onEdt(() -> {
                dialog.accountTypeCombo.setSelectedItem("Credit Card");
                dialog.fidField.setText("10003");
                dialog.accountNameField.setText("55554444");
                for (int i = 0; i < dialog.currencyCombo.getItemCount(); i++)
                    if (dialog.currencyCombo.getItemAt(i).toString().startsWith("EUR")) dialog.currencyCombo.setSelectedIndex(i);
                // Each click flips one choice: Euro dates store readusdates=false, switch signs
                // stores switchsign=true, and splits store decomposesplits=true.
                Gui.button(dialog, "Read dates in Euro format (day-month)").doClick();
                Gui.button(dialog, "Charges are positive, Payments are negative (Switch signs)").doClick();
                Gui.button(dialog, "Separate splits in output transactions").doClick();
            });

            // A preset file that is not there ends in the program's own message, and changes nothing.
            Gui.click(Gui.button(dialog, "Load Preset"));
            // The missing file raises the error box, and the column-names field keeps its empty
            // value.
            Gui.chooseFile(dir.resolve("missing.csv").toFile());
            assertTrue(Gui.answer("File Read Error.", "OK").contains("File Read Error."));
            assertEquals("", dialog.columnNamesField.getText());

            Gui.click(Gui.button(dialog, "Load Preset"));
            Gui.chooseFile(preset.toFile());
            // Waits for the field to be filled before checking it.
            Gui.waitFor(() -> dialog.columnNamesField.getText().isEmpty() ? null : dialog);
            assertEquals("Date,Payee,Debits,Credits", dialog.columnNamesField.getText());
            // Loading a preset also turns on the use of column names.
            assertTrue(dialog.useColumnNamesCheck.isSelected());
            // The displayed "semi-colon" is stored as ";" under CSVterminator.
            Gui.onEdt(() -> dialog.separatorCombo.setSelectedItem("semi-colon"));

            Gui.click(Gui.button(dialog, "OK"));
            Gui.waitFor(() -> dialog.isShowing() ? null : dialog);

            // The displayed "Credit Card" is stored under its short code.
            assertEquals("CCard", settings.get("AccountType", null));
            assertEquals("10003", settings.get("FID", null));
            assertEquals("55554444", settings.get("AccountID", null));
            assertEquals("EUR", settings.get("Currency", null));
            assertEquals("false", settings.get("readusdates", null));
            assertEquals("true", settings.get("switchsign", null));
            assertEquals(";", settings.get("CSVterminator", null));
            assertEquals("true", settings.get("decomposesplits", null));
            // The template ends with the column names after a comma; the account-type part comes
            // first.
            assertTrue(settings.get("Template", "").endsWith(",Date,Payee,Debits,Credits"), settings.get("Template", ""));

            // Opened again, the dialog shows what was stored; Cancel keeps it.
            Gui.click(Gui.button(window, "Settings"));
            // A new dialog reads what the first OK stored.
            AccountSettingsDialog again = (AccountSettingsDialog) Gui.waitFor(() -> Gui.dialog(" Settings"));
            assertEquals("Credit Card", again.accountTypeCombo.getSelectedItem());
            assertEquals("10003", again.fidField.getText());
            assertEquals("55554444", again.accountNameField.getText());
            assertEquals("semi-colon", again.separatorCombo.getSelectedItem());
            assertEquals("Date,Payee,Debits,Credits", again.columnNamesField.getText());
            assertFalse(again.readUsDatesRadio.isSelected());
            assertFalse(again.normalSignsRadio.isSelected());
            // Settings loaded from a file (Load Settings hands them to applySettings) show the
            // column names alone, still in use.
            Gui.onEdt(() -> AccountSettingsDialog.applySettings(again, again.settings));
            assertEquals("Date,Payee,Debits,Credits", again.columnNamesField.getText());
            assertTrue(again.useColumnNamesCheck.isSelected());
            // This change is discarded by Cancel, so AccountID keeps its earlier value.
            Gui.onEdt(() -> again.accountNameField.setText("99"));
            Gui.click(Gui.button(again, "Cancel"));
            Gui.waitFor(() -> again.isShowing() ? null : again);
            assertEquals("55554444", settings.get("AccountID", null));
        } finally {
            window.dispose();
        }
    }

    /** A program whose dialog offers no separator choice (pdf2ofx) keeps the stored one on OK. */
    @Test
    void okWithoutTheSeparatorChoiceKeepsTheStoredSeparator() throws Exception {
        // The installer runs before the launcher, as in the other launcher tests.
        installer.Installer.main(new String[0]);
        com.cybemex.pdf2ofx.PDF2OFXMain.main(new String[0]);
        Frame window = Gui.frame("pdf2");
        // The node name comes from the first word of the title, e.g. "pdf2ofx Convert" gives a
        // node ending in "pdf2ofx".
        Preferences settings = Preferences.userRoot().node("com/cybemex/" + window.getTitle().split(" ")[0]);
        try {
            // Set after the window is up and before the dialog is opened, so OK has a value it
            // could overwrite.
            settings.put("CSVterminator", ";");
            Gui.click(Gui.button(window, "Settings"));
            AccountSettingsDialog dialog = (AccountSettingsDialog) Gui.waitFor(() -> Gui.dialog(" Settings"));
            // This program's dialog builds no separator combo at all.
            assertEquals(null, dialog.separatorCombo);
            Gui.click(Gui.button(dialog, "OK"));
            Gui.waitFor(() -> dialog.isShowing() ? null : dialog);
            assertEquals(";", settings.get("CSVterminator", null));
        } finally {
            window.dispose();
        }
    }
}
