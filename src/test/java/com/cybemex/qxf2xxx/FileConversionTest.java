package com.cybemex.qxf2xxx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.prefs.Preferences;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalmezo.convert.ColumnFinder;
import com.dalmezo.convert.report.LicenseStatus;
import com.dalmezo.convert.swing.LogPane;
import com.dalmezo.util.AppConstants;
import com.dalmezo.util.ImportUtils;

import testutil.Gui;

/** qxf2csv, the edition of this class path. */
class FileConversionTest {

    @TempDir
    File dir;

    /**
     * The command-line job as QxfConverterApp runs it: a .qxf file, ciphered here as CryptoStreams deciphers it (its
     * transformation and key through the program's own routines), becomes a CSV file beside it; Switch signs is set.
     * Behind the gate both accounts' rows are written; under the expired title, none of any account.
     */
    @Test
    void qxfFileBecomesCsvRows() throws Exception {
        Cipher cipher = Cipher.getInstance(ColumnFinder.shiftCharacters("pt$^rqr^!zr$d!255:?8"));
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(LicenseStatus.keyBytes, ImportUtils.rot13("NRF")), new IvParameterSpec(new byte[16]));
        File in = new File(dir, "stmt.qxf");
        Files.write(in.toPath(), cipher.doFinal(("!Type:Bank;Checking\nDate,Payee,Amount,Memo\n01/15/2021,Grocer,-12.50,weekly\n"
                + "02/03/2021,Payroll,\"1,250.00\",\n\n!Type:CCard;Visa\nDate,Payee,Amount,Memo\n03/01/2021,Fuel Stop,64.20,\n").getBytes("US-ASCII")));
        String out = new FileConversion("qxf2csv Convert", null, "csv", new LogPane()).convertPath(in.getPath(), true, true, true);
        assertEquals(new File(dir, "stmt.csv").getPath(), out);
        // each section as CsvExporter writes it: column line, one row per record (M/d/yyyy dates), blank line
        assertEquals("Date,Payee,Amount,Memo,Number\n1/15/2021,Grocer,12.50,weekly,\n2/3/2021,Payroll,-1250.00,,\n\n"
                + "Date,Payee,Amount,Memo,Number\n3/1/2021,Fuel Stop,-64.20,,\n\n", Files.readString(Paths.get(out)).replace("\r", ""));

        String expired = "qxf2csv Convert" + AppConstants.separator + AppConstants.capitalize(AppConstants.outdated);
        new FileConversion(expired, null, "csv", new LogPane()).convertPath(in.getPath(), true, true, true);
        assertEquals("", Files.readString(Paths.get(out)).trim());
    }

    /** The command line with a bare file name in the current folder: the output path handed back (and so the log's name) lies in that folder. */
    @Test
    void bareFileNameGivesTheOutputPathInTheCurrentFolder() throws Exception {
        Cipher cipher = Cipher.getInstance(ColumnFinder.shiftCharacters("pt$^rqr^!zr$d!255:?8"));
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(LicenseStatus.keyBytes, ImportUtils.rot13("NRF")), new IvParameterSpec(new byte[16]));
        File in = new File("stmt-here.qxf");
        File csv = new File("stmt-here.csv");
        try {
            Files.write(in.toPath(), cipher.doFinal("!Type:Bank;Checking\nDate,Payee,Amount,Memo\n01/15/2021,Grocer,-12.50,weekly\n".getBytes("US-ASCII")));
            String out = new FileConversion("qxf2csv Convert", null, "csv", new LogPane()).convertPath(in.getPath(), true, true, true);
            assertEquals(csv.getAbsolutePath(), out);
            assertEquals("Date,Payee,Amount,Memo,Number\n1/15/2021,Grocer,12.50,weekly,\n\n", Files.readString(Paths.get(out)).replace("\r", ""));
        } finally {
            in.delete();
            csv.delete();
        }
    }

    /** Settings, then OK: the dialog offers no control for writing the QIF account name, so the stored setting stays. */
    @Test
    void settingsOkKeepsTheQifAccountNameSetting() throws Exception {
        Preferences settings = Preferences.userRoot().node("com/cybemex/qxf2csv");
        settings.clear();
        settings.put("doQIFaccountname", "false");
        installer.Installer.main(new String[0]);
        QXF2xxxMain.main(new String[0]);
        Frame window = Gui.waitFor(() -> {
            for (Frame f : Frame.getFrames())
                if (f.isShowing() && f.getTitle().startsWith("qxf2csv ")) return f;
            return null;
        });
        try {
            Gui.click(Gui.button(window, "Settings"));
            Gui.click(Gui.button(Gui.waitFor(() -> Gui.dialog(" Settings")), "OK"));
            Gui.waitFor(() -> Gui.dialog(" Settings") == null ? window : null);
            assertEquals("false", settings.get("doQIFaccountname", null));
        } finally {
            window.dispose();
        }
    }
}
