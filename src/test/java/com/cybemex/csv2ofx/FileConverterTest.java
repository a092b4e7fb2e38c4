/*
 * Drives the converter window through its real Swing controls. Each test starts the program with
 * fresh settings and writes a csv file into a temporary folder under the working directory. It
 * hands the file over through the toolbar Convert chooser or a drop on the log, answers the
 * dialogs that follow, and reads the written file back with Ofx.transactions. The start helper
 * must run first, because choose, finish and log use the window, format and prefs it sets, and
 * close disposes the window after every test. Each output file takes the csv file's name with the
 * format as its extension.
 */
package com.cybemex.csv2ofx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.dnd.DnDConstants;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.dalmezo.convert.swing.LogPane;
import com.dalmezo.convert.swing.PreviewModel;

import testutil.CsvWindow;
import testutil.Gui;
import testutil.Ofx;

/** The conversion jobs of the csv2ofx window, run from the window as a user runs them. */
class FileConverterTest {

    /**
     * Three US-dated rows, the last with a check number, shared by the drop and expired tests.
     */
    private static final String US_CSV = "Date,Description,Amount,Check Number\n01/15/2024,Grocery Store,-45.67,\n"
            + "01/20/2024,Salary ACME Corp,2500.00,\n02/03/2024,Electric Company,-120.50,1001\n";

    private Frame window;
    private String format;
    private Preferences prefs;
    private final Path folder = Files.createTempDirectory(Path.of("").toAbsolutePath(), "csv");

    /**
     * Declared so the checked IOException of the folder field's initializer can propagate.
     */
    FileConverterTest() throws Exception {
    }

    /**
     * Starts the program with fresh settings and, unless the licence state is kept, gives the window
     * back the bare title the launcher builds before the state is added (the sanctioned way behind
     * the licence gates).
     */
    private void start(boolean keepLicenceState) throws Exception {
        prefs = CsvWindow.freshSettings();
        window = CsvWindow.start();
        // Keeps the title up to and including " Convert", dropping whatever licence state follows
        // it.
        String bare = window.getTitle().substring(0, window.getTitle().indexOf(" Convert") + " Convert".length());
        if (!keepLicenceState) window.setTitle(bare);
        // Drops the four characters of the csv2 prefix, so csv2ofx gives the format ofx, which is
        // also the extension of the written file.
        format = CsvWindow.product().substring(4);
    }

    @AfterEach
    void close() {
        if (window != null) window.dispose();
    }

    private Path write(String name, String text) throws Exception {
        return Files.writeString(folder.resolve(name), text);
    }

    /** Toolbar Convert, then the file in the chooser and one of its buttons. */
    private void choose(Path csv, String button) throws Exception {
        Gui.click(Gui.button(window, "Convert"));
        JDialog chooser = Gui.waitFor(() -> Gui.dialog("Choose csv File"));
        // The file is selected on the event thread before the chooser button is pressed, so the
        // button acts on that file.
        SwingUtilities.invokeAndWait(() -> Gui.findAll(chooser, JFileChooser.class).get(0).setSelectedFile(csv.toFile()));
        Gui.click(Gui.button(chooser, button));
    }

    /** Starts the program and opens the column preview of a new csv file. */
    private JDialog preview(String name, String text) throws Exception {
        start(false);
        Path csv = write(name, text);
        choose(csv, "Preview");
        return Gui.waitFor(() -> Gui.dialog("Columns Preview - " + csv));
    }

    /** Goes on without an FID where the format asks for one, then closes the trial notice; returns its text. */
    private String finish() throws Exception {
        // Only the ofx format skips the FID question. Every other format answers Yes to it first,
        // because that dialog comes before the trial notice.
        if (!format.equals("ofx")) Gui.answer("valid FID", "Yes");
        // The returned notice text lets the tests tell the trial notice from the expired one.
        return Gui.answer("purchase", "OK");
    }

    private String log() {
        return Gui.findAll(window, LogPane.class).get(0).getText();
    }

    @Test
    void convertReadsTheSettingsAndWritesTheFileBesideTheCsv() throws Exception {
        start(false);
        // These settings are changed after start and before the file is chosen, so the conversion
        // reads European dates and semicolons. For example, 05.03.2024 becomes 2024-03-05, the
        // 12,50 debit becomes -12.50 and the 30,00 credit becomes 30.00.
        prefs.putBoolean("readusdates", false);
        prefs.put("CSVterminator", ";");
        Path csv = write("eu.csv", "Date;Description;Debit;Credit\n05.03.2024;Bakery Berlin;12,50;\n"
                + "17.03.2024;Refund Shop;;30,00\n28.03.2024;Rent March;850,00;\n");
        choose(csv, "Convert to " + format);
        assertTrue(finish().contains("Trial mode"));

        Path out = folder.resolve("eu." + format);
        assertEquals(List.of("2024-03-05 -12.50 Bakery Berlin", "2024-03-17 30.00 Refund Shop", "2024-03-28 -850.00 Rent March"),
                Ofx.transactions(out));
        assertTrue(log().contains("Reading dates in European date format"), log());
        assertTrue(log().contains("Your conversion is saved as:\n     " + out), log());
        AbstractButton importButton = Gui.button(window, "Import");
        // Import is checked only when the window has such a button; when it does, the button must
        // be enabled after a conversion.
        if (importButton != null) assertTrue(importButton.isEnabled());
    }

