/*
 * Writes accounts, transactions, investments, prices, securities and category lists as QIF text on
 * top of BaseExporter, whose accountOpen, transactionOpen and disabled flags gate the records and
 * whose counters tally them. A caller opens an account with startAccount and a section with
 * startTransactions, which writes the section header. It then calls the write methods, then
 * finishTransactions, and finally finish. Fields go out as one-letter code lines through
 * writeField and writeLine, and most records close with a ^ line. autoSwitchOpen and
 * autoSwitchWritten track the AutoSwitch block that an Account section opens and
 * finishTransactions clears.
 */
package com.dalmezo.convert;

import com.dalmezo.convert.account.AccountNames;
import com.dalmezo.util.DateValue;
import com.dalmezo.util.StatusListener;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class QifWriter extends BaseExporter {

	/**
	 * autoSwitchOpen is set while an Account section is open. autoSwitchWritten records that
	 * startAccount has written the option line, so later accounts in the same section skip it.
	 */
	private boolean autoSwitchOpen = false;
	private boolean autoSwitchWritten = false;

	/**
	 * When this is false, startAccount writes no account header at all.
	 */
	private boolean checkAccountTypes;

	public QifWriter(String thisproduct, OutputStream ostream, 
			boolean dateAmericanStyle, boolean checkAccountTypes, 
			boolean memogetsplit, String annotate, String account,
			String filename, boolean gcash, boolean foption) {
		super(thisproduct, "QIF", true, false, false);
		this.shortDates = dateAmericanStyle;
		savedName = null;
		// An account string of two characters or fewer leaves the formatter's account id unset.
		if (account.length() > 2)
			numberFormatter.setAccountId(account);
		this.defaultName = filename;
		this.out = new BufferedOutputStream(ostream);
		this.checkAccountTypes = checkAccountTypes;
		useAccountName = false;
	}

	private void writeDate(DateValue trandate) {
		writeLine("D"+trandate.toFormattedString(shortDates)+"\n");
	}

	/**
	 * This is set only in the constructor, to false, so the N line of an account header takes
	 * accountLabel.
	 */
	private boolean useAccountName;
	public boolean startAccount(String accounttype, String accountname, 
			String currency, String otype, String langID, 
			String countryID, StatusListener status) {
		boolean isnew;
		// A header goes out only when the base class reports a new account, checkAccountTypes is
		// on, and the type is one of the six listed account names. Any other type writes nothing
		// here.
		if (isnew = super.startAccount(
				accounttype, accountname, currency, otype, langID, countryID, status)) {
			if (checkAccountTypes) {
				if (AccountNames.isNameOf("CCard", accounttype) || 
						AccountNames.isNameOf("Bank", accounttype) || 
						AccountNames.isNameOf("Cash", accounttype) || 
						AccountNames.isNameOf("Invst", accounttype) || 
						AccountNames.isNameOf("Oth A", accounttype) || 
						AccountNames.isNameOf("Oth L", accounttype)) {
					// Inside an Account section the AutoSwitch option precedes the first such
					// header and is not repeated until finishTransactions clears
					// autoSwitchWritten.
					if (autoSwitchOpen) {
						if (!autoSwitchWritten) {
							writeLine("!Option:AutoSwitch\n");
						}
						autoSwitchWritten = true;
					}
					writeLine("!Account\n");
					writeLine("N"+(useAccountName && (savedName.length() > 0) ? savedName : this.accountLabel)+"\n");
					writeLine("T"+accounttype+"\n^\n");
					entryCount++;
				}
			}
		}
		return isnew;
	}

	public void endAccount() {
		super.endAccount();
	}

	public boolean startTransactions(String sectiontype, StatusListener status) {
		boolean isnew = super.startTransactions(sectiontype, status);
		// The display name picks the header: Account opens an AutoSwitch block, and Prices and
		// Security write none because writeDated and writeMemo add their own. Any other name gives
		// a type line, e.g. a display name of Bank gives "!Type:Bank".
		String section = AccountNames.toDisplayName(sectiontype);
		if (isnew) { 
			if (section.equals("Account")) {
				writeLine("!Option:AutoSwitch\n!Account\n");
				autoSwitchOpen = true;
			} else if (section.equals("Prices")) {
				// header is written with each price
			} else if (section.equals("Security")) {
				// header is written with each security
			} else {
				writeLine("!Type:"+section+"\n");
			}
		}
		return isnew;
	}
	public void finishTransactions() {
		// The clear line is written before the base call, while writeLine still checks the current
		// disabled flag.
		if ((transactionType != null) && transactionType.equalsIgnoreCase("Account") && autoSwitchOpen) {
			writeLine("!Clear:AutoSwitch\n");
			autoSwitchWritten = false;
			autoSwitchOpen = false;
		}
		// Once output has stopped (expired title, trial count) it stays stopped for the rest of
		// the file.
		boolean stopped = disabled;
		super.finishTransactions();
		if (stopped) {
			disable();
		}
	}
	public void writeDated(DateValue date, String name, String price) {
		if (transactionOpen && !disabled) {
			// Each price record carries its own header. Example: name ABC with price 12.50 gives
			// !Type:Prices, then "ABC",12.50,"<date>", then ^.
			writeLine("!Type:Prices\n\""+name+"\","+price+",\""+date.toFormattedString(shortDates)+"\"\n^\n");
			entryCount++;
			recordCount++;
		}
	}
	public void writeInvestment(
			DateValue invdate, 
			String amount1, 
			TransactionType action,
			String securityname, 
			String price, 
			String quantity, 
			String splitcategory,
			String transfers, 
			String transfer, 
			String status, 
			String memo, 
			double unitprice, 
			double shares, 
			double commission, 
			double amount,
			String payee) {
		if (accountOpen && !disabled) {
			// A transfers value of Transfer, in any case, is written as TransferX.
			if ("Transfer".equalsIgnoreCase(transfers))
				transfers = "TransferX";

			writeDate(invdate);
			String a = action.code;
			// Buy amounts are always written positive.
			if (a.equals("Buy") && (amount < 0))
				amount = -amount;
			// Misc income or expense with no security becomes a Cash action with a forced sign: a
			// MiscExp of 25 or -25 is written as -25, and a MiscInc as 25.
			if ((a.equals("MiscExp") || a.equals("MiscInc")) && (securityname.length() == 0)) {
				amount = Math.abs(amount) * (a.equals("MiscExp") ? -1 : 1);
				a = "Cash";
			} else if (a.equals("StkSplit"))
				shares *= 10;
			// An X suffix is added when there is a transfer account and the action affects the
			// total, e.g. BuyX.
			writeLine("N"+a+
					(((transfer != null) && (transfer.length() > 0) && action.affectsTotal) ? "X" : "")+
					"\n");
			if (payee != null && payee.length() > 0) {
				writeField("P", payee, false);
			}
			// status and securityname must be non-null, since their lengths are read without a
			// check.
			if (status.length() > 0) 
				writeLine("C"+status+"\n");
			if (securityname.length() > 0) {
				writeLine("Y"+securityname+"\n");
			}
			// Values at or below these thresholds are left out: a unit price under 0.01, shares
			// under 0.001, and a commission of 0.1 or less.
			if (unitprice >= 0.01)
				writeLine("I"+priceFormat.format(unitprice)+"\n");
			if (shares >= 0.001)
				writeLine("Q"+rateUsFormat.format(shares)+"\n");
			// The same amount is written as the U line, the T line and the closing $ line.
			writeLine("U"+amountUsFormat.format(amount)+"\n");
			writeLine("T"+amountUsFormat.format(amount)+"\n");
			if (commission > .1)
				writeLine("O"+amountUsFormat.format(commission)+"\n");
			if (memo != null && memo.trim().length() > 0) {
				writeField("M", memo.trim(), false);
			}
			// A transfer account takes precedence and is written in brackets; transfers is used
			// only when transfer is empty.
			if (transfer != null && transfer.length() > 0)
				writeField("L", "["+transfer+"]", false);
			else if (transfers != null && transfers.length() > 0)
				writeField("L", transfers, false);
			writeLine("$"+amountUsFormat.format(amount)+"\n^\n");

			entryCount++;
			recordCount++;
			transactionCount++;
		}
	}
	public void writeSplits(
			String key, 
			String payname, 
			String category, 
			String categoryclass, 
			String paytype, 
			String memo, 
			String splitcategory[]) {
		if (transactionOpen && !disabled) {
			// A class is joined to the category with a slash, e.g. Food and Home give Food/Home.
			if (categoryclass != null && categoryclass.length() > 0)
				category += "/" + categoryclass;
			writeLine("K"+key+"\n");
			// paytype must be non-null, and the literal text "null" suppresses the T line.
			if (paytype.compareTo("null") != 0) {
				writeLine("T"+paytype+"\n");
			}
			writeField("P", payname, false);
			writeField("M", memo, false);
			writeField("L", category, false);
			entryCount++;
			recordCount++;
			transactionCount++;
		}
	}
	public void writeAmountLine(DateValue trandate, String accountname, String customername, String payee, 
			String category, String categoryclass, String status, String checknumber, String memo,
			double amount, boolean isvoid) {
		if (accountOpen && !disabled) {
			if (categoryclass != null && categoryclass.length() > 0)
				category += "/" + categoryclass;
			writeDate(trandate);	
			writeField("C", status, false);
			writeLine("T"+amountUsFormat.format(amount)+"\n");
			// An empty check number still writes an N line holding one space, since writeField
			// would drop an empty value.
			if (checknumber.length() == 0)
				writeLine("N \n");
			else
				writeField("N", checknumber, false);
			writeField("P", payee, false);
			writeField("L", category, false);
			writeField("M", memo, false);
			// Negative amounts count as items; zero and positive amounts count as rows.
			if (amount < 0)
				itemCount++;
			else
				rowCount++;
			entryCount++;
			recordCount++;
			transactionCount++;
		}
	}
	public int writeMemorizedAmount(double amount, String category, String memo) {
		if (accountOpen && !disabled) {
			// force makes the S line appear even when category is empty. The method returns 0 when
			// it writes and 1 when no account is open or output is disabled.
			writeField("S", category, true);
			if (memo != null && memo.length() > 0)
				writeField("E", memo, false);
			writeLine("$"+amountUsFormat.format(amount)+"\n");
			return 0;
		} else
			return 1;
	}
	public void writeTaxLine(String categoryName, String categoryIncomeExpense, boolean categoryTax, 
			String categoryDescription, String categoryType) {
		if (transactionOpen && !disabled) {
			writeField("N", categoryName, false);
			if (categoryIncomeExpense.indexOf("I") == 0)
				writeLine("I\n");
			else if (categoryIncomeExpense.indexOf("E") == 0)
				writeLine("E\n");
			if (categoryTax)
				writeLine("T\n");
			writeField("R", categoryDescription, false);
			writeField("D", categoryType, false);
			writeLine("^\n");
			entryCount++;
			recordCount++;
		}
	}
	public void writeTransaction(String name1, String description1, String accountType, String memo1, String bankName) {
		if (transactionOpen && !disabled) {
			writeField("N", name1, false);
			writeField("T", accountType, false);
			writeField("L", bankName, false);
			writeField("D", memo1, false);
			writeLine("^\n");
			entryCount++;
			recordCount++;
		}
	}
	public void writeNameLine(String tagCode, String tagDescription) {
		if (transactionOpen && !disabled) {
			writeField("N", tagCode, false);
			writeField("D", tagDescription, false);
			writeLine("^\n");
			entryCount++;
			recordCount++;
		}
	}
	public void writeMemo(String securityName, String securityIdentifier, String transactionDescription, 
			String securityType) {
		if (transactionOpen && !disabled) {
			// Each security record carries its own header, since startTransactions writes none for
			// the Security section.
			writeLine("!Type:Security\n");
			writeField("N", securityName, false);
			writeField("S", securityIdentifier, false);
			writeField("T", securityType, false);
			writeLine("^\n");
			entryCount++;
			recordCount++;
		}
	}
	public void writeBlankLine() {
		// This method does not test disabled itself; writeLine drops the terminator when output is
		// disabled.
		if (transactionOpen) {
			writeLine("^\n");
		}
	}

	public String finish(StatusListener status) {
		// A base error is returned unchanged; otherwise the caller gets the import reminder.
		String error = super.finish(status); 
		if (error != null)
			return error;
		return "To import QIF files into Quicken, " +
			"be sure to follow the procedure in the converter's Help.";
					
	}

	private void writeField(String code, String value, boolean force) {
		if (value == null) {
			value = "";
		}
		// Values are trimmed, and empty ones are skipped unless force is set. A value over 64
		// characters is cut short.
		value = value.trim();
		/* 
		 * null transfer makes a spliltstart 
		 */
		if (force || (value.length() > 0)) {
			if (value.length() > 64) {
				value = value.substring(0, 64 - 1);
			}
			writeLine(code+value+"\n");
		}
	}

	private void writeLine(String string) {
		if (out != null && !disabled) {
			try {
				// getBytes uses the platform's default charset, and the bytes go to the buffered
				// stream set in the constructor.
				out.write(string.getBytes());
			} catch (IOException e) {
				// The exception is reported and swallowed, so writing goes on with later lines;
				// finish reports the last one.
				writeError = e;
				System.out.println("FileNotFoundExeception: "+e.getMessage());
				e.printStackTrace();
			}
		}
	}

}
