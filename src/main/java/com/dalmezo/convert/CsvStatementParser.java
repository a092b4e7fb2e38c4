package com.dalmezo.convert;

import com.csvreader.CsvReader;
import com.dalmezo.convert.account.SettingsStore;
import com.dalmezo.convert.currency.AccountSettings;
import com.dalmezo.convert.currency.DescriptionCleaner;
import com.dalmezo.convert.currency.HeaderMatcher;
import com.dalmezo.convert.util.ProgressCallback;
import com.dalmezo.convert.util.Statement;
import com.dalmezo.convert.util.StatementSource;
import com.dalmezo.util.DateParser;
import com.dalmezo.util.DateValue;
import com.dalmezo.util.MoneyParser;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.LocalDate;

/**
 * Reads a CSV statement (a user's bank export, the rows re-emitted by the column preview, or the
 * intermediate CSV of the PDF programs) and hands every transaction to the writer.
 *
 * Columns are named by the saved mapping ("Template": the account type, then one column name per
 * column, as the preview builds it, e.g. "Bank,Date,Payee,Amount") or, when there is none or it
 * does not fit the file's header row, by the header row itself through HeaderMatcher. Rows whose
 * date cell is not a date (header rows, section breaks, notes) are skipped.
 */
public final class CsvStatementParser extends BaseParser {
	private static final String NO_COLUMNS_MESSAGE = "Column configuration must be reconfigured.\n"
			+ "Run interactively with Preview Mode to configure columns.\nNo Transactions were created.";
	/** transaction-type words, from HeaderMatcher's credit and debit column names */
	private static final Pattern DEBIT_WORDS = Pattern.compile("\\b(debit|withdrawal|charge|paid out|purchase|subtraction|db|dr)s?\\b");
	private static final Pattern CREDIT_WORDS = Pattern.compile("\\b(credit|deposit|payment|paid in|return|addition|cr)s?\\b");
	private static final String[] SEPARATORS = { ",", ";", "\t" };

	private char separator;
	private boolean readUsDates;
	private boolean switchSign;
	private String template;
	private DescriptionCleaner cleaner;

	/** column index of each role (lower-case role name), first column wins */
	private Map<String, Integer> roles = new HashMap<String, Integer>();
	/** split columns: index and category */
	private List<Integer> splitColumns = new ArrayList<Integer>();
	private List<String> splitNames = new ArrayList<String>();
	private String templateType;

	public CsvStatementParser(StatementSource source, String title, char separator, boolean readUsDates,
			boolean switchSign, ArrayList batches, String template, DescriptionCleaner cleaner) {
		super(source, title, batches);
		this.separator = separator;
		this.readUsDates = readUsDates;
		this.switchSign = switchSign;
		this.template = template;
		this.cleaner = cleaner;
	}

	@Override
	public ArrayList newEntryList(BaseExporter target, ProgressCallback progress) {
		List<String[]> records = readRecords();
		int headerRow = findHeaderRow(records);
		String[] templateRoles = templateRoles();

		boolean useTemplate = templateRoles != null && indexOf(templateRoles, "date") >= 0;
		if (useTemplate && headerRow >= 0 && !templateFits(templateRoles, records.get(headerRow))) {
			log.onCaution("Saved column names do not match the column headings of this file; using the headings.\n");
			useTemplate = false;
		}
		if (useTemplate) {
			assignRoles(templateRoles);
		} else if (headerRow >= 0) {
			String[] header = records.get(headerRow);
			String[] names = new String[header.length];
			for (int i = 0; i < header.length; i++) {
				names[i] = header[i].toLowerCase().matches("[-+]?split<.*>") ? header[i] : HeaderMatcher.normalizeHeader(header[i]);
			}
			assignRoles(names);
		}

		Statement result;
		if (!roles.containsKey("date")) {
			log.onError(NO_COLUMNS_MESSAGE);
			result = new Statement(0, null, "");
		} else {
			result = convert(records, headerRow < 0 ? 0 : headerRow + 1, target, progress);
			result.hasHeader = headerRow >= 0;
			result.hasFooter = true;
		}
		ArrayList list = new ArrayList();
		list.add(result);
		return list;
	}

