/*
 * Reads the input stream as CSV records and replays them, section by section, to a BaseExporter. A
 * "!Type:" line closes the open section and opens a new one: it starts an account for account
 * types, then a transaction list. The next row is taken as the column names, and later rows are
 * written according to the section type until a blank line or the next "!Type:" line. open, close
 * and write share type, columns, accountOpen and sectionOpen, so close runs before each open and
 * once more at the end. Bank and investment rows are counted into the single Statement that is
 * returned.
 */
package com.dalmezo.convert;

import com.csvreader.CsvReader;
import com.dalmezo.convert.util.ProgressCallback;
import com.dalmezo.convert.util.Statement;
import com.dalmezo.convert.util.StatementSource;
import com.dalmezo.util.DateParser;
import com.dalmezo.util.DateValue;
import com.dalmezo.util.MoneyParser;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Reads the decrypted content of a QXF file. No existing code shows that format; it is read as the
 * sectioned CSV the CSV writer (CsvExporter) produces: a "!Type:&lt;type&gt;[;account[^fid][|account
 * id]]" line, a line of column names, then one line per record up to a blank line. A bare
 * "Date,Payee,..." column line outside a section opens a bank section. Each record goes to the writer (QIF or CSV).
 */
public final class QXFReader extends BaseParser {
	private BaseExporter target;
	private boolean qifOut;
	private boolean csvOut;
	/**
	 * type and columns describe the current section; both are null between sections, and rows
	 * reach write only once columns is set.
	 */
	private String type;
	private String[] columns;
	private boolean accountOpen;
	private boolean sectionOpen;
	/**
	 * Set after the exporter refuses an account, so the exporter's message is logged only for the
	 * first refusal.
	 */
	private boolean refused;
	/**
	 * Number of bank and investment records written; it becomes the statement's row count and
	 * drives report.
	 */
	private int count;
	/** the Switch signs setting: amounts and totals are written with their signs reversed, as the CSV reader does */
	private boolean switchSign;

	public QXFReader(StatementSource source, String title, boolean switchSign) {
		super(source, title);
		this.switchSign = switchSign;
	}

	@Override
	public ArrayList newEntryList(BaseExporter target, ProgressCallback progress) {
		this.target = target;
		this.qifOut = "QIF".equals(target.currencyCode);
		this.csvOut = target instanceof CsvExporter;
		List<String[]> records = readRecords();
		for (int i = 0; i < records.size(); i++) {
			String[] row = records.get(i);
			if (progress != null) {
				// Percent of records handled, e.g. record 3 of 12 reports 3*100/12 = 25.
				progress.reportProgress((i + 1) * 100 / records.size());
			}
			String head = row.length > 0 ? row[0] : "";
			// Empty records are kept and values are trimmed, so a blank or all-space line arrives
			// as a single empty value.
			if (row.length == 1 && head.length() == 0) {
				// a blank line ends the section
				close();
				continue;
			}
			if (head.startsWith("!Type:")) {
				close();
				// The CSV reader splits the spec at its commas, so the cells are joined back
				// before the six-character "!Type:" prefix is cut off; "!Type:Bank;Checking"
				// yields "Bank;Checking".
				open(String.join(",", row).substring(6));
				continue;
			}
			if (columns == null) {
				// Outside a section, only a row of at least three cells that starts "Date,Payee"
				// opens an implicit bank section, and that row becomes its header; other rows are
				// skipped.
				if (type == null && head.equalsIgnoreCase("Date") && row.length > 2 && row[1].equalsIgnoreCase("Payee")) {
					close();
					open("Bank");
					columns = row;
				} else if (type != null) {
					// Inside a section, the first row after the "!Type:" line is taken as the
					// column list, whatever it holds.
					columns = row;
				}
				continue;
			}
			write(row);
		}
		close();
		// finish runs after the last close, so the final section is ended before the exporter's
		// closing message is taken.
		String message = target.finish(log);
		ArrayList list = new ArrayList();
		Statement stmt = new Statement(count, null, message);
		stmt.hasHeader = true;
		stmt.hasFooter = true;
		stmt.validRows = count;
		list.add(stmt);
		return list;
	}

	private List<String[]> readRecords() {
		List<String[]> records = new ArrayList<String[]>();
		if (input == null) {
			return records;
		}
		try {
			String text = new String(input.readAllBytes(), Charset.defaultCharset());
			CsvReader reader = new CsvReader(new StringReader(text), ',');
			reader.setSkipEmptyRecords(false);
			// Turning the safety switch off lifts the library's size limits on very long records.
			reader.setSafetySwitch(false);
			while (reader.readRecord()) {
				String[] values = reader.getValues();
				for (int i = 0; i < values.length; i++) {
					values[i] = values[i] == null ? "" : values[i].trim();
				}
				records.add(values);
			}
			reader.close();
		} catch (IOException ex) {
			log.onError("Error reading file: " + ex.getMessage());
		}
		return records;
	}

	private static boolean isAccountType(String t) {
		return "Bank".equals(t) || "CCard".equals(t) || "Cash".equals(t) || "Invst".equals(t) || "Oth A".equals(t)
				|| "Oth L".equals(t);
	}

