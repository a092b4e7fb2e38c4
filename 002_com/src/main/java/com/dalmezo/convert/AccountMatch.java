/*
 * Holds one account found while scanning statement rows: its upper-cased number, optional branch
 * and sort code, and the rows where its section starts and ends. The parser asks matchesNumber
 * whether a newly found number belongs to an existing account, and filterStatements cuts a row
 * list down to one account's section.
 */
package com.dalmezo.convert;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

final class AccountMatch {
	Row startStatement;
	Row endStatement;
	String number;
	private String branch;
	private String sortCode;
	private PdfStatementParser parser;

	/**
	 * number must not be null because it is upper-cased here; a null branch leaves the field null.
	 */
	public AccountMatch(PdfStatementParser parser, Row startStatement, String number, String branch, String sortCode) {
		this.parser = parser;
		this.startStatement = startStatement;
		if (branch != null) {
			this.branch = branch;
		}
		this.number = number.toUpperCase();
		this.sortCode = sortCode;
	}

	/**
	 * A chosenPage of 0 accepts every page. Otherwise an account number of two or more characters
	 * decides, tried as a branch and then as a number. Only without one is a positive chosenPage
	 * compared one-based, so page index 2 matches chosenPage 3, while a negative chosenPage
	 * accepts every page.
	 */
	public final boolean matchesPage(int pageNumber, int chosenPage, final String accountNumber) {
		if (chosenPage == 0) {
			return true;
		} else if (accountNumber != null  &&  accountNumber.length() > 1) {
			if (matchesNumber(accountNumber, true, null)  ||  matchesNumber(accountNumber, false, null)) {
				return true;
			}
		} else if (chosenPage > 0) {
			if (pageNumber + 1 == chosenPage) {
				return true;
			}
		} else if (chosenPage < 0) {
			return true;
		}
		return false;
	}

	/**
	 * When both sort codes exist, their first five characters must agree. As a branch, a null
	 * branch adopts accountNumber and matches. As a number, it matches ignoring case, when both
	 * are all zeros, or when the last four characters agree after leading zeros are stripped
	 * (00123456 and 9923456 share 3456). With fontInfo.locked, it also matches within edit
	 * distance 2 when both stripped values have at least eight characters.
	 */
	public final boolean matchesNumber(String accountNumber, boolean isBranch, String statementSortCode) {
		if (accountNumber == null) {
			return false;
		} else if (statementSortCode != null  &&  this.sortCode != null) {
			final String regularSortCode = statementSortCode.substring(0, 5);
			if (!regularSortCode.equals(this.sortCode.substring(0, 5))) {
				return false;
			}
		}

		if (isBranch) {
			if (branch == null) {
				branch = accountNumber;
				return true;
			} else if (branch.equals(accountNumber)) {
				return true;
			}
		} else if (number.equalsIgnoreCase(accountNumber)) {
			return true;
		} else {
			final String normalizedAccountNumber = StringUtils.stripStart(accountNumber, "0");
			final String stripedNumber = StringUtils.stripStart(number, "0");
			int normRank = normalizedAccountNumber.length();
			int striplength = stripedNumber.length();

			if (striplength == 0  &&  normRank == 0) {
				return true;
			} else if (normRank >= 4  &&  striplength >= 4
					&&  stripedNumber.substring(striplength - 4).equals(normalizedAccountNumber.substring(normRank - 4))) {
				return true;
			} else if (parser.fontInfo.locked  &&  normRank >= 8  &&  striplength >= 8
					&&  ConvertUtils.editDistance(normalizedAccountNumber.toUpperCase(), stripedNumber) <= 2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For example, number 123 and branch 45 give "123-45", and an empty number gives just the
	 * branch.
	 */
	public final String fullNumber() {
		String fullNumber = "";

		if (number.length() > 0) {
			fullNumber = number;
		}
		if (branch != null  &&  branch.length() > 0) {
			fullNumber += (fullNumber.length() > 0 ? "-" : "") + branch;
		}

		return fullNumber;
	}

	/**
	 * Runs only when fontInfo selects an account, and removes rows from statements in place. Rows
	 * start as kept. ma's start row switches to dropping, this account's start row switches back
	 * to keeping, and every row after endStatement is dropped.
	 */
	public final ArrayList<Row> filterStatements(AccountMatch ma, ArrayList<Row> statements) {
		Row startFilterAt = null;
		Row startMaAt = null;
		Row endMaAt = null;

		if (parser.fontInfo.accountSeq > 0 || (parser.fontInfo.accountNo != null  && parser.fontInfo.accountNo.length() > 1)) {
			parser.textSink.translate("\n** Chose account " + toString());

			startMaAt = ma.startStatement;
			endMaAt = startStatement;

			if (endStatement != null) {
				startFilterAt = endStatement;
			}
		}

		if (endMaAt != null  ||  startFilterAt != null) {
			boolean started = endMaAt == null  ||  startMaAt != null;
			Iterator<Row> iter3 = statements.iterator();
			while (iter3.hasNext()) {
				Row pdfItem = iter3.next();
				if (pdfItem.equals(endMaAt)) {
					started = true;
				} else if (pdfItem.equals(startMaAt)) {
					started = false;
				}

				if (!started) {
					iter3.remove();
				}
				if (pdfItem.equals(startFilterAt)) {
					started = false;
				}
			}
		}
		return statements;
	}

	@Override
	public final String toString() {
		return "Account number: " + number + (branch != null ? "/" + branch : "") + " starting at " + startStatement.toString();
	}

}
