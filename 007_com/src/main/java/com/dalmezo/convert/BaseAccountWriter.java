/*
 * Base for writers that receive converted accounts and transactions and own the output stream. A
 * run goes startAccount, the write calls, endAccount, possibly inside startSection and endSection,
 * then finish, which logs the totals and flushes and closes the stream. Account fields and the
 * accepting flag live between startAccount and endAccount. Entry and transaction counts span the
 * whole run, while line, batch and record counts restart with each section. Because
 * multipleAccounts is private and only ever false, the first endAccount makes every later
 * startAccount refuse.
 */
package com.dalmezo.convert;

import com.dalmezo.convert.util.AccountInfo;
import com.dalmezo.convert.util.TextUtil;
import com.dalmezo.util.Keywords;
import com.dalmezo.util.OfxDateTime;
import com.dalmezo.util.StatusLog;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Pattern;

public abstract class BaseAccountWriter
{
  public String typeName;
  protected BufferedOutputStream output;
  protected String accountName;
  private String pendingLine;
  protected String defaultName;
  protected AccountInfo accountInfo;
  protected String fileHeader = null;
  /**
   * Set from startAccount's result and cleared by endAccount.
   */
  protected boolean accepting = false;
  /**
   * Set by the constructor when the source name holds a keyword, or by markValid; nothing here
   * clears it.
   */
  protected boolean valid = false;
  protected boolean ignoreType;
  /**
   * Never set true, so endAccount always latches onlyOneAccount.
   */
  private boolean multipleAccounts;
  /**
   * Latched by the first endAccount; once true, startAccount returns false and leaves a message.
   */
  private boolean onlyOneAccount = false;
  protected String message = "";
  protected String statusText = "";
  /**
   * entryCount and transactionCount are not reset by startSection; finish reports them as the
   * totals of the run.
   */
  protected int entryCount;
  protected int recordCount;
  protected int transactionCount;
  protected int lineCount;
  protected int batchCount;
  static DecimalFormat fourDigitFormat;
  static DecimalFormat amountFormat;
  static DecimalFormat priceFormat;
  public static DecimalFormat groupedAmountFormat;
  protected StatusLog log;
  protected boolean active = true;
  protected boolean verbose = false;
  protected boolean writeMemos = true;
  protected String sourceName;
  /**
   * Matches any of Keywords.special only as a whole word, since the \b on each side rules out a
   * match inside a longer word.
   */
  private Pattern keywordPattern = Pattern.compile("\\b" + Keywords.toRegex(Keywords.special) + "\\b");

  /**
   * The kept formats use US symbols, so the decimal point is '.' and grouping is ',' whatever the
   * default locale: amountFormat turns 1234.5 into "1234.50", priceFormat turns 12.5 into "12.5"
   * and 12.34567 into "12.3457", and groupedAmountFormat turns 1234567.891 into "1,234,567.89".
   */
  static
  {
    new DecimalFormat("##00");
    // Pads to four digits, so 7 becomes "0007".
    fourDigitFormat = new DecimalFormat("0000");
    amountFormat = new DecimalFormat("############0.00", new DecimalFormatSymbols(Locale.US));
    new DecimalFormat("############0.00");
    priceFormat = new DecimalFormat("############0.0###", new DecimalFormatSymbols(Locale.US));
    new DecimalFormat("############0.0###");
    new DecimalFormat("############0.0#####", new DecimalFormatSymbols(Locale.US));
    new DecimalFormat("############0.0#####");
    groupedAmountFormat = new DecimalFormat("#######,###,##0.00", new DecimalFormatSymbols(Locale.US));
    new DecimalFormat("#######,###,##0.0###", new DecimalFormatSymbols(Locale.US));
    new DecimalFormat("#######,###,##0.0#####", new DecimalFormatSymbols(Locale.US));
  }

  /**
   * typeName is upper-cased before AccountInfo receives it, and sourceName is matched at once, so
   * neither may be null.
   */
  public BaseAccountWriter(String sourceName, String typeName, boolean flag, boolean otherFlag, boolean ignoreType)
  {
    this.multipleAccounts = false;
    this.ignoreType = ignoreType;
    this.typeName = typeName.toUpperCase();
    this.accountInfo = new AccountInfo(this.typeName);
    this.transactionCount = 0;
    this.recordCount = 0;
    this.entryCount = 0;
    this.sourceName = sourceName;
    if (this.keywordPattern.matcher(sourceName).find()) {
      this.valid = true;
    }
  }

