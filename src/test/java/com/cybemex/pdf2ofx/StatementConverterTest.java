/*
 * Converts generated text PDF statements to QBO through StatementConverter and checks the
 * transactions that come out, using Ofx.transactions. Most tests call convertPath on a PDF in the
 * temporary directory and read the output file. The URL test and the expired-window test go
 * through a ConvertWindow or the launcher's own window instead. Each test that builds a window
 * first calls installer.Installer.main, and disposes the window in a finally block so a failed
 * assertion leaves no frame showing. The expired-window test clears the product's preferences node
 * before launching, then checks what the run stored in it.
 */
package com.cybemex.pdf2ofx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalmezo.convert.currency.AccountSettings;
import com.dalmezo.convert.currency.LabelValue;
import com.dalmezo.convert.dates.ParserSettings;
import com.dalmezo.convert.swing.ConvertWindow;
import com.dalmezo.convert.swing.LogPane;
import com.dalmezo.convert.version.VersionInfo;

import testutil.Gui;
import testutil.Loopback;
import testutil.Ofx;
import testutil.StatementPdf;

/** pdf2ofx jobs in the edition of this class path (pdf2qbo): a text PDF statement becomes a QBO file. */
class StatementConverterTest {

    /**
     * JUnit gives each test a fresh directory; the converter writes its output file, for example
     * stmt.qbo, into the same directory as the PDF.
     */
    @TempDir
    File dir;

    /**
     * Every converter call in this file uses this same Bank destination, with one institution
     * label and value pair.
     */
    private static AccountSettings account() {
        AccountSettings acct = new AccountSettings("qbo");
        acct.setAccountType("Bank");
        acct.setInstitution(new LabelValue("02430", "Bank"));
        return acct;
    }

    /**
     * Used by the tests built on StatementPdf.ROWS; it checks the total of seven, then spot-checks
     * the first, fifth and last entries, each rendered as date, signed amount and payee text.
     */
    private static void assertStatement(List<String> tx) {
        assertEquals(7, tx.size(), tx.toString());
        assertEquals("2021-01-05 -42.10 Hardware Store Purchase", tx.get(0));
        assertEquals("2021-01-20 900.00 Employer Payroll Deposit", tx.get(4));
        assertEquals("2021-01-28 -36.00 Gas Station Fuel Purchase", tx.get(6));
    }

    /** -pdfbatch with a path. */
    @Test
    void pdfStatementBecomesQbo() throws Exception {
        // The arguments are the PDF path, fresh parser settings, an empty PDF password, false and
        // the account; the result is the output File.
        File out = new StatementConverter("pdf2qbo Convert", null, "qbo", "pdf2qbo Convert", "pdf2qbo", null, new LogPane())
                .convertPath(StatementPdf.write(dir).getPath(), new ParserSettings(), "", false, account(), null);
        assertEquals(new File(dir, "stmt.qbo"), out);
        assertStatement(Ofx.transactions(out.toPath()));
    }

    /** Balances after a dash leader are still read, and the statement reconciles with them. */
    @Test
    void balancesAfterDashLeadersAreRead() throws Exception {
        // clone() copies only the outer array, so replacing rows 7 and 8 leaves StatementPdf.ROWS
        // untouched for other tests; the inner row arrays are still shared and must not be edited
        // in place.
        String[][] rows = StatementPdf.ROWS.clone();
        // The dashes run straight into the currency sign with no space between them, which is the
        // case this test covers.
        rows[7] = new String[] {"Beginning Balance on 01/01/2021", null, null, "----------$1,000.00"};
        rows[8] = new String[] {"Ending Balance on 01/31/2021", null, null, "----------$1,763.40"};
        LogPane log = new LogPane();
        File out = new StatementConverter("pdf2qbo Convert", null, "qbo", "pdf2qbo Convert", "pdf2qbo", null, log)
                .convertPath(StatementPdf.write(new File(dir, "stmt.pdf"), rows).getPath(), new ParserSettings(), "", false, account(), null);
        assertStatement(Ofx.transactions(out.toPath()));
        assertTrue(log.getText().contains("Starting Balance of"), log.getText());
        assertTrue(log.getText().contains("matched statement Ending Balance of"), log.getText());
    }

    /** Withdrawals | Deposits | Balance | Available Balance, balances once a day: the withdrawals column is kept. */
    @Test
    void withdrawalsBesideTwoBalanceColumnsAreRead() throws Exception {
        // The worked balance for 01/05 is 1,000.00 + 900.00 - 42.10 + 250.00 = 2,107.90, which is
        // the Balance shown on that day's last row. Then 2,107.90 - 63.25 + 100.00 - 88.00 + 40.00
        // = 2,096.65 gives the Ending Balance. The Available Balance is 1,957.90 on 01/05 and
        // differs from the Balance. Rows with fewer cells leave the later columns empty.
        String[][] rows = {{"First Example Bank"}, {"Account Number 1234567890"}, {"Statement Period 01/01/2021 to 01/31/2021"},
            {"Beginning Balance on 01/01/2021", null, null, null, null, "1,000.00"}, {"Ending Balance on 01/31/2021", null, null, null, null, "2,096.65"},
            {"Date", "Description", "Withdrawals", "Deposits", "Balance", "Available Balance"},
            {"01/05/2021", "Payroll Deposit", null, "900.00"}, {"01/05/2021", "Hardware Store", "42.10"},
            {"01/05/2021", "Mobile Deposit", null, "250.00", "2,107.90", "1,957.90"}, {"01/28/2021", "Grocery Market", "63.25"},
            {"01/28/2021", "Transfer From Savings", null, "100.00"}, {"01/28/2021", "Electric Utility", "88.00"},
            {"01/28/2021", "Cash Deposit", null, "40.00", "2,096.65", "2,096.65"}};
        LogPane log = new LogPane();
        // The float array holds one value per header column, in the same order as the six
        // headings.
        File out = new StatementConverter("pdf2qbo Convert", null, "qbo", "pdf2qbo Convert", "pdf2qbo", null, log).convertPath(StatementPdf
                .write(new File(dir, "stmt.pdf"), new float[] {40, 95, 295, 360, 430, 500}, rows).getPath(), new ParserSettings(), "", false, account(), null);
        List<String> tx = Ofx.transactions(out.toPath());
        assertEquals(7, tx.size(), tx.toString());
        // Hardware Store is index 1 because Payroll Deposit, on the same date, comes before it in
        // the rows.
        assertEquals("2021-01-05 -42.10 Hardware Store", tx.get(1));
        assertTrue(log.getText().contains("matched statement Ending Balance of"), log.getText());
    }

