/*
 * Records the outcome of one parsed statement as a transaction count, balances, credit and debit
 * figures and a description, and renders them as a one-line report.
 */
package com.dalmezo.convert.util;

import com.dalmezo.convert.QTWriter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.joda.time.LocalDate;

public final class StatementSummary implements Serializable {
	public int transactionCount;
	private double startBalance;
	private double endBalance;
	private double statedBalance;
	private double creditTotal;
	private double debitTotal;
	private int creditCount;
	private int debitCount;
	public String description;

	public StatementSummary(int transactions) {
		this(transactions, "");
	}

	public StatementSummary(int transactions, String description) {
		// Starts both balances at 0 and marks the stated balance as unknown with NaN.
		this(transactions, new double[] { 0, 0, Double.NaN }, null, null, description);
	}

	private StatementSummary(int transactions, double[] balances, LocalDate startDate, LocalDate endDate,
			String description) {
		transactionCount = transactions;
		creditTotal = 0;
		debitTotal = 0;
		creditCount = 0;
		debitCount = 0;
		startBalance = balances[0];
		endBalance = balances[1];
		statedBalance = balances[2];
		BigDecimal start = BigDecimal.valueOf(startBalance);
		BigDecimal end = BigDecimal.valueOf(endBalance);
		// A NaN stated balance falls back to the end balance.
		BigDecimal stated = Double.isNaN(statedBalance) ? BigDecimal.valueOf(endBalance) : BigDecimal.valueOf(statedBalance);
		BigDecimal credits = BigDecimal.valueOf(0.0);
		BigDecimal debits = BigDecimal.valueOf(0.0);
		ArrayList<Object> balanceWarnings = new ArrayList<Object>();
		ArrayList<Object> monthWarnings = new ArrayList<Object>();
		ArrayList<Object> monthlyTotals = new ArrayList<Object>();
		ArrayList<Object> monthlyCounts = new ArrayList<Object>();

		// The description is kept only when there is at least one transaction and it is not null,
		// so StatementSummary(0, "Jan") stores an empty description.
		if ((transactions > 0) && (description != null)) {
			this.description = description;
		} else {
			this.description = "";
		}
	}

	@Override
	public final String toString() {
		// Amounts go through QTWriter.dq2, so their number format is set there.
		return "Got " + transactionCount + " transactions, " + creditCount + " credits ( " + QTWriter.dq2.format(creditTotal)
				+ "), " + debitCount + " debits ( " + QTWriter.dq2.format(debitTotal) + "), startbalance of " + QTWriter.dq2.format(startBalance)
				+ ", endbalance of " + QTWriter.dq2.format(endBalance);
	}
}
