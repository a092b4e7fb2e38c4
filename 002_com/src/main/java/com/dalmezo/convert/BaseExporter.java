package com.dalmezo.convert;

import com.dalmezo.convert.account.AccountNames;
import com.dalmezo.convert.currency.AccountSettings;
import com.dalmezo.convert.util.Statement;
import com.dalmezo.util.AppConstants;
import com.dalmezo.util.DateValue;
import com.dalmezo.util.StatusListener;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds per-account and per-section state for a writer. Subclasses check the disabled flag and
 * write nothing while it is set.
 */
public abstract class BaseExporter {
	protected BufferedOutputStream out;
	// the last write error of a subclass, which finish reports
	protected IOException writeError;
	protected String accountLabel;
    public String currencyCode;
    protected String defaultName;
    protected String savedName;
    protected AccountSettings numberFormatter;
    protected String transactionType = null;
    protected boolean accountOpen = false;
    protected boolean transactionOpen = false;
    protected boolean disabled = false;
	protected String accountType;
	protected boolean multiAccount;
    protected boolean withCusip;
    protected boolean skipSecondary;
    protected boolean accountLimitReached = false;
    protected String message = "";
    protected String status = "";
    protected int entryCount;
    protected int recordCount;
    protected int transactionCount;
    protected int splitCount;
    protected int itemCount;
    protected int rowCount;
    static DecimalFormat fourDigitFormat;
    static DecimalFormat sevenDigitFormat;
    static DecimalFormat amountUsFormat;
    static DecimalFormat amountFormat;
    static DecimalFormat rateUsFormat;
    static DecimalFormat rateFormat;
    static DecimalFormat priceFormat;
    public static DecimalFormat groupedAmountUsFormat;
    static String dateFormatPattern;
    protected StatusListener moneyLog;
    protected boolean headerEnabled = true;
    protected boolean noteMode = false;
    protected boolean dateEnabled = true;
    protected boolean splitEnabled = false;
    protected boolean sortEnabled = true;
	protected boolean shortDates = true;
    protected String sourceName;
    /** BROKERID of an investment account: the writer sets it from the account's institution id. */
    protected String brokerId;
    private Pattern wordPattern = Pattern.compile("\\b" +  AppConstants.capitalize(AppConstants.markerWord) + "\\b");

	/**
	 * Creates an exporter.
	 */
	public BaseExporter(String pathname, String currencyCode, boolean multi, boolean secured, boolean pennies) {
        this.multiAccount = multi;
        this.withCusip = secured;
        this.skipSecondary = pennies;
        // Neither currencyCode nor pathname may be null. The code is upper-cased before the
        // formatter is built from it.
        this.currencyCode = currencyCode.toUpperCase();
        this.numberFormatter = new AccountSettings(this.currencyCode);
        this.transactionCount = 0;
        this.recordCount = 0;
        this.entryCount = 0;
        this.sourceName = pathname;
        // output is disabled when the path contains the marker word
        Matcher m = this.wordPattern.matcher(pathname);
        if (m.find()) {
            this.disabled = true;
        }
	}

	/**
	 * Starts the account and initializes variables.
	 */
	public boolean startAccount(String type, String accountName, String option1, String option2, String option3, String currencyCode, StatusListener log) {
        this.message = "";
        // An empty name is treated as missing. It falls back to defaultName, then to a fixed
        // label.
        if (accountName != null && accountName.length() <= 0) {
            accountName = null;
        }
        if (accountName == null || accountName.length() <= 0) {
            accountName = this.defaultName;
        }
        if (accountName == null || accountName.length() <= 0) {
            accountName = "Unamed Account";
        }
        this.accountLabel = accountName;
        this.accountType = AccountNames.toDisplayName(type);
        this.moneyLog = log;
		if (log != null) {
            log.onAlert("Starting account " + accountName + " (" + type + ").\n");
		}
		// Only a three-character code replaces the currency. Any other value keeps the current
		// one.
		if (currencyCode != null && currencyCode.length() == 3) {
            this.numberFormatter.setCurrency(currencyCode);
		}
		// When skipSecondary is set, option1 is ignored.
		if (!this.skipSecondary && option1 != null && option1.length() > 0) {
            this.numberFormatter.setMode(option1);
		}
		if (option2 != null && option2.length() > 0) {
            this.numberFormatter.setStyle(option2);
		}
		if (option3 != null && option3.length() > 0) {
            this.numberFormatter.setLockedMode(option3);
		}
        // Once a single-account exporter has ended one account, every later start returns false
        // and sets the message. The label and type are still updated.
        if (this.accountLimitReached) {
            this.message = "Only one account can be processed.\nNo more transactions will be written.";
            this.accountOpen = false;
        } else {
            this.accountOpen = true;
        }
        return this.accountOpen;
	}

	/**
	 * Closes an account and resets variables for the next account.
	 */
	public void endAccount() {
		this.accountLabel = null;
        this.accountType = null;
        this.savedName = null;
        this.accountOpen = false;
        // The limit flag is set only here and is never cleared, so it lasts for the life of the
        // exporter.
        if (!this.multiAccount) {
            this.accountLimitReached = true;
        }
	}

