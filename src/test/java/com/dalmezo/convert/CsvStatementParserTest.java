/*
 * Checks CsvStatementParser by feeding CSV text to it in memory and letting it write through an
 * OfxWriter into a byte buffer. Ofx.transactions then reduces the OFX text to "date amount payee"
 * strings, so each test compares plain lists. The parser's messages go to the shared LogPane, and
 * the cleaner stays null unless a test fills it before calling convert. JUnit creates a new
 * instance for each test method, so every test starts with an empty log and no cleaner.
 */
package com.dalmezo.convert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dalmezo.convert.account.ColumnMapping;
import com.dalmezo.convert.currency.AccountSettings;
import com.dalmezo.convert.currency.DescriptionCleaner;
import com.dalmezo.convert.swing.LogPane;
import com.dalmezo.convert.util.StatementSource;

import testutil.Ofx;

/** The CSV reader's rules, each read into the OFX writer as the csv2ofx window joins them. */
class CsvStatementParserTest {

    /** The title the launcher builds before the window adds the licence state. */
    private static final String TITLE = "csv2ofx Convert";

    /**
     * Receives the parser's messages; the missing-date-column test reads its text afterwards.
     */
    private final LogPane log = new LogPane();
    /**
     * Stays null, which means no payee rules, unless a test builds rules and compiles them before
     * it calls convert.
     */
    private DescriptionCleaner cleaner;

    /**
     * With no template, the columns are named by the file's own first line, as the header rows in
     * most tests show.
     */
    private String convert(String title, String csv, char separator, boolean usDates, boolean switchSign) {
        return convert(title, csv, separator, usDates, switchSign, null);
    }

    private String convert(String title, String csv, char separator, boolean usDates, boolean switchSign, String template) {
        // The bytes are handed over directly, so statement.csv never has to exist on disk; the
        // File only supplies a name.
        StatementSource source = new StatementSource(csv.getBytes(StandardCharsets.UTF_8), new File("statement.csv"), log);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The title decides whether the writer emits any transactions, which is why every test
        // passes TITLE.
        OfxWriter writer = new OfxWriter(title, out, new AccountSettings("ofx"), "statement.ofx", "ofx", new ArrayList(),
                false, 0, false, false, 1);
        // newEntryList reads every row and pushes the entries into the writer; finish afterwards
        // closes the OFX document.
        new CsvStatementParser(source, title, separator, usDates, switchSign, new ArrayList(), template, cleaner)
                .newEntryList(writer, null);
        writer.finish(null);
        // ISO-8859-1 maps each byte to exactly one char, so any byte the writer emits survives
        // decoding unchanged.
        return out.toString(StandardCharsets.ISO_8859_1);
    }

    @Test
    void commaFileWithUsDatesAndSemicolonFileWithEuropeanDatesReadAlike() throws Exception {
        // US form: month/day dates, and "2,500.00" is quoted because the comma is also the
        // separator.
        List<String> us = Ofx.transactions(convert(TITLE,
                "Date,Description,Amount\n03/04/2024,Grocery Store,-45.67\n03/05/2024,Salary,\"2,500.00\"\n04/01/2024,Electric,-120.50\n",
                ',', true, false));
        // European form: day.month dates, a decimal comma and a dot grouping, so "2.500,00" reads
        // as 2500.00.
        List<String> eu = Ofx.transactions(convert(TITLE,
                "Date;Description;Amount\n04.03.2024;Grocery Store;-45,67\n05.03.2024;Salary;2.500,00\n01.04.2024;Electric;-120,50\n",
                ';', false, false));
        // For example, "03/04/2024" with usDates true and "04.03.2024" with usDates false both
        // become 2024-03-04.
        assertEquals(List.of("2024-03-04 -45.67 Grocery Store", "2024-03-05 2500.00 Salary", "2024-04-01 -120.50 Electric"), us);
        assertEquals(us, eu);
    }

    @Test
    void presetNamesJoinedWithTheSeparatorNameTheColumnsOfAFileWithoutHeader() throws Exception {
        // Load Preset joins the names with the CSV separator, after the account type and a comma.
        assertEquals(List.of("2024-03-05 -12.50 Bakery", "2024-03-17 30.00 Refund"),
                Ofx.transactions(convert(TITLE, "05.03.2024;Bakery;-12,50\n17.03.2024;Refund;30,00\n", ';', false, false,
                        "Checking / Savings,Date;Payee;Amount")));
    }

    @Test
    void payeeAliasKeepsTheSpaceBeforeTheRestOfThePayee() throws Exception {
        cleaner = new DescriptionCleaner();
        // The pattern is lower case yet matches "AMZN", and only the matched part is replaced, so
        // the text after it keeps its leading space.
        cleaner.rules.add(new ColumnMapping(cleaner, "amzn*", "Amazon"));
        // Compiled after the rule is added and before the conversion that uses it.
        cleaner.compilePatterns();
        assertEquals(List.of("2024-03-04 -45.67 Amazon Mktp US"),
                Ofx.transactions(convert(TITLE, "Date,Description,Amount\n03/04/2024,AMZN Mktp US,-45.67\n", ',', true, false)));
    }

    @Test
    void switchSignsTurnsChargesAndPaymentsAround() throws Exception {
        // With switchSign set, 45.67 becomes -45.67 and -100.00 becomes 100.00.
        assertEquals(List.of("2024-01-15 -45.67 Card Purchase", "2024-01-20 100.00 Payment Received"),
                Ofx.transactions(convert(TITLE, "Date,Description,Amount\n01/15/2024,Card Purchase,45.67\n"
                        + "01/20/2024,Payment Received,-100.00\n", ',', true, true)));
    }

    @Test
    void fileWithoutDateColumnEndsInTheReadersMessageAndNoTransaction() {
        // The header has no Date column, so the reader cannot map the rows.
        String ofx = convert(TITLE, "When,Description,Amount\nyesterday,Grocery,-45.67\ntoday,Salary,2500.00\n", ',', true, false);
        assertTrue(log.getText().contains("Column configuration must be reconfigured."), log.getText());
        assertTrue(log.getText().contains("No Transactions were created."), log.getText());
        assertFalse(ofx.contains("<STMTTRN>"), ofx);
    }

    @Test
    void trialKeepsTheFirstFiveTransactions() throws Exception {
        // Six rows, 01/01 to 01/06, with amounts -1.00 to -6.00; the "01/0" prefix holds only
        // because day stays below 10.
        StringBuilder csv = new StringBuilder("Date,Description,Amount\n");
        for (int day = 1; day <= 6; day++)
            csv.append("01/0").append(day).append("/2024,Shop ").append(day).append(",-").append(day).append(".00\n");
        List<String> written = Ofx.transactions(convert(TITLE, csv.toString(), ',', true, false));
        // Under this title only five of the six rows are written, and the last one written is the
        // fifth row.
        assertEquals(5, written.size(), written.toString());
        assertEquals("2024-01-05 -5.00 Shop 5", written.get(4));
    }
}
