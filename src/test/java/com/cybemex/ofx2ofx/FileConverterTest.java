package com.cybemex.ofx2ofx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalmezo.convert.currency.AccountSettings;
import com.dalmezo.convert.currency.LabelValue;
import com.dalmezo.convert.swing.LogPane;

import testutil.Ofx;

/** ofx2ofx command-line job in the edition of this class path (qfx2qbo): a QFX file becomes a QBO file. */
class FileConverterTest {

    @TempDir
    File dir;

    @Test
    void qfxStatementBecomesQbo() throws Exception {
        File in = new File(dir, "stmt.qfx");
        Files.write(in.toPath(), ("OFXHEADER:100\nDATA:OFXSGML\nVERSION:102\nSECURITY:NONE\nENCODING:USASCII\nCHARSET:1252\n"
                + "COMPRESSION:NONE\nOLDFILEUID:NONE\nNEWFILEUID:NONE\n\n<OFX><SIGNONMSGSRSV1><SONRS><STATUS><CODE>0<SEVERITY>INFO"
                + "</STATUS><DTSERVER>20210131120000<LANGUAGE>ENG</SONRS></SIGNONMSGSRSV1><BANKMSGSRSV1><STMTTRNRS><TRNUID>1"
                + "<STATUS><CODE>0<SEVERITY>INFO</STATUS><STMTRS><CURDEF>USD<BANKACCTFROM><BANKID>123456789<ACCTID>555123"
                + "<ACCTTYPE>CHECKING</BANKACCTFROM><BANKTRANLIST><DTSTART>20210101<DTEND>20210131"
                + "<STMTTRN><TRNTYPE>DEBIT<DTPOSTED>20210105120000<TRNAMT>-42.10<FITID>A1<NAME>Hardware Store</STMTTRN>"
                + "<STMTTRN><TRNTYPE>CREDIT<DTPOSTED>20210120<TRNAMT>900.00<FITID>A2<NAME>Employer Inc<MEMO>Pay</STMTTRN>"
                + "</BANKTRANLIST><LEDGERBAL><BALAMT>857.90<DTASOF>20210131</LEDGERBAL></STMTRS></STMTTRNRS></BANKMSGSRSV1></OFX>\n")
                .getBytes("US-ASCII"));
        AccountSettings acct = new AccountSettings("qbo");
        acct.setAccountType("Bank");
        acct.setInstitution(new LabelValue("02430", "Bank"));
        String out = new FileConverter("qfx2qbo Convert", null, "qbo", null, new LogPane()).convertFile(in.getPath(), acct, "qfx");
        assertEquals(new File(dir, "stmt.qbo").getPath(), out);
        assertEquals(List.of("2021-01-05 -42.10 Hardware Store", "2021-01-20 900.00 Employer Inc | Pay"), Ofx.transactions(Paths.get(out)));
    }
}
