/*
 * Parses OFX text with ofx4j's AggregateUnmarshaller into a ResponseEnvelope, takes its banking
 * message set, and turns each transaction of the first statement into one line. The Path overload
 * reads the file as text and passes it on, and both public overloads end in the private Reader
 * method.
 */
package testutil;

import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import net.sf.ofx4j.domain.data.MessageSetType;
import net.sf.ofx4j.domain.data.ResponseEnvelope;
import net.sf.ofx4j.domain.data.banking.BankingResponseMessageSet;
import net.sf.ofx4j.domain.data.common.Transaction;
import net.sf.ofx4j.io.AggregateUnmarshaller;

/** Reads an OFX 1.x (SGML) bank statement back with ofx4j, as a finance program would. */
public final class Ofx {

    private Ofx() {
    }

    /** One line per transaction: "yyyy-MM-dd amount name[ | memo]". */
    public static List<String> transactions(String ofx) throws Exception {
        return transactions(new StringReader(ofx));
    }

    public static List<String> transactions(Path file) throws Exception {
        // ISO-8859-1 maps every byte to one char, so decoding cannot fail on any byte.
        return transactions(new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1));
    }

    private static List<String> transactions(Reader reader) throws Exception {
        ResponseEnvelope envelope = new AggregateUnmarshaller<>(ResponseEnvelope.class).unmarshal(reader);
        BankingResponseMessageSet bank = (BankingResponseMessageSet) envelope.getMessageSet(MessageSetType.banking);
        // Formatting in GMT keeps a date posted at midnight GMT from moving back a day in a
        // western default time zone.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone("GMT"));
        List<String> lines = new ArrayList<>();
        // Only the first statement response is read; a missing transaction list gives an empty
        // result.
        List<Transaction> list = bank.getStatementResponses().get(0).getMessage().getTransactionList().getTransactions();
        if (list != null)
            for (Transaction t : list)
                lines.add(day.format(t.getDatePosted()) + " " + String.format(java.util.Locale.ROOT, "%.2f", t.getAmount()) + " " + t.getName()
                        + (t.getMemo() == null ? "" : " | " + t.getMemo()));
        return lines;
    }
}
