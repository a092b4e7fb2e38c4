/*
 * Writes comma-separated text in sections. startType emits a "!Type:" line and a column-name line,
 * each write method adds a row with most fields passed through csvEscape, and endSection closes
 * the section with a blank line. List rows (accounts, securities, categories, tags, prices,
 * memorized items) need inHeader, while investment and split-item rows need accepting. Split-item
 * and memorized rows stay open so that writeSplit can append category, memo and amount triples,
 * and endLine then ends the row. All output goes through writeText, which drops text while
 * skipping or when no output is set.
 */
package com.dalmezo.convert;

import com.dalmezo.convert.account.AccountNames;
import com.dalmezo.util.ConversionLog;
import com.dalmezo.util.DateFormatter;

import java.io.IOException;

public final class QifWriter extends BaseWriter {
	private boolean tagSection;

	public QifWriter(String name, String type, boolean unusedFlag, boolean cusipEnabled, boolean skipSymbols) {
		super(name, type, unusedFlag, cusipEnabled, skipSymbols);
	}

	@Override
	public final boolean startAccount(String accountType, String accountName, String institutionId, String bankId, String accountId, String currencyCode, ConversionLog log) {
		return super.startAccount(accountType, accountName, institutionId, bankId, accountId, currencyCode, log);
	}

	/**
	 * Maps the type through AccountNames and writes the matching header; the bank-like types share
	 * one Date, Payee, Amount, Memo, Number header. For an unknown type nothing is written and
	 * false is returned, although super.startType has already set inHeader and reset the counters.
	 */
	@Override
	public final boolean startType(String type, ConversionLog log) {
		String str;
		String displayType = AccountNames.toDisplayName(type);
		super.startType(displayType, log);
		String institutionId = formatter.getInstitutionId();
		String accountId = formatter.getAccountId();
		if (displayType.equals("Account")) {
			writeText("!Type:Account\n" + "Account Name" + "," + "Account Type" + "," + "Line of Credit" + "," + "Description" + "\n");
		} else if (displayType.equals("Invst")) {
			// Example first line: account "Brokerage", institution "123" and no account id give
			// "!Type:Invst;Brokerage^123".
			StringBuilder sb = new StringBuilder("!Type:");
			sb.append(displayType);
			sb.append(";");
			sb.append(accountName);
			sb.append(institutionId != null ? "^" + institutionId : "");
			if (accountId != null) {
				str = "|" + accountId;
			} else {
				str = "";
			}
			sb.append(str);
			sb.append("\n");
			sb.append("Date");
			sb.append(",");
			sb.append("Action");
			sb.append(",");
			sb.append("Security Name");
			sb.append(",");
			sb.append("Cleared");
			sb.append(",");
			sb.append("Units");
			sb.append(",");
			sb.append("Price");
			sb.append(",");
			sb.append("Total");
			sb.append(",");
			sb.append("Commission");
			sb.append(",");
			sb.append("Category");
			sb.append(",");
			sb.append("Memo");
			sb.append("\n");
			writeText(sb.toString());
		} else if (displayType.equals("Security")) {
			writeText("!Type:" + displayType + "\nSecurity Name" + "," + "Symbol" + "," + "Type" + (cusipEnabled ? "," + "Cusip" : "") + "\n");
		} else if (displayType.equals("Prices")) {
			writeText("!Type:" + displayType + "\n" + "Symbol" + "," + "Price" + "," + "Date" + "\n");
		} else if (displayType.equals("Cat")) {
			writeText("!Type:" + displayType + "\nCategory Name" + "," + "Type" + "," + "Tax Related" + "," + "Tax Line" + "," + "Description" + "\n");
		} else if (displayType.equals("Tag")) {
			writeText("!Type:" + displayType + "\nTag Name" + "," + "Description" + "\n");
			tagSection = true;
		} else if (displayType.equals("Memorized")) {
			// The first and fourth columns are unnamed, and writeMemorized leaves them empty. The
			// column after Country, also unnamed, takes the seventh address field.
			// Splits follow as category, memo, amount triples, as writeSplit writes them.
			writeText("!Type:" + displayType + "\n" + "" + "," + "Type" + "," + "Payee" + "," + "" + "," + "Total" + "," + "Category" + "," + "Tag" + "," + "Memo" + "," + "Address1" + "," + "Address2" + "," + "City" + "," + "State" + "," + "Postal Code" + "," + "Country" + "," + "" + "," + "Split1C" + "," + "Split1M" + "," + "Split1" + "," + "Split2C" + "," + "Split2M" + "," + "Split2" + "," + "Split3C" + "," + "Split3M" + "," + "Split3" + "," + "Split4C" + "," + "Split4M" + "," + "Split4" + "," + "Split5C" + "," + "Split5M" + "," + "Split5" + "," + "Split6C" + "," + "Split6M" + "," + "Split6" + "," + "Split7C" + "," + "Split7M" + "," + "Split7" + "," + "Split8C" + "," + "Split8M" + "," + "Split8" + "," + "Split9C" + "," + "Split9M" + "," + "Split9" + "," + "Split10C" + "," + "Split10M" + "," + "Split10" + "\n");
		} else if (AccountNames.isNameOf("CCard", displayType) || AccountNames.isNameOf("Bank", displayType) || AccountNames.isNameOf("Cash", displayType) || AccountNames.isNameOf("Oth A", displayType) || AccountNames.isNameOf("Oth L", displayType)) {
			writeText("" + "Date" + "," + "Payee" + "," + "Amount" + "," + "Memo" + "," + "Number" + "\n");
		} else {
			return false;
		}
		// The header itself counts as an entry.
		entryCount++;
		return true;
	}

