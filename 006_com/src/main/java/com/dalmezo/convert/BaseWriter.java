/*
 * Shared state and defaults for output writers. A run calls startAccount, then startType for each
 * section, then the write methods and endSection, and finally close. The write hooks here do
 * nothing, so subclasses decide what is written, gated by accepting, inHeader and skipping. Unless
 * finished is set, reset makes every later startAccount refuse. Static number formats fix how
 * amounts, rates and quantities print, and close reports the counters and any stored write error.
 */
package com.dalmezo.convert;

import com.dalmezo.convert.account.AccountNames;
import com.dalmezo.convert.currency.AccountSettings;
import com.dalmezo.util.ConversionLog;
import com.dalmezo.util.DateFormatter;
import com.dalmezo.util.Labels;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Pattern;

public abstract class BaseWriter {
	public String accountType;
	protected BufferedOutputStream output;
	// the last write error of a subclass, which close reports
	protected IOException writeError;
	protected String accountName;
	private String savedName;
	protected String defaultAccount;
	protected AccountSettings formatter;
	private String normalizedName;
	/**
	 * Display name of the section that startType opened; null outside a section.
	 */
	protected String headerType = null;
	/**
	 * True after startAccount accepts an account; transaction writes in subclasses check it.
	 */
	protected boolean accepting = false;
	/**
	 * Set by startType and cleared by endSection; list-style writes check it.
	 */
	protected boolean inHeader = false;
	/**
	 * Suppresses output. It is set by the constructor's marker check or by suspend and cleared by
	 * every endSection, so the marker's effect ends with the first section.
	 */
	protected boolean skipping = false;
	protected boolean cusipEnabled;
	protected boolean skipSymbols;
	private boolean finished;
	private boolean oneAccountOnly = false;
	protected String message = "";
	protected String notice = "";
	/**
	 * entryCount and transactionCount run across the whole output and feed close's summary;
	 * startType resets itemCount but not these two.
	 */
	protected int entryCount;
	protected int itemCount;
	protected int transactionCount;
	private int recordCount;
	protected int columnCount;
	protected int rowCount;
	static DecimalFormat fourDigitFormat;
	static DecimalFormat sevenDigitFormat;
	static DecimalFormat usAmountFormat;
	static DecimalFormat amountFormat;
	static DecimalFormat usRateFormat;
	static DecimalFormat rateFormat;
	static DecimalFormat quantityFormat;
	public static DecimalFormat groupedAmountFormat;
	protected ConversionLog log;
	protected boolean writeHeader = true;
	protected boolean alwaysTaxSuffix = false;
	protected boolean allowBlankAccount = true;
	private boolean dirty = false;
	protected boolean useTransactionNumber = true;
	protected boolean fourDigitYear = true;
	protected String displayName;
	// Nothing is written when the display name contains this marker word.
	private Pattern wordPattern = Pattern.compile("\\b" + Labels.get(Labels.SKIP_MARKER) + "\\b");

	static {
		new DecimalFormat("##00");
		BaseWriter.fourDigitFormat = new DecimalFormat("0000");
		BaseWriter.sevenDigitFormat = new DecimalFormat("0000000");
		// The US formats always print a dot as decimal separator, while the plain ones use the
		// default locale, so 1234.5 prints as 1234.50 or 1234,50 depending on that locale.
		BaseWriter.usAmountFormat = new DecimalFormat("############0.00", new DecimalFormatSymbols(Locale.US));
		BaseWriter.amountFormat = new DecimalFormat("############0.00");
		BaseWriter.usRateFormat = new DecimalFormat("############0.0###", new DecimalFormatSymbols(Locale.US));
		// At least one and at most four decimals: 2 prints 2.0 and 1.23456 prints 1.2346.
		BaseWriter.rateFormat = new DecimalFormat("############0.0###");
		new DecimalFormat("############0.0#####", new DecimalFormatSymbols(Locale.US));
		BaseWriter.quantityFormat = new DecimalFormat("############0.0#####");
		// Groups thousands with commas: 1234567.8 prints 1,234,567.80.
		BaseWriter.groupedAmountFormat = new DecimalFormat("#######,###,##0.00", new DecimalFormatSymbols(Locale.US));
		new DecimalFormat("#######,###,##0.0###", new DecimalFormatSymbols(Locale.US));
		new DecimalFormat("#######,###,##0.0#####", new DecimalFormatSymbols(Locale.US));
	}

	public BaseWriter(String name, String type, boolean unusedFlag, boolean cusipEnabled, boolean skipSymbols) {
		this.finished = false;
		this.cusipEnabled = cusipEnabled;
		this.skipSymbols = skipSymbols;
		this.accountType = type.toUpperCase();
		this.formatter = new AccountSettings(this.accountType);
		this.transactionCount = 0;
		this.itemCount = 0;
		this.entryCount = 0;
		this.displayName = name;
		// find searches the whole name, so the marker only has to appear as a whole word somewhere
		// in it.
		if(this.wordPattern.matcher(this.displayName).find()) {
			this.skipping = true;
		}
	}

