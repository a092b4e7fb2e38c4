package com.dalmezo.convert.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import com.cybemex.csv2ofx.ProductInfo;
import com.cybemex.pdf2ofx.PDF2OFXMain;
import com.dalmezo.convert.account.SettingsStore;
import com.dalmezo.convert.version.VersionInfo;
import com.dalmezo.util.AppConstants;
import com.dalmezo.util.ImportUtils;
import com.dalmezo.util.PreferenceStore;

import testutil.CsvWindow;
import testutil.Gui;

/** Job: License. With no key a pasted or typed code is refused and the title keeps its trial or expired state, with or without the add-on label. */
class LicenseDialogTest {

    private static final String CODE = "ABCD-EFGH-IJKL-MNOP-QRST-UVWX-YZ01-2345-6789-ABCD-EFGH-IJKL-MNOP-QRST-UVWX-YZ01-2345-6789";

    @Test
    void aPastedCodeThatDoesNotVerifyIsRefusedAndLeavesNoLicenceFile() throws Exception {
        CsvWindow.freshSettings();
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("short"), null);
        Frame window = CsvWindow.start();
        String title = window.getTitle();
        try {
            Gui.click(Gui.button(window, "License"));
            LicenseDialog dialog = (LicenseDialog) Gui.waitFor(() -> Gui.dialog("Enter License code"));
            JTextField field = Gui.findAll(dialog, JTextField.class).get(0);
            assertEquals("", field.getText(), "a short clipboard text is not taken");
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(" " + CODE + "\n"), null);
            Gui.onEdt(() -> Gui.button(dialog, "Paste").doClick());
            assertEquals(CODE, field.getText());

            okIsRefused(window, dialog, CsvWindow.product());

            Gui.click(Gui.button(window, "License"));
            LicenseDialog again = (LicenseDialog) Gui.waitFor(() -> Gui.dialog("Enter License code"));
            Gui.click(Gui.button(again, "Cancel"));
            Gui.waitFor(() -> again.isShowing() ? null : again);
            assertEquals(title, window.getTitle());
        } finally {
            window.dispose();
        }
    }

    /**
     * A PDF program started as the launcher does: the OCR stand-ins load, so the title carries the
     * add-on label, and a typed code is still refused.
     */
    @Test
    void aTypedCodeIsRefusedUnderThePdfProgramsAddOnTitle() throws Exception {
        installer.Installer.main(new String[0]);
        PDF2OFXMain.main(new String[0]);
        Frame window = Gui.frame("pdf2");
        try {
            assertTrue(window.getTitle().contains(AppConstants.wrapWithSeparator(AppConstants.ocr) + AppConstants.edition));
            Gui.click(Gui.button(window, "License"));
            LicenseDialog dialog = (LicenseDialog) Gui.waitFor(() -> Gui.dialog("Enter License code"));
            Gui.onEdt(() -> Gui.findAll(dialog, JTextField.class).get(0).setText(CODE));
            okIsRefused(window, dialog, window.getTitle().split(" ")[0]);
        } finally {
            window.dispose();
        }
    }

    /** OK in the licence dialog: the code is refused, the dialog closes, the title stays and the key file is removed. */
    private static void okIsRefused(Frame window, LicenseDialog dialog, String product) throws Exception {
        String title = window.getTitle();
        Gui.click(Gui.button(dialog, "OK"));
        assertTrue(Gui.answer("Please recheck the license code", "OK").contains("Please recheck the license code"));
        Gui.waitFor(() -> dialog.isShowing() ? null : dialog);
        assertEquals(title, window.getTitle());
        assertFalse(ImportUtils.findDataFile(product, false).exists(), "the refused code is not kept");
    }

    /**
     * The user-and-password dialog is what the window offers when its flags hold the online-account
     * bit (no csv2ofx launcher sets it). Without a key the program cannot form the request, and says so.
     */
    @Test
    void theUserAndPasswordDialogEndsInTheProgramsRefusal() throws Exception {
        installer.Installer.main(new String[0]);
        PreferenceStore prefs = SettingsStore.openSettings("csv2qb");
        ActionListener convert = e -> { };
        ConvertWindow[] made = new ConvertWindow[1];
        Gui.onEdt(() -> made[0] = new ConvertWindow(new String[0], "csv2qb Convert", "csv2qb", ProductInfo.MAKER,
                VersionInfo.VERSION, "csv", "qb", -2146790063 | 536870912, "QuickBooks Account Info", prefs, convert));
        Frame window = made[0].getFrame();
        String title = window.getTitle();
        try {
            Gui.click(Gui.button(window, "License"));
            LicenseDialog2 login = (LicenseDialog2) Gui.waitFor(() -> Gui.dialog("Enter license information"));
            Gui.onEdt(() -> {
                login.userField.setText("someone@example.com");
                login.passwordField.setText("secret");
            });
            Gui.click(Gui.button(login, "OK"));
            assertTrue(Gui.answer("Internal Error", "OK").contains("Internal Error"));
            assertEquals(title, window.getTitle());
            assertEquals("someone@example.com", prefs.getString("username", ""));
        } finally {
            window.dispose();
        }
    }
}