  /**
   * Returns whether writes for this account should go ahead. log must not be null, since it is
   * printed to at once. An empty name falls back to defaultName and then to a fixed placeholder.
   */
  public boolean startAccount(String accountId, String name, String type, String institution, String organization, String currency, StatusLog log)
  {
    this.message = "";
    if (name == null || name.length() <= 0) {
      name = null;
    }
    if (name == null || name.length() <= 0) {
      name = this.defaultName;
    }
    if (name == null || name.length() <= 0) {
      name = "Unamed Account";
    }
    this.accountName = name;
    TextUtil.clean(accountId);
    this.log = log;
    log.print("Starting account " + name + " (" + accountId + ").\n");
    // Only a three-letter code such as "EUR" replaces the currency; any other value keeps what
    // AccountInfo already holds.
    if (currency != null && currency.length() == 3) {
      this.accountInfo.setCurrency(currency);
    }
    // With ignoreType set, the account keeps the type that AccountInfo got in the constructor.
    if (!this.ignoreType && type != null && type.length() > 0) {
      this.accountInfo.setType(type);
    }
    if (institution != null && institution.length() > 0) {
      this.accountInfo.setInstitution(institution);
    }
    if (organization != null && organization.length() > 0) {
      this.accountInfo.setOrganization(organization);
    }
    // Set by an earlier endAccount; the caller can show message to explain the refusal.
    if (this.onlyOneAccount) {
      this.message = "Only one account can be processed.\nNo more transactions will be written.";
      this.accepting = false;
    } else {
      this.accepting = true;
    }
    return this.accepting;
  }

  public final void endAccount()
  {
    this.accountName = null;
    this.pendingLine = null;
    this.accepting = false;
    if (!this.multipleAccounts) {
      this.onlyOneAccount = true;
    }
  }

  public boolean startSection(String id, StatusLog log)
  {
    this.statusText = "";
    this.log = log;
    this.fileHeader = TextUtil.clean(id);
    this.lineCount = 0;
    this.batchCount = 0;
    this.recordCount = 0;
    return true;
  }

  public void endSection()
  {
    this.fileHeader = null;
  }

  public final void markValid()
  {
    this.valid = true;
  }

  /**
   * A null status skips the summary. The output is closed at most once, also when flush fails.
   * This base version returns a message when flushing or closing the output fails, otherwise null.
   */
  public String finish(StatusLog status)
  {
    if (status != null) {
      // With zero transactions only the warning is logged, without counts.
      if (this.transactionCount == 0) {
        status.warn("No transactions written.  Output file will not be valid.");
      } else {
        status.print("  " + this.entryCount + " entries, with ");
        status.printStrong(this.transactionCount + " transactions were processed.\n");
      }
      status.flush();
    }
    String error = null;
    if (this.output != null) {
      try {
        // The inner finally closes the stream even when flush throws. An IOException from either
        // call lands in the single catch, and one thrown by close replaces the one from flush.
        try {
          this.output.flush();
        } finally {
          this.output.close();
        }
      } catch (IOException e) {
        error = "Error writing output file: " + e.getMessage();
      }
      this.output = null;
    }
    return error;
  }

  public final String getAccountName()
  {
    return this.accountName;
  }

  /**
   * Falls back to "$" only when a subclass has cleared accountInfo, since the constructor always
   * sets it.
   */
  public final String getCurrencySymbol()
  {
    if (this.accountInfo != null) {
      return this.accountInfo.getCurrencySymbol();
    }
    return "$";
  }

  public static void prepare() {}

  public void writeInvestment(OfxDateTime date, String payee, TransactionType type, String security, String symbol, String memo, String category, String transferAccount, String status, double amount, double shares, double price, double commission, String checkNumber) {}

  public static void cleanup() {}

  public void writeTransaction(OfxDateTime date, String payee, String memo, String category, String checkNumber, String status, String id, double amount, boolean cleared) {}

  /**
   * This base version writes nothing and always reports 1.
   */
  public int writeBalance(double amount, String date, String label)
  {
    return 1;
  }

  public static void openSection() {}

  public static void closeSection() {}

  public static void openGroup() {}

  public void writeSecurity(String name, String symbol, String type, String goal) {}

  public static void closeGroup() {}
}