    /** -pdfbatch with a URL: the window built for these arguments has the second text area, and the output goes there. */
    @Test
    void pdfStatementFromAUrlGoesIntoTheWindow() throws Exception {
        installer.Installer.main(new String[0]);
        // Loopback serves the written PDF at web.url; try-with-resources closes it after the
        // window is disposed.
        try (Loopback web = new Loopback(StatementPdf.write(dir))) {
            ConvertWindow w = new ConvertWindow(new String[] { "-pdfbatch", web.url }, "pdf2qbo Convert", "pdf2qbo", AppInfo.version,
                    VersionInfo.VERSION, "pdf", "qbo", true, true, false, "QuickBooks Account Info", null, e -> { });
            try {
                // convertUrl writes the QBO text into resultArea rather than into a file, so the
                // transactions are parsed from the area's text.
                new StatementConverter("pdf2qbo Convert", null, "qbo", "pdf2qbo Convert", "pdf2qbo", null, w.getResults().log)
                        .convertUrl(web.url, w.getResults().resultArea, account());
                assertStatement(Ofx.transactions(w.getResults().resultArea.getText()));
            } finally {
                w.getFrame().dispose();
            }
        }
    }

    /** Convert from the window in the licence state the program computes: expired, so no row reaches the preview. */
    @Test
    void convertFromTheExpiredWindowGivesTheFrameAndTheNotice() throws Exception {
        // QTPRODUCTDEST, when set and lowercased, picks the format, and with it the preferences
        // node, the window title prefix and the button labels; when it is unset, qbo is used.
        String format = System.getenv("QTPRODUCTDEST") == null ? "qbo" : System.getenv("QTPRODUCTDEST").toLowerCase();
        Preferences prefs = Preferences.userRoot().node("com/cybemex/pdf2" + format);
        // Clearing the node removes every stored key before the launcher runs, so the Template
        // check below sees only what this run stored.
        prefs.clear();
        installer.Installer.main(new String[0]);
        PDF2OFXMain.main(new String[0]);
        // The supplier returns null until a showing frame appears whose title starts with pdf2,
        // the format and a space.
        Frame window = Gui.waitFor(() -> Arrays.stream(Frame.getFrames())
                .filter(f -> f.isShowing() && f.getTitle().startsWith("pdf2" + format + " ")).findFirst().orElse(null));
        try {
            File pdf = StatementPdf.write(dir);
            Gui.click(Gui.button(window, "Convert"));
            JDialog chooser = Gui.waitFor(() -> Gui.dialog("Choose pdf File"));
            Gui.onEdt(() -> Gui.findAll(chooser, JFileChooser.class).get(0).setSelectedFile(pdf));
            Gui.click(Gui.button(chooser, "Convert to " + format));
            // Only formats other than ofx raise the question containing valid FID; for ofx the
            // flow goes straight on to the preview.
            if (!format.equals("ofx")) Gui.answer("valid FID", "Yes");
            Gui.click(Gui.button(Gui.waitFor(() -> Gui.dialog("Columns Preview")), "Create " + format));
            // The expiry notice is found by the word purchase and confirmed with OK; the text
            // Gui.answer returns must carry the expiry message.
            assertTrue(Gui.answer("purchase", "OK").contains("Trial has expired."));
            String out = Files.readString(new File(dir, "stmt." + format).toPath()); // the writer's frame, no row
            assertTrue(out.startsWith("OFXHEADER:100") && out.trim().endsWith("</OFX>"), out);
            // After the expired run, Template is present and stored as an empty string, so a null
            // here would mean nothing was stored.
            assertEquals("", prefs.get("Template", null));
            // the next run's log opens with its header again
            Gui.click(Gui.button(window, "Convert"));
            JDialog again = Gui.waitFor(() -> Gui.dialog("Choose pdf File"));
            Gui.onEdt(() -> Gui.findAll(again, JFileChooser.class).get(0).setSelectedFile(pdf));
            Gui.click(Gui.button(again, "Convert to " + format));
            if (!format.equals("ofx")) Gui.answer("valid FID", "Yes");
            // The second run asks a question containing override; answering No ends it before the
            // preview.
            Gui.answer("override", "No");
            String log = Gui.findAll(window, LogPane.class).get(0).getText();
            // split with limit -1 keeps trailing empty pieces, so the number of matches is the
            // piece count minus one. For example, text "a R b R" split on R gives three pieces,
            // which is two matches: one Reading line per run.
            assertEquals(2, log.split("Reading " + pdf.getPath(), -1).length - 1, log);
        } finally {
            window.dispose();
        }
    }
}