    @Test
    void previewWithARemappedColumnWritesTheMappedResultAndKeepsTheMapping() throws Exception {
        start(false);
        Path csv = write("remap.csv", "Date,Reference,Amount,Description\n03/01/2024,Coffee Corner,-4.50,POS 1234\n"
                + "03/02/2024,Paycheck March,1800.00,DEP 5678\n03/04/2024,Water Utility,-60.25,ACH 9012\n");
        choose(csv, "Preview");
        JDialog preview = Gui.waitFor(() -> Gui.dialog("Columns Preview - " + csv));
        List<JTable> tables = Gui.findAll(preview, JTable.class);
        assertEquals(3, tables.get(0).getRowCount());
        JTable mapping = tables.get(tables.size() - 1);
        // The combo boxes in the mapping table's first row set the column roles on the event
        // thread: column 3, holding the POS codes, becomes Memo, and column 1, holding the shop
        // names, becomes Payee.
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox) mapping.getValueAt(0, 3)).setSelectedItem("Memo");
            ((JComboBox) mapping.getValueAt(0, 1)).setSelectedItem("Payee");
        });
        Gui.click(Gui.button(preview, "Create " + format));
        finish();

        // Payee and memo appear joined by " | " in each transaction line, as in Coffee Corner |
        // POS 1234.
        assertEquals(List.of("2024-03-01 -4.50 Coffee Corner | POS 1234", "2024-03-02 1800.00 Paycheck March | DEP 5678",
                "2024-03-04 -60.25 Water Utility | ACH 9012"), Ofx.transactions(folder.resolve("remap." + format)));
        // The mapping is saved under Template as the account type followed by the column roles, so
        // Reference now reads Payee and Description reads Memo.
        assertEquals("Bank,Date,Payee,Amount,Memo", prefs.get("Template", null));
    }

    @Test
    void previewSwitchSignsTurnsDebitsAndCreditsAround() throws Exception {
        JDialog preview = preview("cards.csv", "Date,Description,Debit,Credit\n03/01/2024,Coffee Corner,4.50,\n03/02/2024,Card Payment,,200.00\n");
        // With signs switched, the 4.50 debit is written as 4.50 and the 200.00 credit as -200.00.
        Gui.click(Gui.button(preview, "Switch signs of amounts"));
        Gui.click(Gui.button(preview, "Create " + format));
        finish();
        assertEquals(List.of("2024-03-01 4.50 Coffee Corner", "2024-03-02 -200.00 Card Payment"),
                Ofx.transactions(folder.resolve("cards." + format)));
    }

    @Test
    void previewWithSwitchedSignsHighlightsTheEditedCell() throws Exception {
        JDialog preview = preview("edit.csv", "Date,Description,Debit,Credit\n03/01/2024,Coffee Corner,4.50,\n");
        Gui.click(Gui.button(preview, "Switch signs of amounts"));
        JTable table = Gui.findAll(preview, JTable.class).get(0);
        PreviewModel rows = (PreviewModel) table.getModel();
        // Editing column 2 (Debit) of the only row must highlight that cell alone, not the Credit
        // cell beside it.
        SwingUtilities.invokeAndWait(() -> table.setValueAt("5.00", 0, 2));
        assertTrue(rows.isHighlighted(0, 2));
        assertFalse(rows.isHighlighted(0, 3));
        Gui.click(Gui.button(preview, "Cancel"));
    }

    @Test
    void previewTakesAHeaderHoldingADigitAsTheReaderDoes() throws Exception {
        // The header Extra1 holds a digit but is still taken as a header: one data row remains,
        // the column keeps its name, and the first column maps to Date.
        JDialog preview = preview("extra.csv", "Date,Description,Amount,Extra1\n03/01/2024,Coffee Corner,-4.50,A\n");
        List<JTable> tables = Gui.findAll(preview, JTable.class);
        assertEquals(1, tables.get(0).getRowCount());
        assertEquals("Extra1", tables.get(0).getColumnName(3));
        assertEquals("Date", ((JComboBox) tables.get(tables.size() - 1).getValueAt(0, 0)).getSelectedItem());
        Gui.click(Gui.button(preview, "Cancel"));
    }

    @Test
    void dropOnTheLogConvertsWithCopyPreviewsWithMoveAndRefusesOtherFiles() throws Exception {
        start(false);
        Path csv = write("drop.csv", US_CSV);
        LogPane log = Gui.findAll(window, LogPane.class).get(0);

        // The drop action picks the job: copy converts at once, while move opens the preview,
        // which is cancelled below.
        Gui.drop(log, csv.toFile(), DnDConstants.ACTION_COPY);
        finish();
        assertEquals(3, Ofx.transactions(folder.resolve("drop." + format)).size());

        Gui.drop(log, csv.toFile(), DnDConstants.ACTION_MOVE);
        Gui.click(Gui.button(Gui.waitFor(() -> Gui.dialog("Columns Preview - " + csv)), "Cancel"));

        // A .txt file with valid csv content is refused: the log reports an invalid file type and
        // no output file is written.
        Gui.drop(log, write("notes.txt", US_CSV).toFile(), DnDConstants.ACTION_COPY);
        // The supplier returns null until the log holds the message, so waitFor keeps waiting for
        // it.
        Gui.waitFor(() -> log().contains("Invalid file type.") ? true : null);
        assertFalse(Files.exists(folder.resolve("notes." + format)));
    }

    @Test
    void expiredWindowWritesNoTransactionAndSaysTheTrialHasExpired() throws Exception {
        // Keeping the licence state leaves the expired title in place, so the conversion writes no
        // transactions and the notice says the trial has expired.
        start(true);
        Path csv = write("expired.csv", US_CSV);
        choose(csv, "Convert to " + format);
        assertTrue(finish().contains("Trial has expired."));
        assertEquals(List.of(), Ofx.transactions(folder.resolve("expired." + format)));
        assertTrue(log().contains("No transactions written."), log());
    }
}