	@Override
	public final void endSection() {
		// headerType is null when no section was opened, and then no blank line is written.
		if (headerType != null) {
			writeText("\n");
		}
		super.endSection();
	}

	@Override
	public final void writeAccount(String name, String type, String description, String creditLine, String currency) {
		if (inHeader && !skipping) {
			// A fifth currency column is added only for a three-character code, one column beyond
			// the header.
			writeText(csvEscape(name) + "," + csvEscape(type) + "," + csvEscape(creditLine) + "," + csvEscape(description) + (currency.length() == 3 ? "," + currency : "") + "\n");
			entryCount++;
			itemCount++;
		}
	}

	@Override
	public final void writeSecurity(String name, String symbol, String cusip, String type) {
		if (inHeader && !skipping) {
			// The cusip field stays empty when cusip output is off, but its leading comma is
			// always written, while the header names that column only when it is enabled.
			writeText(csvEscape(name) + "," + csvEscape(symbol) + "," + csvEscape(type) + "," + (cusipEnabled ? cusip : "") + "\n");
			entryCount++;
			itemCount++;
		}
	}

	@Override
	public final void writeCategory(String name, String type, boolean taxRelated, String taxLine, String description) {
		if (inHeader && !skipping) {
			writeText(csvEscape(name) + "," + csvEscape(type) + "," + (taxRelated ? "Tax" : "") + "," + csvEscape(taxLine) + "," + csvEscape(description) + "\n");
			entryCount++;
			itemCount++;
		}
	}

	@Override
	public final void writeTag(String name, String description) {
		if (inHeader && !skipping) {
			writeText(csvEscape(name) + "," + csvEscape(description) + "\n");
			entryCount++;
			itemCount++;
		}
	}

	@Override
	public final void writePrice(DateFormatter date, String symbol, String price) {
		if (inHeader && !skipping) {
			writeText(csvEscape(symbol) + "," + csvEscape(price) + "," + date.format(fourDigitYear) + "\n");
			entryCount++;
			itemCount++;
		}
	}

	@Override
	public final void writeInvestment(DateFormatter date, String account, ActionType action, String security, String symbol, String securityType, String payee, String category, String transferAccount, String cleared, String memo, double price, double units, double commission, double total, String currency) {
		if (accepting && !skipping) {
			// Without a category the transfer account is written in brackets instead.
			if ((category == null || "".equals(category)) && transferAccount != null && !"".equals(transferAccount)) {
				category = "[" + transferAccount + "]";
			}
			// Units, price and commission are left blank at 0.01 or below, negatives included,
			// while total is blank only when its magnitude is at most 0.01. For example, units 10,
			// price 12.345678 and total -123.46 print as 10.0, 12.345678 and -123.46. The action
			// is written by name, not by type string.
			writeText(date.format(fourDigitYear) + "," + action.name + "," + csvEscape(security) + "," + (cleared != null ? cleared : "") + "," + csvEscape(units > 0.01d ? rateFormat.format(units) : "") + "," + csvEscape(price > 0.01d ? quantityFormat.format(price) : "") + "," + csvEscape(Math.abs(total) > 0.01d ? amountFormat.format(total) : "") + "," + csvEscape(commission > 0.01d ? amountFormat.format(commission) : "") + "," + csvEscape(category != null ? category : "") + "," + csvEscape(memo != null ? memo : "") + "\n");
			entryCount++;
			itemCount++;
			transactionCount++;
		}
	}

