/*
 * Holds per-statement totals: transaction count, credit and debit counts and totals, opening and
 * closing balances, a reconciled flag and a description, and formats them as one log line in
 * toString. Both public constructors delegate to one private constructor that fills every field,
 * using zero balances and an unknown net amount.
 */
package com.dalmezo.convert.currency;

import com.dalmezo.convert.BaseWriter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public final class StatementSummary implements Serializable {
	public int transactionCount;
	private boolean hasAmounts;
	private boolean hasSign;
	private boolean dateParsed;
	public boolean reconciled;
	private boolean netKnown = false;
	public double creditTotal;
	public double debitTotal;
	public int creditCount;
	public int debitCount;
	public double startBalance;
	public double endBalance;
	private double netAmount;
	private BigDecimal startBalanceDecimal;
	private BigDecimal endBalanceDecimal;
	private BigDecimal netAmountDecimal;
	private BigDecimal creditTotalDecimal;
	private BigDecimal debitTotalDecimal;
	private LocalDate startDate;
	private LocalDate endDate;
	private LocalDate firstDate;
	private LocalDate lastDate;
	private String account;
	private String memo;
	private String reference;
	public String description;
	private int rowIndex = -1;
	private List splits;
	private List entries;
	private ArrayList extras;
	private ArrayList splitList;

	/**
	 * Gives a summary with no transactions, so the description is forced to empty.
	 */
	public StatementSummary(int columnIndex) {
		this(0, false, false, false, false, 0.0D, 0.0D, 0, 0,
				new double[] { 0.0D, 0.0D, Double.NaN }, null, null, null, null,
				null, "");
	}

	public StatementSummary(int transactionCount, String description) {
		this(transactionCount, false, false, false, false, 0.0D, 0.0D, 0, 0,
				new double[] { 0.0D, 0.0D, Double.NaN }, null, null, null, null,
				null, description);
	}

	/**
	 * Only transactionCount, the three banks values and description are read from the arguments;
	 * every flag, count, date and account starts at false, zero, null or empty regardless of what
	 * is passed. banks holds start balance, end balance and net amount in that order.
	 */
	private StatementSummary(int transactionCount, boolean hasAmounts,
			boolean hasSign, boolean reconciled, boolean dateParsed,
			double startBalance, double endBalance, int creditCount,
			int debitCount, double[] banks, LocalDate startDate,
			LocalDate endDate, LocalDate firstDate, LocalDate elementDate,
			String account, String description) {
		this.transactionCount = transactionCount;
		this.hasAmounts = false;
		this.hasSign = false;
		this.dateParsed = false;
		this.reconciled = false;
		this.creditTotal = 0.0D;
		this.debitTotal = 0.0D;
		this.creditCount = 0;
		this.debitCount = 0;
		this.startBalance = banks[0];
		this.endBalance = banks[1];
		this.netAmount = banks[2];
		this.startBalanceDecimal = BigDecimal.valueOf(this.startBalance);
		this.endBalanceDecimal = BigDecimal.valueOf(this.endBalance);
		// BigDecimal.valueOf throws NumberFormatException for NaN, so a NaN net amount is not
		// converted; the end balance is stored in its place and netKnown records that no net was
		// given.
		if (Double.isNaN(this.netAmount)) {
			this.netAmountDecimal = BigDecimal.valueOf(this.endBalance);
			this.netKnown = false;
		} else {
			this.netAmountDecimal = BigDecimal.valueOf(this.netAmount);
			this.netKnown = true;
		}
		this.creditTotalDecimal = BigDecimal.valueOf(0.0D);
		this.debitTotalDecimal = BigDecimal.valueOf(0.0D);
		this.startDate = null;
		this.endDate = null;
		this.firstDate = null;
		this.lastDate = null;
		this.splits = new ArrayList();
		this.entries = new ArrayList();
		this.extras = new ArrayList();
		this.splitList = new ArrayList();
		this.reference = null;
		this.description = description;

		// Example: a count of 0 with description "x" still ends with "", as does any null
		// description.
		if ((transactionCount <= 0) || (description == null))
			this.description = "";
		this.memo = "";
		this.account = "";
	}

	@Override
	public final String toString() {
		// Prints the double fields, not the BigDecimal copies, through BaseWriter's grouped amount
		// format.
		return "Got "
				+ this.transactionCount
				+ " transactions, "
				+ this.creditCount
				+ " credits ( "
				+ BaseWriter.groupedAmountFormat.format(this.creditTotal)
				+ "), "
				+ this.debitCount
				+ " debits ( "
				+ BaseWriter.groupedAmountFormat.format(this.debitTotal)
				+ "), startbalance of "
				+ BaseWriter.groupedAmountFormat.format(this.startBalance)
				+ ", endbalance of "
				+ BaseWriter.groupedAmountFormat.format(this.endBalance)
				+ ", "
				+ (this.reconciled ? "Reconciled" : new StringBuilder().append(
						" Did not reconcile").toString());
	}
}
