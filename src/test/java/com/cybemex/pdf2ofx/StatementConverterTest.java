package com.cybemex.pdf2ofx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalmezo.convert.currency.AccountSettings;
import com.dalmezo.convert.currency.LabelValue;
import com.dalmezo.convert.dates.ParserSettings;
import com.dalmezo.convert.swing.LogPane;

import testutil.Ofx;
import testutil.StatementPdf;

/** pdf2ofx batch job in the edition of this class path (pdf2qbo): a text PDF statement becomes a QBO file. */
class StatementConverterTest {

    @TempDir
    File dir;

    @Test
    void pdfStatementBecomesQbo() throws Exception {
        File pdf = StatementPdf.write(dir);
        AccountSettings acct = new AccountSettings("qbo");
        acct.setAccountType("Bank");
        acct.setInstitution(new LabelValue("02430", "Bank"));
        File out = new StatementConverter("pdf2qbo Convert", null, "qbo", "pdf2qbo Convert", "pdf2qbo", null, new LogPane())
                .convertPath(pdf.getPath(), new ParserSettings(), "", false, acct, null);
        assertEquals(new File(dir, "stmt.qbo"), out);
        List<String> tx = Ofx.transactions(out.toPath());
        assertEquals(7, tx.size(), tx.toString());
        assertEquals("2021-01-05 -42.10 Hardware Store Purchase", tx.get(0));
        assertEquals("2021-01-20 900.00 Employer Payroll Deposit", tx.get(4));
        assertEquals("2021-01-28 -36.00 Gas Station Fuel Purchase", tx.get(6));
    }
}
