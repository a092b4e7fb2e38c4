/*
 * Builds the column choices offered when mapping an imported file's columns, with a help text for
 * each. columnsFor picks one of four fixed header layouts by account type, strips the columns that
 * do not apply to the given converter and account names, and then pairs each remaining column with
 * its help text from columnHelp. The result is a two-row array whose rows stay index-aligned.
 */
package com.dalmezo.convert.currency;

import org.apache.commons.lang3.ArrayUtils;

public final class ColumnLayout {
	/**
	 * Indexed by the acctType argument of columnsFor, so only 0 to 3 are valid; each layout starts
	 * with an empty entry.
	 */
	private static String[][] columnHeaders = {
			{ 
					"",
					"Date",
					"Number",
					"Payee",
					"Payee & Memo",
					"Type",
					"Amount",
					"Credits",
					"Debits",
					"Category",
					"Account",
					"Tag",
					"Memo",
					"Memo Add-on",
					"Cleared",
					"Transaction ID",
					"Gross Amount",
					"Transaction Fee",
					"Refund Amount",
					"Split<>"
			},
			{
					"",
					"Date",
					"Payee",
					"Payee & Memo",
					"Type",
					"Amount",
					"Credits",
					"Debits",
					"Category",
					"Account",
					"Memo",
					"Memo Add-on",
					"Cleared",
					"Transaction ID",
					"Split<>"
			},
			{
				"",
				"Date",
				"Action",
				"Security Name",
				"Symbol",
				"CUSIP",
				"Quantity",
				"Price",
				"Commission",
				"Total",
				"Transfer Accnt",
				"Memo",
				"Memo Add-on",
				"Transaction ID"
			},
			{
				"",
				"Date",
				"Payee",
				"Payee & Memo",
				"Type",
				"Amount",
				"Credits",
				"Debits",
				"Category",
				"Account",
				"Memo",
				"Memo Add-on",
				"Transaction ID",
				"Split<>"
			}
	};
	
	/**
	 * Looked up by exact column name; columns without an entry here, such as Date or Payee, get an
	 * empty help string.
	 */
	public static String[][] columnHelp = {
		{"Credits", "Column contains only credits. Otherwise use 'Amount'"},
		{"Debits", "Column contains only debits. Otherwise use 'Amount'"},
		{"Amount", "Transaction amount (Column contains both credits and debits)"},
		{"Cleared", "Transaction cleared flag"},
		{"Number", "Check number"},
		{"Type", "<html>Transaction type (i.e. Credit or Debit)<br>Important if you have an amount column with all positive numbers</html>"},
		{"Memo", "Memo or comment"},
		{"Memo Add-on", "Additional text to be appended to Memo"},
		{"Payee & Memo", "Payee, also inserted at begining of Memo field"},
		{"Gross Amount", "(Advanced) Gross amount of transaction, for splitting transaction"},
		{"Transaction Fee", "(Advanced) Transaction fee, for splitting transactions"},
		{"Refund Amount", "(Advanced) Transaction refund, for splitting transaction"},
		{"Account", "Account assignment"},
		{"Transaction ID", "Unique transaction reference number"}
	};
	
	/**
	 * Both names are lowercased first, so matching ignores case, and a null name fails there.
	 * Removing a column the chosen layout lacks leaves it unchanged. Example: converter "CSV2QBO",
	 * account "bank", acctType 1 and addSplit false keep "", Date, Payee, Payee & Memo, Type,
	 * Amount, Credits, Debits, Memo, Memo Add-on and Transaction ID.
	 */
	public static String[][] columnsFor(String converterName, String accountName, int acctType, boolean addSplit) {
		String[][] layout = new String[2][];
		String[] columns = columnHeaders[acctType];
		converterName = converterName.toLowerCase();
		accountName = accountName.toLowerCase();
		// QIF accounts keep Tag, Cleared and Category but lose Transaction ID; other accounts lose
		// those three, and also Transfer Accnt unless the converter name contains "connect".
		if (accountName.contains("qif")) {
			columns = (String[])ArrayUtils.removeElement(columns, "Transaction ID");
		} else {
			columns = (String[])ArrayUtils.removeElement(columns, "Tag");
			columns = (String[])ArrayUtils.removeElement(columns, "Cleared");
			columns = (String[])ArrayUtils.removeElement(columns, "Category");
			if (!converterName.contains("connect")) {
				columns = (String[])ArrayUtils.removeElement(columns, "Transfer Accnt");
			}
		}
		if (!converterName.contains("connect")) {
				columns = (String[])ArrayUtils.removeElement(columns, "Account");
		}
		if (!converterName.contains("2qbo") && !converterName.contains("2qfx") && !converterName.contains("2ofx")) {
				columns = (String[])ArrayUtils.removeElement(columns, "Payee & Memo");
		}
		if ((!converterName.startsWith("2") && !converterName.startsWith("csv")) || !addSplit) {
				columns = (String[])ArrayUtils.removeElement(columns, "Gross Amount");
				columns = (String[])ArrayUtils.removeElement(columns, "Transaction Fee");
				columns = (String[])ArrayUtils.removeElement(columns, "Refund Amount");
		}
		// Split<> is kept when split columns are allowed, and also for any QIF account or connect
		// converter even without addSplit.
		if ((((!converterName.startsWith("2")) && (!converterName.startsWith("csv"))) || (!addSplit)) &&
			 (!accountName.contains("qif")) && (!converterName.contains("connect"))) {
				columns = (String[])ArrayUtils.removeElement(columns, "Split<>");
		}
		layout[0] = columns;
		String help[] = new String[columns.length];
		// The inner loop resets help[i] before each comparison and breaks on a match, so an
		// unmatched column ends with an empty string.
		for (int i = 0; i < columns.length; i++) {
			for (int pos = 0; pos < columnHelp.length; pos++) {
				help[i] = "";
				if (columnHelp[pos][0].equals(columns[i])) {
					help[i] = columnHelp[pos][1];
					break;
				}
			}
		}
		layout[1] = help;
		return layout;
	}

}
