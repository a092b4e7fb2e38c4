package com.cybemex.pdf2qif;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalmezo.convert.currency.AccountSettings;
import com.dalmezo.convert.dates.ParserSettings;
import com.dalmezo.convert.swing.LogPane;

import testutil.StatementPdf;

/** pdf2qif batch job (-pdfbatch path): a text PDF statement becomes a QIF file beside it. */
class ConverterTest {

    @TempDir
    File dir;

    @Test
    void pdfStatementBecomesQif() throws Exception {
        File pdf = StatementPdf.write(dir);
        AccountSettings acct = new AccountSettings("qif"); // the launcher's defaults from the preferences
        acct.setAccountId("");
        acct.setAccountType("Bank");
        // as ConvertLauncher calls it: PDF password "", then writeusdates, doQIFaccountname, switchsign
        File out = new Converter("pdf2qif Convert", null, "pdf2qif Convert", "pdf2qif", null, new LogPane())
                .convertPath(pdf.getPath(), new ParserSettings(), "", true, true, false, acct, null);
        assertEquals(new File(dir, "stmt.qif"), out);
        List<String> lines = Files.readAllLines(out.toPath());
        assertEquals("!Type:Bank", lines.get(lines.indexOf("!Type:Bank")));
        List<String[]> records = new ArrayList<>();
        String[] rec = new String[3];
        for (String line : lines.subList(lines.indexOf("!Type:Bank") + 1, lines.size())) {
            if (line.startsWith("D")) rec[0] = line.substring(1);
            else if (line.startsWith("T")) rec[1] = line.substring(1);
            else if (line.startsWith("P")) rec[2] = line.substring(1);
            else if (line.equals("^")) { records.add(rec); rec = new String[3]; }
        }
        assertEquals(7, records.size());
        assertEquals(List.of("1/5/2021", "-42.10", "Hardware Store Purchase"), List.of(records.get(0)));
        assertEquals(List.of("1/20/2021", "900.00", "Employer Payroll Deposit"), List.of(records.get(4)));
        assertEquals(List.of("1/28/2021", "-36.00", "Gas Station Fuel Purchase"), List.of(records.get(6)));
    }
}
