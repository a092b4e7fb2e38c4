package com.cybemex.qxf2xxx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

import com.dalmezo.convert.swing.LogPane;
import com.dalmezo.convert.swing.ProgressPanel;
import com.dalmezo.convert.util.OutputTarget;
import com.dalmezo.convert.util.StatementSource;

/**
 * qxf2csv conversion (the edition of this class path). A qxf file is ciphered and the cipher's names stay hidden,
 * so the test hands FileConversion's own writeOutput the content convertFile would have decrypted.
 */
class FileConversionTest {

    @Test
    void qxfRecordsBecomeCsvRows() throws Exception {
        LogPane log = new LogPane();
        byte[] content = ("!Type:Bank;Checking\nDate,Payee,Amount,Memo\n01/15/2021,Grocer,-12.50,weekly\n"
                + "02/03/2021,Payroll,\"1,250.00\",\n").getBytes("US-ASCII");
        StatementSource in = new StatementSource(new ByteArrayInputStream(content), content.length, log);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Method writeOutput = FileConversion.class.getDeclaredMethod("writeOutput", StatementSource.class, OutputTarget.class,
                boolean.class, boolean.class, Container.class, String.class);
        writeOutput.setAccessible(true);
        FileConversion fc = new FileConversion("qxf2csv Convert", null, "csv", log);
        ((ProgressPanel) writeOutput.invoke(fc, in, new OutputTarget(out, "csv"), true, true, null, "stmt")).awaitResult();
        // the bank section as CsvExporter writes it: column line, one row per record (M/d/yyyy dates), blank line
        assertEquals("Date,Payee,Amount,Memo,Number\n1/15/2021,Grocer,-12.50,weekly,\n2/3/2021,Payroll,1250.00,,\n\n",
                out.toString("US-ASCII").replace("\r", ""));
    }
}
