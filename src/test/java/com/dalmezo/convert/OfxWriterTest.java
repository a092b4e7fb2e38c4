/*
 * Drives OfxWriter in the order its callers use: construct it with a title, then startAccount,
 * startTransactions, one write call, finishTransactions, endAccount and finish, all into a byte
 * buffer that is then searched as text. The title given to the constructor decides whether
 * transactions are written at all. The two write helpers share the bank setup, while the split
 * test builds an investment account the same way.
 */
package com.dalmezo.convert;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import com.dalmezo.convert.currency.AccountSettings;
import com.dalmezo.convert.currency.LabelValue;
import com.dalmezo.util.AppConstants;
import com.dalmezo.util.DateValue;

/** Gates on the OFX writer that the converters' titles decide. */
class OfxWriterTest {

    /**
     * Uses an empty transaction type and a fixed payee, and decodes the output as US-ASCII for
     * plain substring checks.
     */
    private static String write(String title) throws Exception {
        return write(title, "", "Hardware Store").toString("US-ASCII");
    }

    /**
     * One bank debit of -42.10 dated 2021-01-05, with only the type and payee varying between
     * calls.
     */
    private static ByteArrayOutputStream write(String title, String type, String payee) throws Exception {
        AccountSettings acct = new AccountSettings("qbo");
        acct.setAccountType("Bank");
        acct.setInstitution(new LabelValue("02430", "Bank"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OfxWriter w = new OfxWriter(title, out, acct, "stmt", "qbo", new ArrayList(), false, 0.0, false, false, 1);
        w.startAccount("Bank", "Checking", null, null, null, null, null);
        w.startTransactions("Bank", null);
        w.writeAmountLine(new DateValue(2021, 1, 5), "", type, payee, "", "", "", "", "", -42.10, false);
        w.finishTransactions();
        w.endAccount();
        w.finish(null);
        return out;
    }

    /** The title must name the output format; a title in the expired state (the window's suffix) writes nothing. */
    @Test
    void transactionsAreWrittenOnlyUnderATitleThatAllowsThem() throws Exception {
        // "pdf2qbo" matches the "qbo" format the writer was given, so the transaction is written.
        assertTrue(write("pdf2qbo Convert").contains("<NAME>Hardware Store"));
        // "pdf2ofx" names a different output format than the writer's "qbo", so no transaction is
        // written.
        assertFalse(write("pdf2ofx Convert").contains("<STMTTRN>"));
        String expired = AppConstants.separator + AppConstants.capitalize(AppConstants.outdated);
        assertFalse(write("pdf2qbo Convert" + expired).contains("<STMTTRN>"));
    }

    /** A row with neither payee nor type is named by its TRNTYPE; a payee is written in the 1252 charset the header declares. */
    @Test
    void payeeIsWrittenAsTheHeaderDeclares() throws Exception {
        // A null type and an empty payee leave the name to the transaction type, here DEBIT for
        // the negative amount.
        String noPayee = write("pdf2qbo Convert", null, "").toString("US-ASCII");
        assertTrue(noPayee.contains("<NAME>DEBIT"));
        // é is a single byte in windows-1252, so decoding with that charset shows both the
        // declared charset and the intact name.
        byte[] cafe = write("pdf2qbo Convert", "", "Caf\u00e9 Central").toByteArray();
        assertTrue(new String(cafe, "windows-1252").contains("CHARSET:1252"));
        assertTrue(new String(cafe, "windows-1252").contains("<NAME>Caf\u00e9 Central"));
    }

    /** A one-for-three split is written as its fraction. */
    @Test
    void stockSplitIsWrittenAsAFraction() throws Exception {
        // An investment account, with the qfx format and a pdf2qfx title that agree with each
        // other.
        AccountSettings acct = new AccountSettings("qfx");
        acct.setAccountType("Invst");
        acct.setInstitution(new LabelValue("02430", "Bank"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OfxWriter w = new OfxWriter("pdf2qfx Convert", out, acct, "stmt", "qfx", new ArrayList(), false, 0.0, false, false, 1);
        w.startAccount("Invst", "Brokerage", null, null, null, null, null);
        w.startTransactions("Invst", null);
        // 1.0/3 is the double 0.3333333333333333, sixteen threes, which is written as
        // 3333333333333333 over 10^16.
        w.writeInvestment(new DateValue(2021, 1, 5), "", TransactionTypeLookup.findType("StkSplit"), "Acme Corp", "ACME", "", "Stock",
                "", "", "", "", 0.0, 1.0 / 3, 0.0, 0.0, "");
        w.finishTransactions();
        w.endAccount();
        w.finish(null);
        String ofx = out.toString("US-ASCII");
        assertTrue(ofx.contains("<NUMERATOR>3333333333333333") && ofx.contains("<DENOMINATOR>10000000000000000"));
    }
}