	/**
	 * Writes one account with one section of transactions.
	 */
	private Statement convert(List<String[]> records, int firstRow, BaseExporter target, ProgressCallback progress) {
		String accountType = accountType(target);
		boolean investment = "Invst".equals(accountType);
		boolean csvOut = target instanceof CsvExporter;
		boolean qifOut = "QIF".equals(target.currencyCode);
		int limit = source.toLowerCase().startsWith("csv") ? SettingsStore.retryLimit : SettingsStore.pageSize;

		int count = 0, skipped = 0;
		Statement totals = new Statement();
		String message = "";

		if (!target.startAccount(accountType, null, null, null, null, null, log)) {
			if (target.message != null && target.message.length() > 0) {
				log.onError(target.message);
			}
		} else {
			target.startTransactions(accountType, log);
			int total = records.size() - firstRow;
			for (int r = firstRow; r < records.size(); r++) {
				String[] row = records.get(r);
				if (progress != null && total > 0) {
					progress.reportProgress((r - firstRow + 1) * 100 / total);
				}
				LocalDate date = parseDate(cell(row, "date"), readUsDates);
				if (date == null) {
					if (row.length > 1 || cell(row, 0).length() > 0) {
						skipped++;
						settings.println("Skipped line " + (r + 1) + ": no date");
					}
					continue;
				}
				double amount = investment ? investmentWrite(row, date, target, limit, count + 1)
						: bankWrite(row, date, target, csvOut, qifOut, limit, count + 1);
				if (Double.isNaN(amount)) {
					skipped++;
					settings.println("Skipped line " + (r + 1) + ": no amount");
					continue;
				}
				count++;
				totals.tally(date, amount);
			}
			target.finishTransactions();
			target.endAccount();
			if (skipped > 0) {
				log.onInfo(skipped + " lines without a date or an amount were skipped.");
			}
			message = target.finish(log);
		}
		Statement stmt = totals.summary(count, message);
		stmt.validRows = count;
		stmt.skippedRows = skipped;
		stmt.type = accountType;
		stmt.hasMemo = switchSign;
		return stmt;
	}

	/**
	 * One bank, card or cash transaction. Returns the amount, or NaN when the row has none.
	 */
	private double bankWrite(String[] row, LocalDate date, BaseExporter target, boolean csvOut, boolean qifOut,
			int limit, int number) {
		double gross = parseAmount(cell(row, "gross amount"));
		double fee = parseAmount(cell(row, "transaction fee"));
		double refund = parseAmount(cell(row, "refund amount"));
		double[] splits = new double[splitColumns.size()];
		double splitSum = 0;
		boolean hasSplits = false;
		for (int i = 0; i < splits.length; i++) {
			splits[i] = parseAmount(cell(row, splitColumns.get(i)));
			if (!Double.isNaN(splits[i])) {
				splitSum += splits[i];
				hasSplits = true;
			}
		}
		for (double part : new double[] { gross, fee, refund }) {
			if (!Double.isNaN(part)) {
				splitSum += part;
				hasSplits = true;
			}
		}

		double amount = parseAmount(cell(row, "amount"));
		if (Double.isNaN(amount)) {
			double credit = parseAmount(cell(row, "credits"));
			double debit = parseAmount(cell(row, "debits"));
			if (!Double.isNaN(credit) || !Double.isNaN(debit)) {
				amount = (Double.isNaN(credit) ? 0 : Math.abs(credit)) - (Double.isNaN(debit) ? 0 : Math.abs(debit));
			} else if (hasSplits) {
				amount = splitSum;
			}
		}
		if (Double.isNaN(amount)) {
			return amount;
		}
		if (switchSign) {
			amount = -amount;
		}
		// a type column gives the sign to amounts written without one (all positive)
		String type = cell(row, "type");
		if (amount > 0 && typeSign(type) < 0) {
			amount = -amount;
		}

		String payeeText = cell(row, "payee");
		String payeeMemo = cell(row, "payee & memo");
		if (payeeText.length() == 0) {
			payeeText = payeeMemo;
		}
		String payee = payeeText;
		if (cleaner != null && payee.length() > 0) {
			String cleaned = cleaner.normalize(payee, null);
			if (cleaned != null && cleaned.trim().length() > 0) {
				payee = cleaned.trim();
			}
		}
		String memo = join(payeeMemo, cell(row, "memo"));
		memo = join(memo, cell(row, "memo add-on"));
		String original = cell(row, "origpayee");
		if (original.length() > 0 && !original.equalsIgnoreCase(payee) && !memo.contains(original)) {
			memo = join(memo, original);
		}
		String category = cell(row, "category");
		if (category.length() == 0) {
			category = cell(row, "account");
		}
		String checkNumber = cell(row, "number");
		String reference = cell(row, "transaction id");
		DateValue when = new DateValue(date);

		report(number, target, limit);
		if (hasSplits && !csvOut && (qifOut || target.headerEnabled)) {
			// the transaction is written once per split: OFX holds it and writes each part as its
			// own transaction, QIF writes split lines under it
			if (qifOut) {
				target.writeAmountLine(when, reference, type, payee, category, cell(row, "tag"), cell(row, "cleared"),
						checkNumber, memo, amount, false);
			} else {
				target.writeAmountLine(when, reference, type, payee, category, cell(row, "tag"), cell(row, "cleared"),
						checkNumber, memo, amount, true);
			}
			int written = 0;
			written += writeSplit(target, qifOut, gross, payee, category, memo);
			written += writeSplit(target, qifOut, fee, payee, "Transaction Fee", "Transaction Fee");
			written += writeSplit(target, qifOut, refund, payee, "Refund Amount", "Refund Amount");
			for (int i = 0; i < splits.length; i++) {
				written += writeSplit(target, qifOut, splits[i], payee, splitNames.get(i), memo);
			}
			if (!qifOut && written == 0) {
				target.writeMemorizedAmount(amount, payee, memo);
			}
		} else {
			target.writeAmountLine(when, reference, type, payee, category, cell(row, "tag"), cell(row, "cleared"),
					csvOut ? "," + CsvExporter.escapeCsv(checkNumber) + "\n" : checkNumber, memo, amount, false);
		}
		if (qifOut) {
			target.writeBlankLine();
		}
		return amount;
	}

