/*
 * Converts a generated text PDF statement to QIF with the pdf2qif Converter, once by file path and
 * once by URL into a ConvertWindow's result area. records parses the !Type:Bank section back into
 * date, amount and payee triples, so both tests compare the same seven records.
 */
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
import com.dalmezo.convert.swing.ConvertWindow;
import com.dalmezo.convert.swing.LogPane;
import com.dalmezo.convert.version.VersionInfo;

import testutil.Loopback;
import testutil.StatementPdf;

/** pdf2qif batch jobs (-pdfbatch path or URL): a text PDF statement becomes QIF. */
class ConverterTest {

    @TempDir
    File dir;

    /**
     * Unlike the OFX and QBO tests, no institution is set, and the account id is the empty string.
     */
    private static AccountSettings account() { // the launcher's defaults from the preferences
        AccountSettings acct = new AccountSettings("qif");
        acct.setAccountId("");
        acct.setAccountType("Bank");
        return acct;
    }

    /** The !Type:Bank records as date, amount, payee. */
    private static List<List<String>> records(List<String> lines) {
        // indexOf returns -1 when the header is missing, and lines.get(-1) then throws, so a QIF
        // without !Type:Bank fails here rather than inside the loop.
        assertEquals("!Type:Bank", lines.get(lines.indexOf("!Type:Bank")));
        List<List<String>> records = new ArrayList<>();
        // There is one slot each for D, T and P; a new array follows each ^. List.of rejects null
        // elements, so a record without any one of those lines fails with a NullPointerException.
        String[] rec = new String[3];
        for (String line : lines.subList(lines.indexOf("!Type:Bank") + 1, lines.size())) {
            // Only the leading letter is tested and substring(1) drops it; lines starting with any
            // other letter are ignored.
            if (line.startsWith("D")) rec[0] = line.substring(1);
            else if (line.startsWith("T")) rec[1] = line.substring(1);
            else if (line.startsWith("P")) rec[2] = line.substring(1);
            else if (line.equals("^")) { records.add(List.of(rec)); rec = new String[3]; }
        }
        assertEquals(7, records.size());
        return records;
    }

    @Test
    void pdfStatementBecomesQif() throws Exception {
        // as ConvertLauncher calls it: PDF password "", then writeusdates, doQIFaccountname, switchsign
        File out = new Converter("pdf2qif Convert", null, "pdf2qif Convert", "pdf2qif", null, new LogPane())
                .convertPath(StatementPdf.write(dir).getPath(), new ParserSettings(), "", true, true, false, account(), null);
        // The QIF is written beside the PDF, with the file name kept and the extension changed to
        // qif.
        assertEquals(new File(dir, "stmt.qif"), out);
        List<List<String>> records = records(Files.readAllLines(out.toPath()));
        // Dates come out as month/day/year without zero padding; amounts keep two decimals and
        // carry a leading minus for withdrawals.
        assertEquals(List.of("1/5/2021", "-42.10", "Hardware Store Purchase"), records.get(0));
        assertEquals(List.of("1/20/2021", "900.00", "Employer Payroll Deposit"), records.get(4));
        assertEquals(List.of("1/28/2021", "-36.00", "Gas Station Fuel Purchase"), records.get(6));
    }

    /** A URL: the window built for these arguments has the second text area, and the QIF goes there. */
    @Test
    void pdfStatementFromAUrlGoesIntoTheWindow() throws Exception {
        installer.Installer.main(new String[0]);
        try (Loopback web = new Loopback(StatementPdf.write(dir))) {
            ConvertWindow w = new ConvertWindow(new String[] { "-pdfbatch", web.url }, "pdf2qif Convert", "pdf2qif", Version.VERSION,
                    VersionInfo.VERSION, "pdf", "qif", true, true, true, "Quicken Name", null, e -> { });
            try {
                new Converter("pdf2qif Convert", null, "pdf2qif Convert", "pdf2qif", null, w.getResults().log)
                        .convertUrl(web.url, w.getResults().resultArea, account());
                // lines() splits the area's text the way readAllLines splits the file, so one
                // parser checks both outputs.
                List<List<String>> records = records(w.getResults().resultArea.getText().lines().toList());
                assertEquals(List.of("1/5/2021", "-42.10", "Hardware Store Purchase"), records.get(0));
            } finally {
                w.getFrame().dispose();
            }
        }
    }
}
