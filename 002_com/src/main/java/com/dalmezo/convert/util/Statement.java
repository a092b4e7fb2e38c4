/*
 * Holds the counts, totals, balances, dates, column indexes and lists gathered while reading a
 * statement of transactions, and prints a summary of them. The full constructor copies the counts
 * and balances and derives BigDecimal copies; a NaN third balance marks that there is no running
 * balance. The shorter constructors fill in defaults through it. tally accumulates credit and
 * debit totals and the date range one transaction at a time, and summary copies those figures into
 * a new Statement with a final count and message.
 */
package com.dalmezo.convert.util;

import com.dalmezo.convert.BaseExporter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public final class Statement
  implements Serializable
{
  /**
   * Public and non-final, so any code can change this header, and the change applies to all
   * instances at once.
   */
  public static String defaultHeader = "Date,Payee,Amount,Memo,Number,Type";
  public int transactionCount;
  public boolean hasHeader;
  public boolean debitsOnly;
  public boolean hasMemo;
  public boolean hasFooter;
  private boolean hasRunningBalance = false;
  public double creditTotal;
  public double debitTotal;
  public int creditCount;
  public int debitCount;
  public double startBalance;
  public double endBalance;
  private double runningBalance;
  private BigDecimal startBalanceExact;
  private BigDecimal endBalanceExact;
  private BigDecimal runningBalanceExact;
  private BigDecimal creditTotalExact;
  private BigDecimal debitTotalExact;
  public String accountId;
  private String institution;
  public String fileName;
  public List transactions;
  public int version;
  public String bankName;
  public String resultMessage;
  public List warnings;
  public ArrayList categories;
  private LocalDate openDate;
  public LocalDate startDate;
  public LocalDate endDate;
  public LocalDate closeDate;
  public ArrayList rawRows;
  private String bankId;
  public int dateIndex;
  public int payeeIndex;
  public int amountIndex;
  public int memoIndex;
  public boolean hasSecurity;
  public boolean isTransfer;
  public byte[] fileBytes;
  public int pageCount;
  public int validRows;
  public String payee;
  public String memo;
  public String number;
  public String type;
  public String category;
  public String action;
  /**
   * Transient fields are skipped by serialization and come back null after deserialization.
   */
  public transient List pendingTransactions;
  public transient List mappedRows;
  public transient com.dalmezo.convert.dates.ConvertOptions converter;
  public int skippedRows;
  public int lastRow = -1;
  
  public Statement(int transactionCount, boolean hasHeader, boolean hasMemo, boolean hasFooter, boolean debitsOnly, double creditTotal, double debitTotal, int creditCount, int debitCount, double[] balances, LocalDate openDate, LocalDate startDate, LocalDate endDate, LocalDate closeDate, String bankId, String resultMessage)
  {
	super();
    this.transactionCount = transactionCount;
    this.hasHeader = hasHeader;
    this.hasMemo = hasMemo;
    this.hasFooter = hasFooter;
    this.debitsOnly = debitsOnly;
    this.creditTotal = creditTotal;
    this.debitTotal = debitTotal;
    this.creditCount = creditCount;
    this.debitCount = debitCount;
    // balances must hold at least three entries, in this order: start balance, end balance and
    // running balance.
    this.startBalance = balances[0];
    this.endBalance = balances[1];
    this.runningBalance = balances[2];
    // BigDecimal.valueOf uses the double's shortest decimal string, so 0.1 becomes exactly 0.1
    // rather than its long binary expansion.
    this.startBalanceExact = BigDecimal.valueOf( this.startBalance);
    this.endBalanceExact = BigDecimal.valueOf(this.endBalance);
    // A NaN third balance means there is no running balance, and the exact running balance then
    // falls back to the end balance.
    if (Double.isNaN(this.runningBalance))
    {
      this.runningBalanceExact = BigDecimal.valueOf(this.endBalance);
      this.hasRunningBalance = false;
    }
    else
    {
      this.runningBalanceExact = BigDecimal.valueOf( this.runningBalance);
      this.hasRunningBalance = true;
    }
    this.creditTotalExact = BigDecimal.valueOf(creditTotal);
    this.debitTotalExact = BigDecimal.valueOf(debitTotal);
    this.openDate = openDate;
    this.startDate = startDate;
    this.endDate = endDate;
    this.closeDate = closeDate;
    this.transactions = new ArrayList();
    this.warnings = new ArrayList();
    this.categories = new ArrayList();
    this.rawRows = new ArrayList();
    this.bankId = bankId;
    // The result message is kept only when it is non-null and at least one transaction was
    // counted; otherwise it is empty.
    this.resultMessage = ( ( resultMessage != null ) && ( transactionCount > 0 ) ? resultMessage : "" );
    this.fileName = "";
    this.institution = "";
  }
  
  public Statement(int transactionCount) {
    // Passes 0, not the argument, so the result message always ends up empty. 0.0/0.0 is NaN,
    // which marks no running balance.
    this( 0, false, false, false, false, 0.0D, 0.0D, 0, 0, new double[] { 0.0D, 0.0D, (0.0D / 0.0D) }, null, null, null, null, null, "");
  }
  
  public Statement(int transactionCount, String bankId, String resultMessage) {
    this( transactionCount, false, false, false, false, 0.0D, 0.0D, 0, 0, new double[] { 0.0D, 0.0D, (0.0D / 0.0D) }, null, null, null, null, bankId, resultMessage);
  }
  
  public Statement(int transactionCount, String resultMessage)
  {
    this( transactionCount, false, false, false, false, 0.0D, 0.0D, 0, 0, new double[] { 0.0D, 0.0D, (0.0D / 0.0D) }, null, null, null, null, null, resultMessage);
  }
  
  public Statement()
  {
	super();
    // Unlike the other constructors, this one sets no defaults: the lists and strings stay null
    // and transactionCount is -1.
    this.transactionCount = -1;
  }
  

  
  /**
   * Counts one written transaction into the credit or debit totals and widens the date range.
   */
  public final void tally(LocalDate date, double amount)
  {
    // Zero counts as a credit. Debits keep their sign, so debitTotal grows more negative; for
    // example, amounts -5 and -7 give debitTotal -12 and debitCount 2.
    if (amount < 0) {
      this.debitCount++;
      this.debitTotal += amount;
    } else {
      this.creditCount++;
      this.creditTotal += amount;
    }
    // A null start or end date is replaced by the first date tallied, and later dates only widen
    // the range.
    if (this.startDate == null || date.isBefore(this.startDate)) this.startDate = date;
    if (this.endDate == null || date.isAfter(this.endDate)) this.endDate = date;
  }

  /**
   * The summary of a reader's run: these totals and dates with the count and message given.
   */
  public final Statement summary(int count, String message)
  {
    // The copy has zero start and end balances and no running balance. Its exact totals are
    // rebuilt from the double totals, and the main constructor's rule decides whether the message
    // is kept.
    return new Statement(count, false, false, false, false, this.creditTotal, this.debitTotal, this.creditCount, this.debitCount, new double[] { 0.0D, 0.0D, (0.0D / 0.0D) }, null, this.startDate, this.endDate, null, null, message);
  }

  public final String toString()
  {
    // Reports counts, totals and the start and end balances, but not the running balance or any
    // dates.
    return "Got " + this.transactionCount + " transactions, " + this.creditCount + " credits" + " ( " + BaseExporter.groupedAmountUsFormat.format( this.creditTotal) + ")" + ", " + this.debitCount + " debits" + " ( " + BaseExporter.groupedAmountUsFormat.format(this.debitTotal) + "), " + "startbalance of " + BaseExporter.groupedAmountUsFormat.format(this.startBalance) + ", " + "endbalance of " + BaseExporter.groupedAmountUsFormat.format(this.endBalance);
  }
  
  public final boolean isUsable()
  {
    // A statement without a footer is always usable; one with a footer needs at least one valid or
    // skipped row.
    return (!this.hasFooter) || (this.validRows > 0) || (this.skippedRows > 0);
  }
}
