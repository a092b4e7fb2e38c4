package com.cybemex.qif2ofx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalmezo.convert.currency.AccountSettings;
import com.dalmezo.convert.swing.LogPane;

import testutil.Ofx;

/** qif2ofx batch job (-qifbatch path): a QIF file becomes an OFX file beside it. */
class QifProcessorTest {

    @TempDir
    File dir;

    private List<String> convert(String qif, boolean switchSigns) throws Exception {
        File in = new File(dir, "stmt.qif");
        Files.write(in.toPath(), qif.getBytes("US-ASCII"));
        AccountSettings acct = new AccountSettings("ofx");
        acct.setAccountType("Bank");
        acct.setSwitchSign(switchSigns);
        File out = new QifProcessor("qif2ofx Convert", null, "ofx", null, new LogPane()).convertPath(in.getPath(), true, acct);
        assertEquals(new File(dir, "stmt.ofx"), out);
        return Ofx.transactions(out.toPath());
    }

    /** The QIF date forms: two-digit year, apostrophe year with padded day, four-digit year. */
    @Test
    void qifBankRecordsBecomeOfxTransactions() throws Exception {
        assertEquals(List.of("2021-01-15 -12.50 Grocer", "2021-02-03 1250.00 Payroll | Salary", "2020-03-04 -7.25 Cafe"),
                convert("!Type:Bank\nD1/15/21\nT-12.50\nPGrocer\n^\nD2/ 3'21\nT1,250.00\nPPayroll\nMSalary\n^\nD03/04/2020\nT-7.25\nPCafe\n^\n", false));
    }

    /** Gate B3: in trial (bare title) only the first SettingsStore.pageSize (10) entries are written; Switch signs reverses them. */
    @Test
    void trialLimitHoldsAboveTenEntries() throws Exception {
        StringBuilder qif = new StringBuilder("!Type:Bank\n");
        for (int i = 1; i <= 12; i++) qif.append("D1/").append(i).append("/21\nT-").append(i).append(".00\nPShop ").append(i).append("\n^\n");
        List<String> tx = convert(qif.toString(), true);
        assertEquals(10, tx.size(), tx.toString());
        assertEquals("2021-01-10 10.00 Shop 10", tx.get(9));
    }
}
