/*
 * Reads a QIF file line by line, gathers each run of field lines into a record ended by "^", and
 * writes the record through the current section's writer call. The fields target, section,
 * accountOpen and sectionOpen are shared by every method and track what is open: startSection,
 * closeSection and closeAccount keep each startAccount and startTransactions paired with its
 * endAccount and finishTransactions. An account block only records the name and type for the
 * sections after it. Dated bank and investment records are counted and tallied, and one summary
 * Statement is returned.
 */
package com.dalmezo.convert;

import com.dalmezo.convert.util.ProgressCallback;
import com.dalmezo.convert.util.Statement;
import com.dalmezo.convert.util.StatementSource;
import com.dalmezo.util.DateParser;
import com.dalmezo.util.DateValue;
import com.dalmezo.util.MoneyParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

/**
 * Reads a QIF file: "!Account" blocks name the account of the sections that follow, "!Type:"
 * lines start a section (Bank, CCard, Cash, Oth A, Oth L, Invst, Cat, Class, Memorized, Security,
 * Prices) and each record is a run of lines, one field per line keyed by its first letter, ending
 * with "^". Every record goes to the writer.
 */
public final class DateReader extends BaseParser {
	/**
	 * Passed to DateParser to choose month-first or day-first reading of numeric dates.
	 */
	private boolean usDates;
	/**
	 * A Joda-Time pattern tried before the usual QIF date forms; blank means none.
	 */
	private String dateOptions;
	/** the Switch signs setting: every amount is written with its sign reversed, as the CSV reader does */
	private boolean switchSign;

	private BaseExporter target;
	private ProgressCallback progress;
	private String accountName;
	private String accountType;
	/**
	 * Null while records are to be read past: no section yet, the writer refused the account, or
	 * it refused a list section.
	 */
	private String section;
	private boolean accountOpen;
	private boolean sectionOpen;
	private boolean qifOut;
	/**
	 * Set after the first refused account so the writer's message is logged once per file.
	 */
	private boolean accountRefused;
	private int count;
	private int skipped;
	private Statement totals = new Statement();
	/** securities by name: {symbol, type} */
	private Map<String, String[]> securities = new HashMap<String, String[]>();

	public DateReader(StatementSource source, String title, boolean usDates, String dateOptions, boolean switchSign) {
		super(source, title);
		this.usDates = usDates;
		this.dateOptions = dateOptions;
		this.switchSign = switchSign;
	}