	/**
	 * Chooses the account name in order: the given name, then defaultAccount, then a fixed
	 * placeholder, with an empty string counted as missing. Settings reach the formatter only when
	 * present: the currency code only at exactly three characters, and the institution id only
	 * when skipSymbols is off. Returns whether transactions will be accepted.
	 */
	public boolean startAccount(String accountType, String accountName, String institutionId, String bankId, String accountId, String currencyCode, ConversionLog log) {
		this.message = "";
		if(accountName != null && accountName.length() <= 0) {
			accountName = null;
		}
		if(accountName == null || accountName.length() <= 0) {
			accountName = this.defaultAccount;
		}
		if(accountName == null || accountName.length() <= 0) {
			accountName = "Unamed Account";
		}
		this.accountName = accountName;
		this.normalizedName = AccountNames.toDisplayName(accountType);
		this.log = log;
		if(log != null) {
			log.print("Starting account " + accountName + " (" + accountType + ").\n");
		}
		if(currencyCode != null && currencyCode.length() == 3) {
			this.formatter.setCurrencyCode(currencyCode);
		}
		if(!this.skipSymbols && institutionId != null && institutionId.length() > 0) {
			this.formatter.setInstitutionId(institutionId);
		}
		if(bankId != null && bankId.length() > 0) {
			this.formatter.setBankId(bankId);
		}
		if(accountId != null && accountId.length() > 0) {
			this.formatter.setAccountId(accountId);
		}
		// reset sets this, so once it has run every later account is refused and the reason is
		// left in message.
		if(this.oneAccountOnly) {
			this.message = "Only one account can be processed.\nNo more transactions will be written.";
			this.accepting = false;
		}
		else {
			this.accepting = true;
		}
		return this.accepting;
	}

	public final void reset() {
		this.accountName = null;
		this.normalizedName = null;
		this.savedName = null;
		this.accepting = false;
		if(!this.finished) {
			this.oneAccountOnly = true;
		}
	}

	/**
	 * Resets the per-section counters and opens the header phase. It always returns true here,
	 * while QifWriter returns false for types it does not know.
	 */
	public boolean startType(String type, ConversionLog log) {
		this.notice = "";
		this.log = log;
		this.headerType = AccountNames.toDisplayName(type);
		this.recordCount = 0;
		this.columnCount = 0;
		this.rowCount = 0;
		this.itemCount = 0;
		this.inHeader = true;
		return true;
	}

	public void endSection() {
		this.headerType = null;
		this.inHeader = false;
		this.skipping = false;
	}

	public final void suspend() {
		this.skipping = true;
	}

	/**
	 * Warns when no transaction was written. Output is nulled, so a second call does not touch it.
	 * Returns a message when flushing or closing the output fails, otherwise null.
	 */
	public String close(ConversionLog log) {
		if(log != null) {
			if(this.transactionCount == 0) {
				log.printWarning("No transactions written.  Output file will not be valid.");
			}
			else {
				log.print("  " + this.entryCount + " entries, with ");
				log.printEmphasized(this.transactionCount + " transactions were processed.\n");
			}
			log.finish();
		}
		String error = null;
		if(this.output != null) {
			try {
				try {
					// Rethrowing the stored write error skips the flush but still closes in
					// finally, so the earlier failure becomes the returned message.
					if(this.writeError != null) {
						throw this.writeError;
					}
					this.output.flush();
				}
				finally {
					this.output.close();
				}
			}
			catch(Exception e) {
				error = "Output file could not be written completely: " + e.getMessage();
			}
			this.output = null;
		}
		return error;
	}

	public final String getAccountName() {
		return this.accountName;
	}

	public final String getCurrencySymbol() {
		// Falls back to "$" when no formatter exists.
		return this.formatter != null ? this.formatter.getCurrencySymbol() : "$";
	}

	public void writeAccount(String name, String type, String description, String creditLine, String currency) {
	}

	public void writeInvestment(DateFormatter date, String account, ActionType action, String security, String symbol, String securityType, String payee, String category, String transferAccount, String cleared, String memo, double price, double units, double commission, double total, String currency) {
	}

	public void writeMemorized(String type, String payee, String category, String tag, String amount, String memo, String[] address) {
	}

	public void writeSplitItem(DateFormatter date, String account, String type, String payee, String category, String transferAccount, String cleared, String number, String memo, double amount, boolean hasSplits) {
	}

	// Returns the number of split lines written.
	public int writeSplit(double amount, String category, String memo) {
		return 1;
	}

	public void writePrice(DateFormatter date, String symbol, String price) {
	}

	public void writeCategory(String name, String type, boolean taxRelated, String taxLine, String description) {
	}

	public void writeTag(String name, String description) {
	}

	public void writeSecurity(String name, String symbol, String cusip, String type) {
	}

	public void endLine() {
	}
}