	/**
	 * Starts the type of transactions specified by the action type.  Subclasses
	 * write a header line and list of field names at the top of the group
	 * of transactions.
	 *
	 * The CSV exporter supports these types: Account, CCard, Bank, Cash, Oth A, Oth L, Invst, Security,
	 * Prices, Cat, Tag, and Memorized.
	 */
	public boolean startTransactions(String type, StatusListener log) {
        this.status = "";
        this.moneyLog = log;
        this.transactionType = AccountNames.toDisplayName(type);
        // Per-section counters start again at zero. entryCount and transactionCount are not reset,
        // so they run across the whole file.
        this.splitCount = 0;
        this.itemCount = 0;
        this.rowCount = 0;
		this.recordCount = 0;
        this.transactionOpen = true;
		return true;
	}

	/**
	 * Finishes the current type of transactions.
	 */
	public void finishTransactions() {
        this.transactionType = null;
        this.transactionOpen = false;
        // disable() and the out-of-order flag last only until the current section ends; the
        // marker-word check holds for the whole output.
        this.disabled = this.wordPattern.matcher(this.sourceName).find();
	}

    /**
     * Equal values leave output on. Only cat2 greater than cat1 disables.
     */
    protected final void flagIfOutOfOrder(int cat1, int cat2) {
        if (cat2 > cat1) {
            this.disabled = true;        }
    }

    public final void disable() {
        this.disabled = true;
    }

	/**
	 * Logs the final statistics and closes the file.
	 */
	public String finish(StatusListener log) {
        if (log != null) {
            if (this.transactionCount == 0) {
                log.onError("No transactions written.  Output file will not be valid.");
            } else {
                log.onAlert("  " + this.entryCount + " entries, with ");
                log.onFailure(String.valueOf(this.transactionCount) + " transactions were processed.\n");
            }
            log.onReset();
        }
		String result = null;
		if (this.out != null) {
			try {
				try {
					if (this.writeError != null) {
						throw this.writeError;
					}
					this.out.flush();
				} finally {
					this.out.close();
				}
			}
			catch (Exception e) {
				// report the error to the caller
				result = "Error writing output file: " + e.getMessage();
				if (log != null) {
					log.onError(result);
				}
			}
			this.out = null;
		}
		return result;
	}

    protected static Statement passThrough(BaseParser parser, Statement item) {
        return item;
    }

	/**
	 * Writes an account line.
	 */
	public void writeTransaction(String dateString, String description, String category, String amountString, String text) {
	}

	/**
	 * Writes a general investment transaction.
	 */
	public void writeInvestment(DateValue date, String description, TransactionType type, String security, String cusip, String ticker, String shareClass, String category, String transferAccount, String cleared, String memo, double price, double shares, double commission, double amount, String note) {
	}

    public void writeSplits(String date, String lineNumber, String lineItem, String description, String category, String startDate, String[] splits) {
    }

    public void writeAmountLine(DateValue date, String reference, String description, String payee, String category, String tag, String cleared, String suffix, String memo, double amount, boolean isReversal) {
    }

	/**
	 * Writes a category line.
	 */
	public void writeTaxLine(String name, String lineNumber, boolean isTaxLine, String other, String description) {
	}

	/**
	 * Writes a name and description line.
	 */
	public void writeNameLine(String name, String description) {
	}

	/**
	 * Writes a security line.
	 */
	public void writeMemo(String name, String symbol, String cusip, String type) {
	}

	/**
	 * Writes a memorized amount (a transaction to repeat).
	 */
    public int writeMemorizedAmount(double amount, String category, String description) {
        // The default writes nothing but still reports 1.
        return 1;
    }

	/**
	 * Writes a dated price line.
	 */
	public void writeDated(DateValue date, String description, String note) {
	}

	/**
	 * Writes a blank line between records.
	 */
	public void writeBlankLine() {
	}

	/**
	 * Writes one line of values.
	 */
	public void writeHeader(String[] columns) {
	}

	public final String getAccountLabel() {
		return this.accountLabel;
	}

    /**
     * Falls back to "$" when there is no formatter.
     */
    public final String getCurrencySymbol() {
        if (this.numberFormatter != null) {
            return this.numberFormatter.getCurrencySymbol();
        }
        return "$";
    }

	static {
        // The *Us formats use US symbols, so the decimal separator is always a point. The others
        // follow the default locale. amountUsFormat gives 1234.5 as "1234.50",
        // groupedAmountUsFormat gives "1,234.50", and fourDigitFormat gives 7 as "0007".
        new DecimalFormat("##00");
        fourDigitFormat = new DecimalFormat("0000");
        sevenDigitFormat = new DecimalFormat("0000000");
		amountUsFormat = new DecimalFormat("############0.00", new DecimalFormatSymbols(Locale.US));
        amountFormat = new DecimalFormat("############0.00");
		rateUsFormat = new DecimalFormat("############0.0###", new DecimalFormatSymbols(Locale.US));
        rateFormat = new DecimalFormat("############0.0###");
		new DecimalFormat("############0.0#####", new DecimalFormatSymbols(Locale.US));
        priceFormat = new DecimalFormat("############0.0#####");
		groupedAmountUsFormat = new DecimalFormat("#######,###,##0.00", new DecimalFormatSymbols(Locale.US));
		new DecimalFormat("#######,###,##0.0###", new DecimalFormatSymbols(Locale.US));
		new DecimalFormat("#######,###,##0.0#####", new DecimalFormatSymbols(Locale.US));
        dateFormatPattern = "MMM dd, yyyy";
    }
}