	private int writeSplit(BaseExporter target, boolean qifOut, double value, String payee, String category, String memo) {
		if (Double.isNaN(value)) {
			return 0;
		}
		if (switchSign) {
			value = -value;
		}
		if (qifOut) {
			target.writeMemorizedAmount(value, category, memo);
			return 1;
		}
		return target.writeMemorizedAmount(value, payee, memo);
	}

	/**
	 * One investment transaction. Returns the total, or NaN when the row has neither an action nor a
	 * total.
	 */
	private double investmentWrite(String[] row, LocalDate date, BaseExporter target, int limit, int number) {
		String action = cell(row, "action");
		double total = parseAmount(cell(row, "total"));
		if (Double.isNaN(total)) {
			total = parseAmount(cell(row, "amount"));
		}
		if (action.length() == 0 && Double.isNaN(total)) {
			return Double.NaN;
		}
		TransactionType type = action.length() > 0 ? TransactionTypeLookup.findType(action) : null;
		if (type == null) {
			if (action.length() > 0) {
				log.onCaution("Unknown action \"" + action + "\", written as a cash transaction.\n");
			}
			type = TransactionTypeLookup.findType("None");
		}
		if (Double.isNaN(total)) {
			total = 0;
		}
		if (switchSign) {
			total = -total;
		}
		double shares = Math.abs(zeroIfNaN(parseAmount(cell(row, "quantity"))));
		double price = Math.abs(zeroIfNaN(parseAmount(cell(row, "price"))));
		double commission = Math.abs(zeroIfNaN(parseAmount(cell(row, "commission"))));
		String security = cell(row, "security name");
		String memo = join(cell(row, "memo"), cell(row, "memo add-on"));
		String payee = cell(row, "payee");
		String transfer = cell(row, "transfer accnt");
		report(number, target, limit);
		target.writeInvestment(new DateValue(date), cell(row, "transaction id"), type, security, cell(row, "symbol"),
				cell(row, "cusip"), null, cell(row, "category"), transfer, cell(row, "cleared"), memo, price, shares,
				commission, total, payee);
		return total;
	}

	private static double zeroIfNaN(double value) {
		return Double.isNaN(value) ? 0 : value;
	}

	/**
	 * The account type: the writer's account settings when they name one, else the type at the
	 * head of the mapping, else Bank.
	 */
	private String accountType(BaseExporter target) {
		String type = null;
		if (target.numberFormatter != null) {
			type = target.numberFormatter.getAccountType();
		}
		if (type == null || type.length() < 2) {
			type = templateType;
		}
		type = AccountSettings.toInternalAccountType(type);
		if (type == null || type.length() < 2) {
			type = "Bank";
		}
		return type;
	}

	// ------------------------------------------------------------------ reading