	@Override
	public final void writeSplitItem(DateFormatter date, String account, String type, String payee, String category, String transferAccount, String cleared, String number, String memo, double amount, boolean hasSplits) {
		if (accepting && !skipping) {
			// No newline is written, because splits may follow on the same row and endLine must
			// finish it. The amount is always written, zero included.
			writeText(date.format(fourDigitYear) + "," + csvEscape(payee != null ? payee : "") + "," + amountFormat.format(amount) + "," + csvEscape(memo != null ? memo : "") + "," + (number != null ? number : ""));
			entryCount++;
			itemCount++;
			transactionCount++;
		}
	}

	@Override
	public final int writeSplit(double amount, String category, String memo) {
		// Writes nothing while skipping, and otherwise writes only for an accepted account or
		// inside a Memorized section; the return value tells the caller whether a split went out.
		if ((!accepting && (!inHeader || !"Memorized".equals(headerType))) || skipping) {
			return 0;
		}
		// Each call adds three columns, matching one SplitNC, SplitNM, SplitN group of the
		// Memorized header.
		writeText("," + csvEscape(category != null ? category : "") + "," + csvEscape(memo != null ? memo : "") + "," + amountFormat.format(amount));
		return 1;
	}

	@Override
	public final void writeMemorized(String type, String payee, String category, String tag, String amount, String memo, String[] address) {
		String str;
		// address needs at least seven elements, since indexes 0 to 6 are read. Like a split item,
		// this row stays open for splits and endLine.
		if (inHeader && !skipping) {
			StringBuilder sb = new StringBuilder(",").append(csvEscape(type)).append(",");
			if (payee != null) {
				str = payee;
			} else {
				str = "";
			}
			writeText(sb.append(csvEscape(str)).append(",,").append(csvEscape(amount)).append(",").append(csvEscape(category != null ? category : "")).append(",").append(csvEscape(tag != null ? tag : "")).append(",").append(csvEscape(memo != null ? memo : "")).append(",").append(csvEscape(address[0] != null ? address[0] : "")).append(",").append(csvEscape(address[1] != null ? address[1] : "")).append(",").append(csvEscape(address[2] != null ? address[2] : "")).append(",").append(csvEscape(address[3] != null ? address[3] : "")).append(",").append(csvEscape(address[4] != null ? address[4] : "")).append(",").append(csvEscape(address[5] != null ? address[5] : "")).append(",").append(csvEscape(address[6] != null ? address[6] : "")).toString());
			entryCount++;
			itemCount++;
			transactionCount++;
		}
	}

	/**
	 * Ends the row left open by writeSplitItem or writeMemorized and any splits after it; it still
	 * writes nothing while skipping.
	 */
	@Override
	public final void endLine() {
		writeText("\n");
	}

	/**
	 * Keeps only the first line of the text. Text containing a comma or starting with a quote is
	 * wrapped in quotes, with inner quotes doubled and tabs turned into \t. Only one leading
	 * newline is dropped: newline, abc, newline, def gives abc, but text that starts with two
	 * newlines keeps the second. a,b comes back quoted, and null gives an empty string.
	 */
	public static String csvEscape(String text) {
		if (text == null) {
			return "";
		}
		int indexOf = text.indexOf("\n");
		if (indexOf == 0) {
			text = text.substring(1);
			indexOf = text.indexOf("\n");
		}
		if (indexOf > 0) {
			text = text.substring(0, indexOf);
		}
		if (text.contains(",") || text.startsWith("\"")) {
			text = "\"" + text.replace("\"", "\"\"").replace("\t", "\\t") + "\"";
		}
		return text;
	}

	/**
	 * Writes nothing while skipping or when there is no output. I/O errors are printed and not
	 * rethrown; close reports the last one. Bytes use the platform default charset.
	 */
	private void writeText(String value) {
		if (output != null && !skipping) {
			try {
				output.write(value.getBytes());
			} catch (IOException e) {
				writeError = e;
				System.out.println("FileNotFoundExeception: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}
}