	@Override
	public ArrayList newEntryList(BaseExporter target, ProgressCallback progress) {
		this.target = target;
		this.progress = progress;
		this.qifOut = "QIF".equals(target.currencyCode);
		// The whole file is read first so progress can be reported as a share of its lines.
		List<String> lines = readLines();
		List<String[]> record = new ArrayList<String[]>();
		boolean accountBlock = false;
		Map<String, String> accountFields = new HashMap<String, String>();
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			if (progress != null && lines.size() > 0) {
				progress.reportProgress((i + 1) * 100 / lines.size());
			}
			if (line.trim().length() == 0) {
				continue;
			}
			if (line.startsWith("!")) {
				String header = line.trim();
				String lower = header.toLowerCase();
				// These headers are ignored without clearing a half-read record or ending an
				// account block.
				if (lower.startsWith("!option:") || lower.startsWith("!clear:")) {
					continue;
				}
				// Any other header drops field lines still waiting for their "^".
				record.clear();
				if (lower.equals("!account")) {
					// The open section is finished now because the block's "^" may end its
					// account.
					closeSection();
					accountBlock = true;
					accountFields.clear();
					continue;
				}
				// A header other than "!Account" ends the account block; one that is not "!Type:"
				// leaves the current section as it was.
				accountBlock = false;
				if (lower.startsWith("!type:")) {
					startSection(header.substring(6).trim());
				}
				continue;
			}
			if (line.startsWith("^")) {
				if (accountBlock) {
					// "N" and "T" of an account block name the account of the next sections; in an
					// account list (AutoSwitch) the last one listed wins until a section follows
					closeAccount();
					accountName = accountFields.get("N");
					accountType = accountFields.containsKey("T") ? typeOf(accountFields.get("T")) : null;
					accountFields.clear();
				} else {
					writeRecord(record);
				}
				record.clear();
				continue;
			}
			// The first character is the field key and the rest its value, so "T-12.50" gives key
			// "T" and value "-12.50".
			String key = line.substring(0, 1);
			String value = line.substring(1).trim();
			if (accountBlock) {
				accountFields.put(key, value);
			} else if ("Prices".equals(section)) {
				// Price lines carry no field key and no "^", so each one is written as soon as it
				// is read, first character included.
				writePrice(line.trim());
			} else {
				record.add(new String[] { key, value });
			}
		}
		if (!record.isEmpty()) {
			// A last record with no closing "^" is still written.
			writeRecord(record);
		}
		// Section before account, so finishTransactions comes before endAccount.
		closeSection();
		closeAccount();
		// The writer's final message goes into the returned summary.
		String message = target.finish(log);
		if (skipped > 0) {
			log.onInfo(skipped + " records without a date were skipped.");
		}
		Statement stmt = totals.summary(count, message);
		stmt.validRows = count;
		stmt.skippedRows = skipped;
		stmt.hasHeader = true;
		stmt.hasFooter = true;
		ArrayList list = new ArrayList();
		list.add(stmt);
		return list;
	}

	private List<String> readLines() {
		List<String> lines = new ArrayList<String>();
		if (input == null) {
			return lines;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(input, Charset.defaultCharset()));
			String line;
			while ((line = reader.readLine()) != null) {
				// A byte-order mark decoded as U+FEFF would hide the "!" of the first header.
				if (lines.isEmpty() && line.startsWith("\ufeff")) {
					line = line.substring(1);
				}
				lines.add(line);
			}
		} catch (IOException ex) {
			log.onError("Error reading file: " + ex.getMessage());
		}
		return lines;
	}

	/** The internal name of a QIF type: "Bank", "CCard", "Invst", "Cash", "Oth A", "Oth L", "Cat" ... */
	private static String typeOf(String qifType) {
		// Known names come back in the spelling the rest of the reader compares with, so "ccard"
		// gives "CCard"; an unknown type is returned trimmed as it is.
		String t = qifType.trim();
		String[] names = { "Bank", "CCard", "Invst", "Cash", "Oth A", "Oth L", "Cat", "Class", "Memorized", "Security",
				"Prices", "Tag", "Port", "Account" };
		for (String name : names) {
			if (name.equalsIgnoreCase(t)) {
				return name;
			}
		}
		if (t.equalsIgnoreCase("Invoice") || t.equalsIgnoreCase("Oth S")) {
			return "Oth A";
		}
		return t;
	}

	private static boolean isAccountType(String type) {
		return "Bank".equals(type) || "CCard".equals(type) || "Invst".equals(type) || "Cash".equals(type)
				|| "Oth A".equals(type) || "Oth L".equals(type) || "Port".equals(type);
	}

	private void startSection(String qifType) {
		closeSection();
		String type = typeOf(qifType);
		// Portfolio sections are read as investment sections.
		if ("Port".equals(type)) {
			type = "Invst";
		}
		section = type;
		if (isAccountType(type)) {
			// An account holds one type of section, so a section of another type ends it; the new
			// account is started under the same accountName, which closeAccount leaves set.
			if (accountOpen && accountType != null && !accountType.equals(type)) {
				closeAccount();
			}
			if (!accountOpen) {
				accountType = type;
				accountOpen = target.startAccount(type, accountName, null, null, null, null, log);
				if (!accountOpen) {
					if (!accountRefused && target.message != null && target.message.length() > 0) {
						log.onError(target.message);
					}
					accountRefused = true;
					// With no section the records up to the next header are read past.
					section = null;
					return;
				}
			}
		}
		sectionOpen = target.startTransactions(type, log);
		// A refused Security section keeps its name so writeRecord still fills the securities map.
		if (!sectionOpen && !isAccountType(type) && !"Security".equals(type)) {
			// lists the writer does not take (categories, classes, memorized) are read past
			section = null;
		}
	}

	private void closeSection() {
		// finishTransactions is only called for a section the writer accepted.
		if (sectionOpen) {
			target.finishTransactions();
		}
		sectionOpen = false;
		section = null;
	}

	private void closeAccount() {
		closeSection();
		if (accountOpen) {
			target.endAccount();
		}
		accountOpen = false;
		// Cleared so the next account section sets its own type.
		accountType = null;
	}

	/**
	 * The first field with the key wins, and a missing key gives "".
	 */
	private static String field(List<String[]> record, String key) {
		for (String[] f : record) {
			if (f[0].equals(key)) {
				return f[1];
			}
		}
		return "";
	}

	private void writeRecord(List<String[]> record) {
		if (section == null || record.isEmpty()) {
			return;
		}
		if ("Security".equals(section)) {
			String name = field(record, "N");
			String symbol = field(record, "S");
			String type = field(record, "T");
			// Keyed by lower-case name so an investment record's "Y" field finds it whatever its
			// case.
			securities.put(name.toLowerCase(), new String[] { symbol, type });
			// the OFX writer keeps a security list of its own; the QIF writer writes the record
			target.writeMemo(name, symbol, null, type);
			return;
		}
		if (!sectionOpen) {
			return;
		}
		if ("Cat".equals(section)) {
			// "I" marks an income category and "E" an expense one; neither gives "".
			String kind = hasKey(record, "I") ? "I" : hasKey(record, "E") ? "E" : "";
			target.writeTaxLine(field(record, "N"), kind, hasKey(record, "T"), field(record, "D"), field(record, "R"));
			return;
		}
		if ("Class".equals(section) || "Tag".equals(section)) {
			target.writeNameLine(field(record, "N"), field(record, "D"));
			return;
		}
		if ("Memorized".equals(section)) {
			target.writeSplits(field(record, "K"), field(record, "P"), field(record, "L"), "", field(record, "T"),
					field(record, "M"), splitCategories(record));
			target.writeBlankLine();
			return;
		}
		if ("Invst".equals(section)) {
			writeInvestment(record);
		} else if (isAccountType(section)) {
			writeBank(record);
		}
	}

	private static boolean hasKey(List<String[]> record, String key) {
		for (String[] f : record) {
			if (f[0].equals(key)) {
				return true;
			}
		}
		return false;
	}

	private static String[] splitCategories(List<String[]> record) {
		// At most seven split categories are kept; extra ones are dropped and unused slots stay
		// null.
		String[] splits = new String[7];
		int n = 0;
		for (String[] f : record) {
			if (f[0].equals("S") && n < splits.length) {
				splits[n++] = f[1];
			}
		}
		return splits;
	}

	private void writeBank(List<String[]> record) {
		LocalDate date = parseDate(field(record, "D"));
		if (date == null) {
			// A record without a readable date is counted as skipped and not written.
			skipped++;
			return;
		}
		// "T" is the amount; "U" is only read when "T" is missing.
		String amountText = field(record, "T");
		if (amountText.length() == 0) {
			amountText = field(record, "U");
		}
		double amount = amount(amountText);
		String payee = field(record, "P");
		String memo = field(record, "M");
		String category = field(record, "L");
		String tag = "";
		// "Groceries/Home" gives category "Groceries" and tag "Home".
		int slash = category.indexOf('/');
		if (slash >= 0) {
			tag = category.substring(slash + 1);
			category = category.substring(0, slash);
		}
		String number = field(record, "N");
		String cleared = field(record, "C");
		// splits: category (S), memo (E) and amount ($) of each part
		List<String[]> splits = new ArrayList<String[]>();
		String[] split = null;
		// Each "S" starts a new split that later "E" and "$" lines fill; "E" or "$" lines before
		// the first "S" are ignored.
		for (String[] f : record) {
			if (f[0].equals("S")) {
				split = new String[] { f[1], "", "" };
				splits.add(split);
			} else if (split != null && f[0].equals("E")) {
				split[1] = f[1];
			} else if (split != null && f[0].equals("$")) {
				split[2] = f[1];
			}
		}
		// Counted before report so the first record is number 1.
		count++;
		report(count, target);
		DateValue when = new DateValue(date);
		boolean csvOut = target instanceof CsvExporter;
		if (!splits.isEmpty() && (qifOut || (!csvOut && target.headerEnabled))) {
			// The last argument is true for any writer other than QIF, as in the CSV reader's
			// split branch.
			target.writeAmountLine(when, "", "", payee, category, tag, cleared, number, memo, amount, !qifOut);
			int written = 0;
			for (String[] s : splits) {
				if (qifOut) {
					target.writeMemorizedAmount(amount(s[2]), s[0], s[1]);
				} else {
					// A part without its own memo falls back to its category; the writer returns
					// how many parts it wrote.
					written += target.writeMemorizedAmount(amount(s[2]), payee, s[1].length() > 0 ? s[1] : s[0]);
				}
			}
			if (!qifOut && written == 0) {
				// When the writer wrote no part, the whole amount is written as a single part.
				target.writeMemorizedAmount(amount, payee, memo);
			}
		} else {
			target.writeAmountLine(when, "", "", payee, category, tag, cleared,
					csvOut ? "," + CsvExporter.escapeCsv(number) + "\n" : number, memo, amount, false);
		}
		if (qifOut) {
			target.writeBlankLine();
		}
		totals.tally(date, amount);
	}

	private void writeInvestment(List<String[]> record) {
		LocalDate date = parseDate(field(record, "D"));
		if (date == null) {
			skipped++;
			return;
		}
		String action = field(record, "N");
		TransactionType type = action.length() > 0 ? TransactionTypeLookup.findType(action) : null;
		if (type == null) {
			if (action.length() > 0) {
				log.onCaution("Unknown action \"" + action + "\", written as a cash transaction.\n");
			}
			type = TransactionTypeLookup.findType("None");
		}
		String amountText = field(record, "T");
		if (amountText.length() == 0) {
			amountText = field(record, "U");
		}
		double amount = amount(amountText);
		String security = field(record, "Y");
		String[] known = securities.get(security.toLowerCase());
		String transfer = field(record, "L");
		String category = "";
		// "[Savings]" is a transfer to account Savings with no category; any other text is a
		// category.
		if (transfer.startsWith("[") && transfer.endsWith("]")) {
			transfer = transfer.substring(1, transfer.length() - 1);
		} else {
			category = transfer;
			transfer = "";
		}
		count++;
		report(count, target);
		// Price, quantity and commission are written as absolute values, so Switch signs reverses
		// only the total.
		target.writeInvestment(new DateValue(date), "", type, security, known != null ? known[0] : "", "",
				known != null ? known[1] : null, category, transfer, field(record, "C"), field(record, "M"),
				Math.abs(amount(field(record, "I"))), Math.abs(amount(field(record, "Q"))),
				Math.abs(amount(field(record, "O"))), amount, field(record, "P"));
		totals.tally(date, amount);
	}

	/** A price line: "SYMBOL",price,"date". */
	private void writePrice(String line) {
		if (!sectionOpen) {
			return;
		}
		// For "ABC",12.5,"1/15'21" this gives symbol ABC, price "12.5" and date "1/15'21".
		String[] parts = line.split(",");
		if (parts.length < 3) {
			return;
		}
		LocalDate date = parseDate(parts[2].replace("\"", ""));
		if (date != null) {
			target.writeDated(new DateValue(date), parts[0].replace("\"", "").trim(), parts[1].trim());
		}
	}

	/** An amount field, its sign reversed under Switch signs; 0 when empty or unreadable. */
	private double amount(String text) {
		if (text == null || text.trim().length() == 0) {
			return 0;
		}
		double value = MoneyParser.parseAmount(text.trim());
		// Unlike the CSV reader's NaN, an unreadable amount becomes 0, so the record is still
		// written; under Switch signs "-12.50" gives 12.5.
		return Double.isNaN(value) ? 0 : switchSign ? -value : value;
	}

	/**
	 * QIF dates: "1/15/21", "1/15'21" (an apostrophe marks a year after 1999), "01/15/2021",
	 * " 1/ 5'98", "15.01.2021". The date options, when given, are a date pattern tried first.
	 */
	private LocalDate parseDate(String text) {
		if (text == null) {
			return null;
		}
		// Spaces are removed first, so " 1/ 5'98" is read as "1/5'98".
		String t = text.replace(" ", "").trim();
		if (t.length() == 0) {
			return null;
		}
		if (dateOptions != null && dateOptions.trim().length() > 0) {
			try {
				// A date that does not fit the pattern, or a pattern Joda-Time cannot use, raises
				// IllegalArgumentException and falls through.
				return DateTimeFormat.forPattern(dateOptions.trim()).parseLocalDate(t);
			} catch (IllegalArgumentException ex) {
				// fall back to the usual forms
			}
		}
		int apostrophe = t.indexOf('\'');
		if (apostrophe > 0) {
			String year = t.substring(apostrophe + 1);
			if (year.length() <= 2) {
				year = String.valueOf(2000 + parseIntSafe(year));
			}
			// "1/15'21" becomes "1/15/2021".
			t = t.substring(0, apostrophe) + "/" + year;
		} else {
			// The year follows the last slash, dash or dot.
			int cut = Math.max(t.lastIndexOf('/'), Math.max(t.lastIndexOf('-'), t.lastIndexOf('.')));
			if (cut > 0 && t.length() - cut - 1 == 2 && t.substring(cut + 1).matches("\\d\\d")) {
				// a two-digit year after a plain separator: 50 to 99 are 19xx, 00 to 49 are 20xx
				int yy = parseIntSafe(t.substring(cut + 1));
				// "15.01.21" becomes "15.01.2021" and "1/15/98" becomes "1/15/1998".
				t = t.substring(0, cut + 1) + (yy < 50 ? 2000 + yy : 1900 + yy);
			}
		}
		// usDates decides whether the first number is the month or the day.
		return DateParser.parseDate(t, usDates);
	}
}