	/**
	 * Reads every record. The separator given by the caller is used unless the first lines hold
	 * none of it and hold another one (the preview always re-emits rows with commas).
	 */
	private List<String[]> readRecords() {
		List<String[]> records = new ArrayList<String[]>();
		if (input == null) {
			return records;
		}
		String text;
		try {
			byte[] bytes = input.readAllBytes();
			if (bytes.length >= 3 && (bytes[0] & 0xff) == 0xef && (bytes[1] & 0xff) == 0xbb && (bytes[2] & 0xff) == 0xbf) {
				text = new String(bytes, 3, bytes.length - 3, StandardCharsets.UTF_8);
			} else {
				text = new String(bytes, Charset.defaultCharset());
			}
		} catch (IOException ex) {
			log.onError("Error reading file: " + ex.getMessage());
			return records;
		}
		char sep = chooseSeparator(text);
		CsvReader reader = new CsvReader(new StringReader(text), sep);
		reader.setSkipEmptyRecords(true);
		reader.setSafetySwitch(false);
		try {
			while (reader.readRecord()) {
				String[] values = reader.getValues();
				for (int i = 0; i < values.length; i++) {
					values[i] = values[i] == null ? "" : values[i].replace('\u00a0', ' ').trim();
				}
				records.add(values);
			}
		} catch (IOException ex) {
			log.onError("Error reading file: " + ex.getMessage());
		}
		reader.close();
		return records;
	}

	private char chooseSeparator(String text) {
		String sample = text.length() > 4000 ? text.substring(0, 4000) : text;
		sample = sample.replaceAll("\"[^\"]*\"", "");
		if (sample.indexOf(separator) >= 0) {
			return separator;
		}
		for (String candidate : SEPARATORS) {
			if (sample.contains(candidate)) {
				settings.println("Separator '" + separator + "' not found, reading with '" + candidate + "'");
				return candidate.charAt(0);
			}
		}
		return separator;
	}

	/**
	 * The header row is the first of the first 20 rows that holds no date (in either order of day
	 * and month), names a date column and names at least one other known column; -1 when none does.
	 * The column preview shows the same row as its header.
	 */
	public static int findHeaderRow(List<String[]> records) {
		for (int r = 0; r < records.size() && r < 20; r++) {
			String[] row = records.get(r);
			if (row.length < 2) {
				continue;
			}
			boolean hasDate = false, namesDate = false, namesOther = false;
			for (String cell : row) {
				if (cell.length() == 0) {
					continue;
				}
				if (parseDate(cell, true) != null || parseDate(cell, false) != null) {
					hasDate = true;
					break;
				}
				if (cell.length() > 40) {
					continue;
				}
				String name = HeaderMatcher.normalizeHeader(cell);
				if (name.equals("date")) {
					namesDate = true;
				} else if (isRole(name)) {
					namesOther = true;
				}
			}
			if (!hasDate && namesDate && namesOther) {
				return r;
			}
		}
		return -1;
	}

	/**
	 * The column names of the saved mapping, without its account type, or null when there is no
	 * mapping. The preview joins the names with commas, a loaded preset with the CSV separator.
	 */
	private String[] templateRoles() {
		if (template == null || template.trim().length() == 0 || !template.replace(separator, ',').contains(",")) {
			return null;
		}
		String[] parts = template.replace(separator, ',').split(",", -1);
		String head = parts[0].trim();
		String type = AccountSettings.toInternalAccountType(head);
		if (isRole(head.toLowerCase()) && !"Bank".equals(type) && !"CCard".equals(type) && !"Invst".equals(type)) {
			// no account type in front
			return parts;
		}
		templateType = head;
		String[] names = new String[parts.length - 1];
		System.arraycopy(parts, 1, names, 0, names.length);
		return names.length >= 2 ? names : null;
	}

	/**
	 * The preview's test of a saved mapping, for its Date and Amount columns: each must agree with
	 * the heading in its position (headings of two characters or fewer are not checked). Payee is
	 * not tested here, so a payee column the user picked under another heading is kept.
	 */
	private boolean templateFits(String[] names, String[] header) {
		for (int i = 0; i < names.length && i < header.length; i++) {
			String name = names[i].trim();
			String heading = header[i];
			if (name.length() == 0 || heading == null || heading.length() <= 2) {
				continue;
			}
			String mapped = HeaderMatcher.normalizeHeader(heading);
			if (name.equalsIgnoreCase("Total") && mapped.equalsIgnoreCase("Amount")) {
				mapped = "Total";
			}
			if ((name.equalsIgnoreCase("Date") || name.equalsIgnoreCase("Amount")) && !name.equalsIgnoreCase(mapped)) {
				return false;
			}
		}
		return true;
	}

