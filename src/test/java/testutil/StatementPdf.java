package testutil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/** A one-page text PDF of a checking statement (seven transactions, within the trial limit, and optional fee rows),
 * made with PDFBox; other rows in the same four text positions make other documents. */
public final class StatementPdf {

    public static final String[][] ROWS = {
        {"First Example Bank", null, null, "Page 1 of 1"}, {"123 Main Street, Springfield IL 62701"},
        {"Customer Service 1-800-555-0100"}, {"John Q Sample"}, {"45 Elm Road, Springfield IL 62702"},
        {"Account Number 1234567890", null, "Checking Account Statement"}, {"Statement Period 01/01/2021 to 01/31/2021"},
        {"Beginning Balance on 01/01/2021", null, null, "$1,000.00"}, {"Ending Balance on 01/31/2021", null, null, "$1,763.40"},
        {"Transaction Details"}, {"Date", "Description", "Amount", "Balance"},
        {"01/05/2021", "Hardware Store Purchase", "-42.10", "957.90"}, {"01/08/2021", "Grocery Market Downtown", "-63.25", "894.65"},
        {"01/12/2021", "Coffee Shop Espresso Bar", "-7.25", "887.40"}, {"01/15/2021", "Electric Utility Payment", "-88.00", "799.40"},
        {"01/20/2021", "Employer Payroll Deposit", "900.00", "1,699.40"}, {"01/25/2021", "Online Transfer From Savings", "100.00", "1,799.40"},
        {"01/28/2021", "Gas Station Fuel Purchase", "-36.00", "1,763.40"}, {"Total Deposits", null, "1,000.00"},
        {"Total Withdrawals", null, "-236.60"}, {"Thank you for banking with First Example Bank"}};

    private StatementPdf() {
    }

    public static File write(File dir) throws Exception {
        return write(dir, 0);
    }

    /** The statement with the given number of further fee rows after the seventh transaction. */
    public static File write(File dir, int fees) throws Exception {
        List<String[]> rows = new ArrayList<>(Arrays.asList(ROWS));
        for (int i = 0; i < fees; i++)
            rows.add(18 + i, new String[] {"01/29/2021", "Service Fee " + (i + 1), "-1.00", String.format("%,.2f", 1762.40 - i)});
        return write(new File(dir, "stmt.pdf"), rows.toArray(new String[0][]));
    }

    /** One line per row, its texts at the four positions (null leaves one out). */
    public static File write(File pdf, String[][] rows) throws Exception {
        return write(pdf, new float[] {50, 130, 380, 480}, rows);
    }

    /** One line per row, its texts at the given x positions (null leaves one out). */
    public static File write(File pdf, float[] xs, String[][] rows) throws Exception {
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.LETTER);
            doc.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                float y = 740;
                for (String[] row : rows) {
                    for (int i = 0; i < row.length; i++) {
                        if (row[i] == null) continue;
                        cs.beginText();
                        cs.setFont(PDType1Font.HELVETICA, 10);
                        cs.newLineAtOffset(xs[i], y);
                        cs.showText(row[i]);
                        cs.endText();
                    }
                    y -= 16;
                }
            }
            doc.save(pdf);
        }
        return pdf;
    }
}