	/** "Bank", or "Invst;Brokerage^fid|acct" with the account name, FID and account id. */
	private void open(String spec) {
		// The spec "Invst;Brokerage^123|456" gives type "Invst", name "Brokerage", fid "123" and
		// account id "456"; the part after "|" is cut off before the "^" is looked for.
		String t = spec;
		String name = null, fid = null, acctId = null;
		int semi = spec.indexOf(';');
		if (semi >= 0) {
			t = spec.substring(0, semi);
			name = spec.substring(semi + 1);
			int bar = name.indexOf('|');
			if (bar >= 0) {
				acctId = name.substring(bar + 1);
				name = name.substring(0, bar);
			}
			int caret = name.indexOf('^');
			if (caret >= 0) {
				fid = name.substring(caret + 1);
				name = name.substring(0, caret);
			}
		}
		type = t.trim();
		columns = null;
		if (isAccountType(type)) {
			// Only account types start an account; list sections such as Cat, Tag or Security go
			// straight to startTransactions. After a refusal sectionOpen stays false, so write
			// drops the section's rows.
			accountOpen = target.startAccount(type, name, fid, null, acctId, null, log);
			if (!accountOpen) {
				if (!refused && target.message != null && target.message.length() > 0) {
					log.onError(target.message);
				}
				refused = true;
				return;
			}
		}
		sectionOpen = target.startTransactions(type, log);
	}

	private void close() {
		if (sectionOpen) {
			target.finishTransactions();
		}
		if (accountOpen) {
			target.endAccount();
		}
		// The flags are reset even when no call was made, so a blank line followed by a header
		// ends each block only once.
		sectionOpen = false;
		accountOpen = false;
		type = null;
		columns = null;
	}

	private String cell(String[] row, String column) {
		// Columns are matched by position and by case-insensitive name; a missing column or a
		// short row gives "", which amount turns into 0 and parseDate into null.
		for (int i = 0; i < columns.length && i < row.length; i++) {
			if (columns[i].equalsIgnoreCase(column)) {
				return row[i];
			}
		}
		return "";
	}

	private void write(String[] row) {
		// Security rows are written even when no section is open.
		if (!sectionOpen && !"Security".equals(type)) {
			return;
		}
		if ("Security".equals(type)) {
			target.writeMemo(cell(row, "Security Name"), cell(row, "Symbol"), cell(row, "Cusip"), cell(row, "Type"));
		} else if ("Prices".equals(type)) {
			LocalDate date = parseDate(cell(row, "Date"));
			if (date != null) {
				target.writeDated(new DateValue(date), cell(row, "Symbol"), cell(row, "Price"));
			}
		} else if ("Cat".equals(type)) {
			target.writeTaxLine(cell(row, "Category Name"), cell(row, "Type"), cell(row, "Tax Related").length() > 0,
					cell(row, "Tax Line"), cell(row, "Description"));
		} else if ("Tag".equals(type)) {
			target.writeNameLine(cell(row, "Tag Name"), cell(row, "Description"));
		} else if ("Account".equals(type)) {
			target.writeTransaction(cell(row, "Account Name"), cell(row, "Description"), cell(row, "Account Type"),
					cell(row, "Description"), cell(row, "Line of Credit"));
		} else if ("Invst".equals(type)) {
			writeInvestment(row);
		} else if (isAccountType(type)) {
			writeBank(row);
		}
	}

	private void writeBank(String[] row) {
		LocalDate date = parseDate(cell(row, "Date"));
		if (date == null) {
			return;
		}
		double amount = switchSign ? -amount(cell(row, "Amount")) : amount(cell(row, "Amount"));
		String number = cell(row, "Number");
		count++;
		report(count, target);
		// For CSV output the number is passed as an escaped field with a leading comma and a line
		// end; other writers get it as read.
		target.writeAmountLine(new DateValue(date), "", "", cell(row, "Payee"), cell(row, "Category"), cell(row, "Tag"),
				cell(row, "Cleared"), csvOut ? "," + CsvExporter.escapeCsv(number) + "\n" : number, cell(row, "Memo"),
				amount, false);
		if (qifOut) {
			target.writeBlankLine();
		}
	}

	private void writeInvestment(String[] row) {
		LocalDate date = parseDate(cell(row, "Date"));
		if (date == null) {
			return;
		}
		String action = cell(row, "Action");
		TransactionType t = action.length() > 0 ? TransactionTypeLookup.findType(action) : null;
		if (t == null) {
			// An empty or unknown action falls back to the "None" transaction type.
			t = TransactionTypeLookup.findType("None");
		}
		String category = cell(row, "Category");
		String transfer = "";
		// A bracketed category such as "[Savings]" names a transfer account: it is written as
		// transfer "Savings" with an empty category.
		if (category.startsWith("[") && category.endsWith("]")) {
			transfer = category.substring(1, category.length() - 1);
			category = "";
		}
		count++;
		report(count, target);
		target.writeInvestment(new DateValue(date), "", t, cell(row, "Security Name"), "", "", null, category, transfer,
				cell(row, "Cleared"), cell(row, "Memo"), amount(cell(row, "Price")), amount(cell(row, "Units")),
				amount(cell(row, "Commission")), switchSign ? -amount(cell(row, "Total")) : amount(cell(row, "Total")), "");
	}

	private static double amount(String text) {
		if (text == null || text.length() == 0) {
			return 0;
		}
		double value = MoneyParser.parseAmount(text);
		// Empty text and text that MoneyParser cannot read (NaN) both become 0, so a bad cell
		// writes a zero instead of stopping the import.
		return Double.isNaN(value) ? 0 : value;
	}

	/** Month first when that reads, else day first (the writer uses either order). */
	private static LocalDate parseDate(String text) {
		if (text == null || text.length() == 0) {
			return null;
		}
		LocalDate date = DateParser.parseDate(text, true);
		// A date that cannot be read month first, for example because its first part is above 12,
		// is tried again day first.
		return date != null ? date : DateParser.parseDate(text, false);
	}
}
