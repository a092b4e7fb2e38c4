package com.cybemex.pdf2ofx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Frame;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalmezo.convert.swing.ColumnPreviewDialog;

import testutil.Gui;
import testutil.StatementPdf;

/** The pdf2ofx window as its launcher starts it (the OCR stand-ins load, so its title carries the add-on label). */
class ConverterAppTest {

    @TempDir
    File dir;

    /**
     * The statement is read behind the gate under the launcher's bare title; the preview then hands
     * on rows 0-10 only under the title the window computed at start.
     */
    @Test
    void thePreviewHandsOnElevenRowsUnderTheTitleTheWindowComputes() throws Exception {
        installer.Installer.main(new String[0]);
        PDF2OFXMain.main(new String[0]);
        Frame window = Gui.frame("pdf2");
        String computed = window.getTitle();
        try {
            Gui.onEdt(() -> window.setTitle(computed.substring(0, computed.indexOf(" Convert") + " Convert".length())));
            Gui.click(Gui.button(window, "Convert"));
            JDialog chooser = Gui.waitFor(() -> Gui.dialog("Choose pdf File"));
            File pdf = StatementPdf.write(dir, 8);
            Gui.onEdt(() -> Gui.findAll(chooser, JFileChooser.class).get(0).setSelectedFile(pdf));
            Gui.click(Gui.button(chooser, "Preview"));
            ColumnPreviewDialog preview = (ColumnPreviewDialog) Gui.waitFor(() -> Gui.dialog("Columns Preview"));
            assertEquals(15, Gui.findAll(preview, JTable.class).get(0).getRowCount());

            Gui.onEdt(() -> window.setTitle(computed));
            assertEquals(11, new String(preview.getPreviewBytes()).split("\n").length);
            Gui.click(Gui.button(preview, "Cancel"));
        } finally {
            window.dispose();
        }
    }
}
