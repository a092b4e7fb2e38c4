package com.cybemex.ofx2ofx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalmezo.convert.currency.AccountSettings;
import com.dalmezo.convert.currency.LabelValue;
import com.dalmezo.convert.swing.LogPane;
import com.dalmezo.util.AppConstants;

import testutil.Ofx;

/** ofx2ofx command-line job: in the edition of this class path (qfx2qbo) a QFX file becomes a QBO file. */
class FileConverterTest {

    @TempDir
    File dir;

    /** A savings statement whose ledger balance (2857.90 on 01/31) is not the sum of its two transactions. */
    private File statement(String name) throws Exception {
        File in = new File(dir, name);
        Files.write(in.toPath(), ("OFXHEADER:100\nDATA:OFXSGML\nVERSION:102\nSECURITY:NONE\nENCODING:USASCII\nCHARSET:1252\n"
                + "COMPRESSION:NONE\nOLDFILEUID:NONE\nNEWFILEUID:NONE\n\n<OFX><SIGNONMSGSRSV1><SONRS><STATUS><CODE>0<SEVERITY>INFO"
                + "</STATUS><DTSERVER>20210131120000<LANGUAGE>ENG</SONRS></SIGNONMSGSRSV1><BANKMSGSRSV1><STMTTRNRS><TRNUID>1"
                + "<STATUS><CODE>0<SEVERITY>INFO</STATUS><STMTRS><CURDEF>USD<BANKACCTFROM><BANKID>123456789<ACCTID>555123"
                + "<ACCTTYPE>SAVINGS</BANKACCTFROM><BANKTRANLIST><DTSTART>20210101<DTEND>20210131"
                + "<STMTTRN><TRNTYPE>DEBIT<DTPOSTED>20210105120000<TRNAMT>-42.10<FITID>A1<NAME>Hardware Store</STMTTRN>"
                + "<STMTTRN><TRNTYPE>CREDIT<DTPOSTED>20210120<TRNAMT>900.00<FITID>A2<NAME>Employer Inc<MEMO>Pay</STMTTRN>"
                + "</BANKTRANLIST><LEDGERBAL><BALAMT>2857.90<DTASOF>20210131</LEDGERBAL></STMTRS></STMTTRNRS></BANKMSGSRSV1></OFX>\n")
                .getBytes("US-ASCII"));
        return in;
    }

    private static AccountSettings account(String format) {
        AccountSettings acct = new AccountSettings(format);
        acct.setAccountType("Bank");
        acct.setInstitution(new LabelValue("02430", "Bank"));
        return acct;
    }

    /** The transactions, the account type and the ledger balance with its date come through. */
    @Test
    void qfxStatementBecomesQbo() throws Exception {
        File in = statement("stmt.qfx");
        String out = new FileConverter("qfx2qbo Convert", null, "qbo", null, new LogPane()).convertFile(in.getPath(), account("qbo"), "qfx");
        assertEquals(new File(dir, "stmt.qbo").getPath(), out);
        assertEquals(List.of("2021-01-05 -42.10 Hardware Store", "2021-01-20 900.00 Employer Inc | Pay"), Ofx.transactions(Paths.get(out)));
        String qbo = Files.readString(Paths.get(out));
        assertTrue(qbo.contains("<ACCTTYPE>SAVINGS") && qbo.contains("<BALAMT>2857.90") && qbo.contains("<DTASOF>20210131"), qbo);
    }

    /** A payee with two ampersands close together comes through whole, with every transaction. */
    @Test
    void payeeWithTwoAmpersandsComesThrough() throws Exception {
        File in = statement("stmt.qfx");
        Files.writeString(in.toPath(), Files.readString(in.toPath()).replace("Hardware Store", "Smith&Sons&Co"));
        String out = new FileConverter("qfx2qbo Convert", null, "qbo", null, new LogPane()).convertFile(in.getPath(), account("qbo"), "qfx");
        assertEquals(List.of("2021-01-05 -42.10 Smith&Sons&Co", "2021-01-20 900.00 Employer Inc | Pay"), Ofx.transactions(Paths.get(out)));
    }

    /** Input and output of one kind (ofx2ofx): the output is the input, read before it is replaced; Switch signs reverses the amounts. */
    @Test
    void sameKindInputIsReadThenReplacedByTheConversion() throws Exception {
        File in = statement("stmt.ofx");
        AccountSettings acct = account("ofx");
        acct.setSwitchSign(true);
        assertEquals(in.getPath(), new FileConverter("ofx2ofx Convert", null, "ofx", null, new LogPane()).convertFile(in.getPath(), acct, "ofx"));
        assertEquals(List.of("2021-01-05 42.10 Hardware Store", "2021-01-20 -900.00 Employer Inc | Pay"), Ofx.transactions(in.toPath()));
        assertTrue(Files.readString(in.toPath()).contains("<BALAMT>-2857.90"));
    }

    /** Under the expired title nothing is written, and the log says so and where the file is saved. */
    @Test
    void expiredConversionLogsNoTransactionsAndTheSavedFile() throws Exception {
        LogPane log = new LogPane();
        String expired = AppConstants.separator + AppConstants.capitalize(AppConstants.outdated);
        String out = new FileConverter("qfx2qbo Convert" + expired, null, "qbo", null, log).convertFile(statement("stmt.qfx").getPath(),
                account("qbo"), "qfx");
        assertEquals(List.of(), Ofx.transactions(Paths.get(out)));
        assertTrue(log.getText().contains("No transactions written.") && log.getText().contains(out), log.getText());
    }
}