	private void assignRoles(String[] names) {
		roles.clear();
		splitColumns.clear();
		splitNames.clear();
		for (int i = 0; i < names.length; i++) {
			String name = names[i] == null ? "" : names[i].trim();
			String key = name.toLowerCase();
			if (key.matches("[-+]?split<.*>")) {
				String category = name.substring(name.indexOf('<') + 1, name.lastIndexOf('>'));
				if (category.length() > 0) {
					splitColumns.add(i);
					splitNames.add(category);
				}
				continue;
			}
			if (key.equals("refund")) {
				key = "refund amount";
			}
			if (key.length() > 0 && !roles.containsKey(key)) {
				roles.put(key, i);
			}
		}
		if (!roles.containsKey("amount") && roles.containsKey("total") && !roles.containsKey("credits")
				&& !roles.containsKey("debits")) {
			roles.put("amount", roles.get("total"));
		}
	}

	private static final String[] KNOWN_ROLES = { "date", "number", "payee", "payee & memo", "type", "amount", "credits",
			"debits", "category", "account", "tag", "memo", "memo add-on", "cleared", "transaction id", "gross amount",
			"transaction fee", "refund", "refund amount", "action", "security name", "symbol", "cusip", "quantity",
			"price", "commission", "total", "transfer accnt", "origpayee" };

	private static boolean isRole(String name) {
		return indexOf(KNOWN_ROLES, name) >= 0;
	}

	private static int indexOf(String[] names, String name) {
		for (int i = 0; i < names.length; i++) {
			if (names[i] != null && names[i].trim().equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	private String cell(String[] row, String role) {
		Integer index = roles.get(role);
		return index == null ? "" : cell(row, index.intValue());
	}

	private static String cell(String[] row, int index) {
		return index >= 0 && index < row.length && row[index] != null ? row[index] : "";
	}

	private static String join(String first, String second) {
		if (first.length() == 0) {
			return second;
		}
		if (second.length() == 0) {
			return first;
		}
		return first + " " + second;
	}

	// ------------------------------------------------------------------ values

	/**
	 * Month-first or day-first numeric dates as readUsDates says; month names and year-first dates
	 * in either case. A time after the date is ignored.
	 */
	private static LocalDate parseDate(String text, boolean readUsDates) {
		if (text == null) {
			return null;
		}
		text = text.trim();
		if (text.length() < 4 || text.length() > 40 || !text.matches(".*\\d.*")) {
			return null;
		}
		LocalDate date = DateParser.parseDate(text, readUsDates);
		if (date == null) {
			Matcher m = Pattern.compile("^(\\S+)[ T]\\d{1,2}:\\d{2}").matcher(text);
			if (m.find()) {
				date = DateParser.parseDate(m.group(1), readUsDates);
			}
		}
		if (date != null && (date.getYear() < 1900 || date.getYear() > 2200)) {
			return null;
		}
		return date;
	}

	/**
	 * Parses an amount such as "1,234.56", "1.234,56", "(12.00)", "12.00-", "-$5", "12.00 CR" or
	 * "12.00 DR". Blank or unreadable text gives NaN.
	 */
	static double parseAmount(String text) {
		if (text == null) {
			return Double.NaN;
		}
		String s = text.replaceAll("[\\s\u00a0]", "");
		if (s.length() == 0) {
			return Double.NaN;
		}
		boolean negative = false;
		String upper = s.toUpperCase();
		if (upper.endsWith("CR")) {
			s = s.substring(0, s.length() - 2);
		} else if (upper.endsWith("DR")) {
			s = s.substring(0, s.length() - 2);
			negative = true;
		}
		if (s.endsWith("-")) {
			s = s.substring(0, s.length() - 1);
			negative = true;
		} else if (s.endsWith("+")) {
			s = s.substring(0, s.length() - 1);
		}
		// currency signs and codes go; digits, separators, signs and brackets stay
		s = s.replaceAll("[^0-9.,'()+\\-]", "");
		if (!s.matches(".*\\d.*")) {
			return Double.NaN;
		}
		double value = MoneyParser.parseAmount(s);
		if (Double.isNaN(value)) {
			return value;
		}
		return negative ? -Math.abs(value) : value;
	}

	/**
	 * +1 for a credit type, -1 for a debit type, 0 when the type does not say (e.g. "Check", which
	 * keeps the amount's own sign). When both kinds of word occur, the earlier one wins.
	 */
	private static int typeSign(String type) {
		if (type == null || type.length() == 0) {
			return 0;
		}
		String t = type.toLowerCase().trim();
		if (t.equals("-")) {
			return -1;
		}
		if (t.equals("+")) {
			return 1;
		}
		Matcher debit = DEBIT_WORDS.matcher(t);
		Matcher credit = CREDIT_WORDS.matcher(t);
		int d = debit.find() ? debit.start() : Integer.MAX_VALUE;
		int c = credit.find() ? credit.start() : Integer.MAX_VALUE;
		if (d == c) {
			return 0;
		}
		return d < c ? -1 : 1;
	}
}
