package com.cybemex.pdf2ofx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.util.prefs.Preferences;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalmezo.convert.account.SettingsStore;
import com.dalmezo.convert.currency.AccountSettings;
import com.dalmezo.convert.currency.LabelValue;
import com.dalmezo.convert.dates.ParserSettings;
import com.dalmezo.convert.swing.LogPane;
import com.dalmezo.util.PreferenceStore;

import testutil.StatementPdf;

/** pdf2ofx batch job (pdf2qbo on this class path) on other kinds of PDF: text or scanned, statement or tax form. */
class PdfDocumentTest {

    @TempDir
    File dir;

    private String convert(File pdf, ParserSettings settings) {
        AccountSettings acct = new AccountSettings("qbo");
        acct.setAccountType("Bank");
        acct.setInstitution(new LabelValue("02430", "Bank"));
        LogPane log = new LogPane();
        new StatementConverter("pdf2qbo Convert", null, "qbo", "pdf2qbo Convert", "pdf2qbo", null, log)
                .convertPath(pdf.getPath(), settings, "", false, acct, null);
        return log.getText();
    }

    /** A statement that does not reconcile is checked for being a searchable PDF: pages with text are; a scan has none. */
    @Test
    void textPdfIsSearchableScanIsNot() throws Exception {
        String[][] rows = StatementPdf.ROWS.clone();
        rows[8] = new String[] {"Ending Balance on 01/31/2021", null, null, "$1,863.40"};
        ParserSettings settings = new ParserSettings();
        settings.doOcr = true; // "Process PDF as a scanned image"; only the PDF+ add-on carries it out
        String log = convert(StatementPdf.write(new File(dir, "text.pdf"), rows), settings);
        assertTrue(log.contains("Statement was processed as a searchable PDF."), log);

        File scan = new File(dir, "scan.pdf");
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.LETTER);
            doc.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                cs.drawImage(LosslessFactory.createFromImage(doc, new BufferedImage(850, 1100, BufferedImage.TYPE_BYTE_GRAY)), 0, 0, 612, 792);
            }
            doc.save(scan);
        }
        log = convert(scan, settings);
        assertFalse(log.contains("searchable"), log);
        assertTrue(log.contains("No text was found in the PDF file"), log);
    }

    /**
     * A tax form (stored doctype 1, read as the launcher reads its settings for -pdfbatch) gives its line items with their
     * values, cents kept as printed, in the log; they are no statement columns, so nothing reaches the output file.
     */
    @Test
    void taxFormGivesLineItems() throws Exception {
        PreferenceStore prefs = SettingsStore.openSettings("pdf2qbo");
        prefs.putInt("doctype", 1);
        ParserSettings settings = new ParserSettings();
        settings.loadFrom(prefs);
        Preferences.userRoot().node("com/cybemex/pdf2qbo").clear();
        String[][] rows = {{"Form 1099-INT", null, null, "2021"}, {"Interest Income"}, {"PAYER'S name First Example Bank"},
            {"RECIPIENT'S name John Q Sample"}, {"1", "Interest income", null, "1,234.56"},
            {"2", "Early withdrawal penalty", null, "10.00"}, {"3", "Savings bond interest", null, "2.20"}, {"4", "Federal income tax withheld", null, "120.00"},
            {"8", "Tax-exempt interest", null, "300.00"}};
        String log = convert(StatementPdf.write(new File(dir, "1099.pdf"), rows), settings);
        NumberFormat money = NumberFormat.getCurrencyInstance();
        for (String item : new String[] {"1 Interest income - " + money.format(1234.56), "2 Early withdrawal penalty - " + money.format(10),
            "3 Savings bond interest - " + money.format(2.2), "4 Federal income tax withheld - " + money.format(120), "8 Tax-exempt interest - " + money.format(300)})
            assertTrue(log.contains("Line item " + item + "\n"), log);
        assertTrue(log.contains("Column configuration must be reconfigured."), log);
        assertFalse(Files.readString(new File(dir, "1099.qbo").toPath()).contains("<STMTTRN>"));
    }
}
