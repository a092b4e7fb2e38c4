/*
 * Writes converted data as CSV sections. startTransactions writes a "!Type:" line and a column row
 * for each kind of section. Each write method then adds one row, or part of a row, while a section
 * or account is open and disabled is not set, and finishTransactions ends the section with a blank
 * line. All bytes go through write, which drops output while disabled and keeps the last I/O error
 * in writeError for finish to report. Text fields pass through escapeCsv, and the entry, record
 * and transaction counters feed the summary that finish logs.
 */
package com.dalmezo.convert;

import com.dalmezo.convert.account.AccountNames;
import com.dalmezo.util.DateValue;
import com.dalmezo.util.StatusListener;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class CsvExporter
extends BaseExporter {
    private int counter;
    private boolean tagSectionSeen = false;
    private boolean splitMode;

    public CsvExporter(String pathname, OutputStream stream, boolean shortDates, String pathname2, boolean securities, boolean investment, boolean allocation) {
        // The currency code passed is "CSV". multi is true, so endAccount never sets
        // accountLimitReached and more than one account can be written. secured is false, so
        // withCusip stays off.
        super(pathname, "CSV", true, false, false);
        this.defaultName = pathname2;
        // finish flushes and closes this wrapper, and closing it also closes the caller's stream.
        this.out = new BufferedOutputStream(stream);
        this.splitEnabled = true;
        this.shortDates = shortDates;
        // With splitMode false, bank-type sections use the five-column
        // Date,Payee,Amount,Memo,Number header, and writeAmountLine leaves out the cleared,
        // category and tag fields.
        this.splitMode = false;
        this.counter = 0;
    }

	@Override
	public final boolean startAccount(String type, String accountName, String option1, String option2, String option3, String currencyCode, StatusListener log) {
        return super.startAccount(type, accountName, option1, option2, option3, currencyCode, log);
    }

    @Override
    public final boolean startTransactions(String type, StatusListener log) {
        // The name is converted here for the comparisons below, and super converts it again.
        String actionType = AccountNames.toDisplayName(type);
        super.startTransactions(actionType, log);
        // When these are non-null, they are added after "^" and "|" on the Invst header and on the
        // split-mode bank header.
        String mode = this.numberFormatter.getMode();
        String lockedMode = this.numberFormatter.getLockedMode();
        if (actionType.equals("Account")) {
            this.write("!Type:Account\nAccount Name,Account Type,Line of Credit,Description\n");
        } else if (actionType.equals("Invst")) {
            this.write("!Type:" + actionType + ";" + this.accountLabel + (mode != null ? "^" + mode : "") + (lockedMode != null ? "|" + lockedMode : "") + "\nDate,Action,Security Name,Cleared,Units,Price,Total,Commission,Category,Memo\n");
        } else if (actionType.equals("Security")) {
            this.write("!Type:" + actionType + "\nSecurity Name,Symbol,Type" + (this.withCusip ? ",Cusip" : "") + "\n");
        } else if (actionType.equals("Prices")) {
            this.write("!Type:" + actionType + "\nSymbol,Price,Date\n");
        } else if (actionType.equals("Cat")) {
            this.write("!Type:" + actionType + "\nCategory Name,Type,Tax Related,Tax Line,Description\n");
        } else if (actionType.equals("Tag")) {
            this.write("!Type:" + actionType + "\nTag Name,Description\n");
            this.tagSectionSeen = true;
        } else if (actionType.equals("Memorized")) {
            this.write("!Type:" + actionType + "\n,Type,Payee,,Total,Category,Tag,Memo,Address1,Address2,City,State,Postal Code,Country,,Split1C,Split1M,Split1,Split2C,Split2M,Split2,Split3C,Split3M,Split3,Split4C,Split4M,Split4,Split5C,Split5M,Split5,Split6C,Split6M,Split6,Split7C,Split7M,Split7,Split8C,Split8M,Split8,Split9C,Split9M,Split9,Split10C,Split10M,Split10\n");
        } else if (AccountNames.isNameOf("CCard", actionType) || AccountNames.isNameOf("Bank", actionType) || AccountNames.isNameOf("Cash", actionType) || AccountNames.isNameOf("Oth A", actionType) || AccountNames.isNameOf("Oth L", actionType)) {
            // With splitMode off, this header has only the column row and no "!Type:" line.
            this.write((this.splitMode ? "!Type:" + actionType + ";" + this.accountLabel + (mode != null ? "^" + mode : "") + (lockedMode != null ? "|" + lockedMode : "") + "\nDate,Payee,Cleared,Amount,Category,Tag,Memo,Number,Split1C,Split1M,Split1,Split2C,Split2M,Split2,Split3C,Split3M,Split3,Split4C,Split4M,Split4,Split5C,Split5M,Split5,Split6C,Split6M,Split6,Split7C,Split7M,Split7,Split8C,Split8M,Split8,Split9C,Split9M,Split9,Split10C,Split10M,Split10" : "Date,Payee,Amount,Memo,Number") + "\n");
        } else {
            // super has already set transactionOpen and transactionType, so a later
            // finishTransactions still writes its blank line for a type that is rejected here.
            return false;
        }
        // entryCount counts section headers as well as data rows.
        ++this.entryCount;
        return true;
    }

    @Override
    public final void finishTransactions() {
        // super clears transactionType, so calling this a second time writes no extra blank line.
        if (this.transactionType != null) {
            this.write("\n");
        }
        // super recomputes disabled, so a disable() or an out-of-order flag during a section stops
        // output only until this point.
        super.finishTransactions();
	}

    @Override
    public final void writeTransaction(String dateString, String description, String category, String amountString, String text) {
        if (this.transactionOpen && !this.disabled) {
            // text must be non-null, and it becomes a fifth column only when it is exactly three
            // characters long. The amount is written before the category.
            this.write(CsvExporter.escapeCsv(dateString) + "," + CsvExporter.escapeCsv(description) + "," + CsvExporter.escapeCsv(amountString) + "," + CsvExporter.escapeCsv(category) + (text.length() == 3 ? "," + text : "") + "\n");
            ++this.entryCount;
            ++this.recordCount;
        }
    }

    @Override
    public final void writeMemo(String name, String symbol, String cusip, String type) {
        if (this.transactionOpen && !this.disabled) {
            // cusip is written without escaping, and only when withCusip is set; otherwise the
            // last field is empty.
            this.write(CsvExporter.escapeCsv(name) + "," + CsvExporter.escapeCsv(symbol) + "," + CsvExporter.escapeCsv(type) + "," + (this.withCusip ? cusip : "") + "\n");
            ++this.entryCount;
            ++this.recordCount;
        }
    }

	@Override
	public final void writeTaxLine(String name, String lineNumber, boolean isTaxLine, String other, String description) {
        if (this.transactionOpen && !this.disabled) {
            this.write(CsvExporter.escapeCsv(name) + "," + CsvExporter.escapeCsv(lineNumber) + "," + (isTaxLine ? "Tax" : "") + "," + CsvExporter.escapeCsv(other) + "," + CsvExporter.escapeCsv(description) + "\n");
            ++this.entryCount;
            ++this.recordCount;
        }
	}

	@Override
	public final void writeNameLine(String name, String description) {
        if (this.transactionOpen && !this.disabled) {
            this.write(CsvExporter.escapeCsv(name) + "," + CsvExporter.escapeCsv(description) + "\n");
            ++this.entryCount;
            ++this.recordCount;
        }
	}

	@Override
	public final void writeDated(DateValue date, String description, String note) {
        if (this.transactionOpen && !this.disabled) {
            // The order is description, note, date, matching the Prices header Symbol,Price,Date.
            this.write(CsvExporter.escapeCsv(description) + "," + CsvExporter.escapeCsv(note) + "," + date.toFormattedString(this.shortDates) + "\n");
            ++this.entryCount;
            ++this.recordCount;
        }
	}

		@Override
	public final void writeInvestment(DateValue date, String description, TransactionType type, String security, String cusip, String ticker, String shareClass, String category, String transferAccount, String cleared, String memo, double price, double shares, double commission, double amount, String note) {
        // This method depends on an open account, not on an open section.
        if (this.accountOpen && !this.disabled) {
            if ((category == null || "".equals(category)) && transferAccount != null && !"".equals(transferAccount)) {
                // For example, an empty category with transferAccount "Savings" becomes
                // "[Savings]".
                category = "[" + transferAccount + "]";
            }
            // Shares, price and commission of 0.01 or less, negatives included, print as empty
            // fields. amount is tested by its absolute value, so -250 prints as "-250.00". These
            // formats use the default locale, so where the decimal separator is a comma, escapeCsv
            // quotes the field.
            this.write(date.toFormattedString(this.shortDates) + "," + type.code + "," + CsvExporter.escapeCsv(security) + "," + (cleared != null ? cleared : "") + "," + CsvExporter.escapeCsv(shares > 0.01 ? rateFormat.format(shares) : "") + "," + CsvExporter.escapeCsv(price > 0.01 ? priceFormat.format(price) : "") + "," + CsvExporter.escapeCsv(Math.abs(amount) > 0.01 ? amountFormat.format(amount) : "") + "," + CsvExporter.escapeCsv(commission > 0.01 ? amountFormat.format(commission) : "") + "," + CsvExporter.escapeCsv(category != null ? category : "") + "," + CsvExporter.escapeCsv(memo != null ? memo : "") + "\n");
            ++this.entryCount;
            ++this.recordCount;
            ++this.transactionCount;
        }
	}

	@Override
	public final void writeAmountLine(DateValue date, String reference, String description, String payee, String category, String tag, String cleared, String suffix, String memo, double amount, boolean isReversal) {
        if (this.accountOpen && !this.disabled) {
            // No newline is written here. suffix, when non-null, is appended as it is after the
            // memo.
            this.write(date.toFormattedString(this.shortDates) + "," + CsvExporter.escapeCsv(payee != null ? payee : "") + (this.splitMode ? "," + (cleared != null ? cleared : "") : "") + "," + amountFormat.format(amount) + (this.splitMode ? "," + CsvExporter.escapeCsv(category != null ? category : "") + "," + CsvExporter.escapeCsv(tag != null ? tag : "") : "") + "," + CsvExporter.escapeCsv(memo != null ? memo : "") + (suffix != null ? suffix : ""));
            ++this.entryCount;
            ++this.recordCount;
            ++this.transactionCount;
        }
	}

	@Override
    public final int writeMemorizedAmount(double amount, String description, String note) {
        // && binds tighter than ||, so the row is written when an account is open, or when a
        // Memorized section is open, and in either case only if not disabled. The fragment has no
        // newline, and the method returns 1 if it wrote and 0 if not.
        if ((this.accountOpen || this.transactionOpen && "Memorized".equals(this.transactionType)) && !this.disabled) {
            this.write("," + CsvExporter.escapeCsv(description != null ? description : "") + "," + CsvExporter.escapeCsv(note != null ? note : "") + "," + amountFormat.format(amount));
            return 1;
        }
        return 0;
    }

    @Override
	public final void writeSplits(String startDate, String lineNumber, String lineItem, String description, String category, String startDate2, String[] splits) {
        if (this.transactionOpen && !this.disabled) {
            // splits must have at least seven elements, and only indexes 0 to 6 are read. The text
            // starts with a comma, so it continues the current row instead of starting a new one.
            this.write("," + CsvExporter.escapeCsv(startDate) + "," + CsvExporter.escapeCsv(lineNumber != null ? lineNumber : "") + ",," + CsvExporter.escapeCsv(category) + "," + CsvExporter.escapeCsv(lineItem != null ? lineItem : "") + "," + CsvExporter.escapeCsv(description != null ? description : "") + "," + CsvExporter.escapeCsv(startDate2 != null ? startDate2 : "") + "," + CsvExporter.escapeCsv(splits[0] != null ? splits[0] : "") + "," + CsvExporter.escapeCsv(splits[1] != null ? splits[1] : "") + "," + CsvExporter.escapeCsv(splits[2] != null ? splits[2] : "") + "," + CsvExporter.escapeCsv(splits[3] != null ? splits[3] : "") + "," + CsvExporter.escapeCsv(splits[4] != null ? splits[4] : "") + "," + CsvExporter.escapeCsv(splits[5] != null ? splits[5] : "") + "," + CsvExporter.escapeCsv(splits[6] != null ? splits[6] : ""));
            ++this.entryCount;
            ++this.recordCount;
            ++this.transactionCount;
        }
	}

	@Override
	public final void writeBlankLine() {
        // No open section is needed, but write still drops the newline while disabled.
        this.write("\n");
	}

	@Override
	public final void writeHeader(String[] columns) {
        if (this.disabled) {
            return;
        }
        int col = 0;
        for (String item : columns) {
            // A null or empty item leaves an empty field, but its comma is still written.
            if (item != null && item.length() > 0) {
                this.write(CsvExporter.escapeCsv(item));
            }
            // col++ compares the old value, so a comma follows every item except the last. For
            // example, {"a", null, "c"} gives "a,,c".
            if (col++ >= columns.length - 1) continue;
            this.write(",");
        }
        ++this.entryCount;
        ++this.recordCount;
        ++this.transactionCount;
        this.write("\n");
	}

	public static String escapeCsv(String text) {
        // null becomes an empty field.
        if (text == null) {
            return "";
        }
        int pos = text.indexOf("\n");
        // One leading newline is dropped, then the text is cut at the next newline, so "\nA\nB"
        // gives "A".
        if (pos == 0) {
            text = text.substring(1);
            pos = text.indexOf("\n");
        }
        if (pos > 0) {
            text = text.substring(0, pos);
        }
        // Quoting is triggered by a comma or a leading quote. For example, Smith, J becomes
        // "Smith, J" with inner quotes doubled and tabs written as \t.
        if (text.contains(",") || text.startsWith("\"")) {
            text = text.replace("\"", "\"\"");
            text = text.replace("\t", "\\t");
            text = "\"" + text + "\"";
        }
        return text;
    }

    /**
     * Uses the platform default charset. Output is dropped when out is null or disabled is set.
     * I/O errors are printed, not thrown; finish reports the last one.
     */
    private void write(String value) {
        if (this.out != null && !this.disabled) {
            try {
                this.out.write(value.getBytes());
            }
            catch (IOException e) {
                // Only the most recent failure is kept, and a later successful write does not
                // clear it.
                this.writeError = e;
                System.out.println("FileNotFoundExeception: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

}
