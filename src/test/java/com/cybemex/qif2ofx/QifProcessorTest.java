/*
 * Writes QIF text to stmt.qif and runs QifProcessor on it, by path through convert and by URL into
 * a ConvertWindow's result area. It then checks the OFX transactions produced, using
 * Ofx.transactions. convert sets the Switch signs flag on a Bank account and expects the output as
 * stmt.ofx in the same directory.
 */
package com.cybemex.qif2ofx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalmezo.convert.currency.AccountSettings;
import com.dalmezo.convert.swing.ConvertWindow;
import com.dalmezo.convert.swing.LogPane;

import testutil.Loopback;
import testutil.Ofx;

/** qif2ofx batch jobs (-qifbatch path or URL): a QIF file becomes OFX. */
class QifProcessorTest {

    @TempDir
    File dir;

    private File write(String qif) throws Exception {
        File in = new File(dir, "stmt.qif");
        // The text is encoded as US-ASCII, so any character outside ASCII in a test QIF would be
        // replaced rather than written as given.
        Files.write(in.toPath(), qif.getBytes("US-ASCII"));
        return in;
    }

    private static AccountSettings account() {
        AccountSettings acct = new AccountSettings("ofx");
        acct.setAccountType("Bank");
        return acct;
    }

    private List<String> convert(String qif, boolean switchSigns) throws Exception {
        AccountSettings acct = account();
        acct.setSwitchSign(switchSigns);
        // The output path returned is checked before any transactions are read, so a wrong
        // location fails first.
        File out = new QifProcessor("qif2ofx Convert", null, "ofx", null, new LogPane()).convertPath(write(qif).getPath(), true, acct);
        assertEquals(new File(dir, "stmt.ofx"), out);
        return Ofx.transactions(out.toPath());
    }

    /** The QIF date forms: two-digit year, apostrophe year with padded day, four-digit year. */
    @Test
    void qifBankRecordsBecomeOfxTransactions() throws Exception {
        // In the second record, D2/ 3'21 must parse to 2021-02-03, and T1,250.00 loses its
        // thousands comma to become 1250.00. Its M memo, Salary, follows the payee after a bar.
        // The third record's 03/04/2020 is month then day.
        assertEquals(List.of("2021-01-15 -12.50 Grocer", "2021-02-03 1250.00 Payroll | Salary", "2020-03-04 -7.25 Cafe"),
                convert("!Type:Bank\nD1/15/21\nT-12.50\nPGrocer\n^\nD2/ 3'21\nT1,250.00\nPPayroll\nMSalary\n^\nD03/04/2020\nT-7.25\nPCafe\n^\n", false));
    }

    /** In trial (bare title) only the first SettingsStore.pageSize (10) entries are written; Switch signs reverses them. */
    @Test
    void trialLimitHoldsAboveTenEntries() throws Exception {
        StringBuilder qif = new StringBuilder("!Type:Bank\n");
        // Entry i has date 1/i/21, amount -i.00 and payee Shop i, for i from 1 to 12.
        for (int i = 1; i <= 12; i++) qif.append("D1/").append(i).append("/21\nT-").append(i).append(".00\nPShop ").append(i).append("\n^\n");
        List<String> tx = convert(qif.toString(), true);
        assertEquals(10, tx.size(), tx.toString());
        // With signs switched, entry 10 (-10.00) comes out as 10.00, and entries 11 and 12 are
        // absent.
        assertEquals("2021-01-10 10.00 Shop 10", tx.get(9));
    }

    /** A URL: the window built for these arguments has the second text area, and the OFX goes there. */
    @Test
    void qifFromAUrlGoesIntoTheWindow() throws Exception {
        installer.Installer.main(new String[0]);
        try (Loopback web = new Loopback(write("!Type:Bank\nD1/15/21\nT-12.50\nPGrocer\n^\n"))) {
            ConvertWindow w = new ConvertWindow(new String[] { "-qifbatch", web.url }, "qif2ofx Convert", "qif2ofx", VersionInfo.version,
                    com.dalmezo.convert.version.VersionInfo.VERSION, "qif", "ofx", false, true, false, "Destination Account Info", null, e -> { });
            try {
                // readUrl takes the account before the result area, the reverse of the argument
                // order in the PDF converters' convertUrl.
                new QifProcessor("qif2ofx Convert", null, "ofx", null, w.getResults().log).readUrl(web.url, account(), w.getResults().resultArea);
                assertEquals(List.of("2021-01-15 -12.50 Grocer"), Ofx.transactions(w.getResults().resultArea.getText()));
            } finally {
                w.getFrame().dispose();
            }
        }
    }
}
