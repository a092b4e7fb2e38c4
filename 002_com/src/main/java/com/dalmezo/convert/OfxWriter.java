/*
 * Writes converted bank, credit card and investment records as an OFX SGML file in its QFX or QBO
 * form. The constructor writes the plain-text header. startAccount opens the OFX root and the
 * sign-on response, and startTransactions opens one statement aggregate per section.
 * writeAmountLine, writeMemorizedAmount and writeInvestment then emit the section's transactions,
 * finishTransactions closes the section, and finish closes the root, so calls must come in that
 * order. Across these calls the methods share the open-tag depth, a running balance, the latest
 * date seen, a record counter used in generated transaction ids, and the securities list that
 * investment sections fill and then write out as a security list.
 */
package com.dalmezo.convert;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import org.joda.time.LocalDate;

import com.dalmezo.convert.dates.Security;
import com.dalmezo.util.DateValue;

/**
 * Writes converted transactions as an OFX (SGML) file for Quicken (QFX) or QuickBooks (QBO).
 */
public final class OfxWriter extends BaseExporter {

	/**
	 * Optional header values keyed by header name; the constructor writes NONE for SECURITY,
	 * OLDFILEUID or NEWFILEUID when the map has no entry for it.
	 */
	private Map values = new TreeMap();

	/**
	 * Starts as the formatter's account type; startAccount replaces it with the section's type,
	 * turning Cash into Bank, and turns Invst into Bank when investment statements cannot be
	 * written.
	 */
	private String accountType = null;
	/**
	 * The pending fields hold one memorized transaction that writeAmountLine kept back, until
	 * writeMemorizedAmount writes it once for each split amount.
	 */
	private String pendingNote;
	private String pendingName;
	private String pendingCheckNum;
	private String pendingMemo;
	private String pendingType;
	private String pendingDescription;
	/**
	 * True for any format whose name starts with q, so both QFX and QBO get the FID checks and the
	 * INTU.BID element.
	 */
	private boolean isQuicken;
	/**
	 * Number of tabs put before each line; openTag raises it and closeTag lowers it, never below
	 * zero.
	 */
	private int indentLevel;
	/**
	 * Taken from the constructor's problemFlag and written as a seven-digit part of every
	 * generated FITID.
	 */
	private int sequenceNumber;
	private boolean active = true;
	private DateValue today;
	/**
	 * Despite its name, this keeps the latest transaction date seen, because it is replaced only
	 * when it falls before the new date; it becomes the DTASOF of the ledger balance.
	 */
	private DateValue earliestDate = new DateValue(1900,1,1);
	/**
	 * Starts at the constructor's converterProgress value, gains each written amount, and goes
	 * back to zero after a bank or credit card section is closed.
	 */
	private double balance;
	private boolean startWritten;
	/**
	 * Shared with the caller, since findOrCreateSecurity appends to this list; finishTransactions
	 * writes every entry into the security list.
	 */
	private ArrayList securities;
	private HashSet seenKeys = new HashSet();
	private DateValue pendingDate;
	/** false for QBO, which takes no investment statements */
	private boolean investmentSupported;
	/** ACCTTYPE of a bank account */
	private String bankAccountType = "CHECKING";
	
	/**
	 * Writes the OFX header as soon as the writer is built, so the first byte reaching the stream
	 * is the OFXHEADER line. The writer disables itself when the file name does not contain the
	 * format name, for example writing QFX output to a file named "out.txt".
	 */
	public OfxWriter(String fileName, OutputStream os, com.dalmezo.convert.currency.AccountSettings formatter, String ofxName, 
			String ofxType, ArrayList securities, 
			boolean holdMemorized, double converterProgress, 
			boolean includeHeader, boolean noteOnly, int problemFlag) {
		super(fileName, ofxType, false, false, false);
		
		if (fileName.toLowerCase().contains(ofxType.toLowerCase()) == false) {
			this.disable();
		}
		this.out = new BufferedOutputStream(os);

		this.numberFormatter = formatter;
		this.balance = converterProgress;
		this.sequenceNumber = problemFlag;
		this.accountType = formatter.getAccountType();
		this.defaultName = ofxName;
		// QBO output gets no investment statement, so an Invst account is written as a bank
		// account (see startAccount).
		this.isQuicken = ofxType.toLowerCase().startsWith("q");
		this.noteMode = holdMemorized;
		// When holdMemorized is true, writeAmountLine holds back memorized transactions instead of
		// writing them.
		this.headerEnabled = holdMemorized;
		this.dateEnabled = false;
		this.investmentSupported = !ofxType.equalsIgnoreCase("qbo");
		this.securities = securities;
		LocalDate today1 = new LocalDate();
		this.today = new DateValue(today1.getYear(), today1.getMonthOfYear(), 
		today1.getDayOfMonth());
		// indentLevel is still zero here, so the header lines carry no tabs; each ends in CRLF,
		// and a blank line separates the header from the SGML body.
		this.writeLine("OFXHEADER:100");
		this.writeLine("DATA:OFXSGML");
		this.writeLine("VERSION:102");
		this.writeRaw("SECURITY:");
		String string;
		if ((string = (String) this.values.get("SECURITY")) == null) {
			string = "NONE";
		}
		this.writeLine(string);
		this.writeLine("ENCODING:USASCII");
		this.writeLine("CHARSET:1252");
		this.writeLine("COMPRESSION:NONE");
		this.writeRaw("OLDFILEUID:");
		if ((string = (String) this.values.get("OLDFILEUID")) == null) {
			string = "NONE";
		}
		this.writeLine(string);
		this.writeRaw("NEWFILEUID:");
		if ((string = (String) this.values.get("NEWFILEUID")) == null) {
			string = "NONE";
		}
		this.writeLine(string);
		this.writeLine("");
		this.indentLevel = 0;
	}

	/**
	 * Opens the OFX root and writes the sign-on response for the account. The FID is checked only
	 * for Q-named formats, and a missing or bad FID is replaced by a default and reported to the
	 * listener. Returns whatever the base class left in accountOpen; when that is false, nothing
	 * is written.
	 */
	@Override
	public final boolean startAccount(String accountType, String accountName, String accountId, String bankName, String description, String currency, 
			com.dalmezo.util.StatusListener listener) {
		super.startAccount(accountType, accountName, accountId, bankName, description, currency, listener);
		if (this.accountOpen) {
			String fid;
			fid = this.numberFormatter.getFid();
			// Cash accounts are treated as Bank for the FID choice, the mismatch warning and the
			// stored account type.
			if ("Cash".equals(accountType)) {
				accountType = "Bank";
			}
			if (this.isQuicken) {
				String qos;
				qos = this.currencyCode.equalsIgnoreCase("QBO") ? "QuickBooks" : "Quicken";
				if ((!accountType.equalsIgnoreCase(this.numberFormatter.getAccountType())) && 
						(listener != null)) {
					listener
						.onDetail("Warning - creating a "
								+ com.dalmezo.convert.account.AccountNames.toBankName(accountType)
								+ " account but "
								+ qos
								+ " FID is for a "
								+ com.dalmezo.convert.account.AccountNames.toBankName(this.numberFormatter
										.getAccountType()));
				}
				String ad = qos + " FID is ";
				// A null FID, or one of fewer than 4 characters, gets a default chosen by account
				// type and format; for example a CCard account in QBO output with FID "123" gets
				// "07492".
				if ((fid == null) || (fid.length() < 4)) {
					String fid1 = null;
					if (accountType.equals("Invst")) {
						fid1 = "09999";
					} else if (accountType.equals("CCard")) {
						fid1 = this.currencyCode.equalsIgnoreCase("QBO") ? "07492" : "04894";
					} else {
						fid1 = this.currencyCode.equalsIgnoreCase("QBO") ? "02430" : "01601";
					}
					if (listener != null) {
						listener
							.onDetail(ad
									+ " Not Found, using default value of "
									+ fid1);
					}
					fid = fid1;
				} else if (!fid.matches("^-?[0-9]+(\\.[0-9]+)?$")) {
					fid = "1234";
					if (listener != null) {
						listener
							.onDetail(ad
									+ " is not numeric, using default value of "
									+ fid);
					}
				} else if (listener != null) {
					listener.onProgress(ad + fid);
				}
			}
			// The FID is also kept as brokerId, which becomes the BROKERID of investment
			// statements.
			this.brokerId = fid;
			this.openTag("OFX");
			this.openTag("SIGNONMSGSRSV1");
			this.openTag("SONRS");
			this.openTag("STATUS");
			this.writeElement("CODE", "0", 0);
			this.writeElement("SEVERITY", "INFO", 0);
			this.closeTag("STATUS");
			this.writeElement("DTSERVER", this.today.toCompactString(), 0);
			this.writeElement("LANGUAGE", "ENG", 0);
			this.openTag("FI");
			this.writeElement("ORG", "FI", 0);
			if (fid != null) {
				this.writeElement("FID", fid, 0);
			}
			this.closeTag("FI");
			if (this.isQuicken) {
				// INTU.BID repeats the FID, cut to at most 5 characters.
				this.writeElement("INTU.BID", fid, 5);
			}
			this.closeTag("SONRS");
			this.closeTag("SIGNONMSGSRSV1");
			this.accountType = accountType;
			// With QBO output, an Invst account is stored as Bank, so startTransactions writes its
			// investment sections as bank statements.
			if ((accountType.equalsIgnoreCase("Invst")) && (!this.investmentSupported)) {
				if (listener != null) {
					listener
						.onCaution("Investment account is not supported.  Converting bank transactions to a bank account");
				}
				this.accountType = "Bank";
			}
			// Counted once per account that was opened.
			this.entryCount += 1;
		}
		return this.accountOpen;
	}

	/**
	 * Opens the statement aggregate for one input section and returns whether its transactions
	 * will be written. A false return leaves no open aggregate, and because transactionType is
	 * cleared on the rejecting paths, writeAmountLine and writeInvestment then do nothing.
	 * Security sections only return true inside an investment account and open no tags.
	 */
	@Override
	public final boolean startTransactions(String inputName, com.dalmezo.util.StatusListener listener) {
		String type;
		String acctNumber;
		String routing = null;
		boolean bank;
		super.startTransactions(inputName, listener);
		// The section type comes from the display name of the input name; Security, Bank, CCard,
		// Invst and Cash are handled, and any other type is rejected.
		if ((type = com.dalmezo.convert.account.AccountNames.toDisplayName(
				inputName)).equals("Security")) {
			if ("Invst".equals(this.accountType)) {
				return true;
			}
			this.transactionType = null;
			return false;
		} else if ((type.equals("Bank")) || (type.equals("CCard"))
				|| (type.equals("Invst")) || (type.equals("Cash"))) {
			if (this.accountOpen) {
				acctNumber = this.numberFormatter.getAccountNumber();
				String msgSuffix = "Account number ";
				String currencySuffix = ", Currency " + this.numberFormatter.getCurrency();
				// An account number that is null or shorter than 3 characters becomes a
				// placeholder number; the "not found" detail is not reported when the base class's
				// skipSecondary is set.
				if ((acctNumber == null) || (acctNumber.length() < 3)) {
					acctNumber = "1234567890";
					if ((listener != null) && (!super.skipSecondary)) {
						listener.onDetail(msgSuffix
								+ " not found, using default value of " + acctNumber
								+ currencySuffix);
					}
				} else if (listener != null) {
					listener.onProgress(msgSuffix + acctNumber
							+ currencySuffix);
				}
				// For QBO output, account numbers under 6 characters only draw a warning and are
				// still used.
				if ((this.currencyCode.equalsIgnoreCase("QBO"))
						&& (acctNumber.length() < 6) && (listener != null)) {
					listener.onDetail("Account number is very short, may generate a QuickBooks error");
				}
				// Cash sections and investment sections of a bank-only account are written as bank statements
				bank = type.equalsIgnoreCase("Bank") || 
						(this.transactionType.equalsIgnoreCase("Cash")) || 
						(this.accountType.equals("Bank") && 
								(type.equalsIgnoreCase("Invst")));
				routing = this.numberFormatter.getRoutingNumber();
				if (bank) {
					if (type.equalsIgnoreCase("Invst")) {
						this.transactionType = "Bank";
					}
					String routingMsg = "Bank routing number ";
					if ((routing == null) || (routing.length() < 6)) {
						routing = "122000661";
						if (listener != null) {
							listener.onProgress (routingMsg
									+ "not found, using default value of " + routing);
						}
					} else if (!routing
							.matches("^((0[0-9])|(1[0-2])|(2[1-9])|(3[0-2])|(6[1-9])|(7[0-2])|80)([0-9]{7})$")) {
						// A routing number must be nine digits whose first two fall in 00–12,
						// 21–32, 61–72 or 80; shorter or non-matching values are replaced by the
						// default.
						routing = "122000661";
						if (listener != null) {
							listener.onDetail(routingMsg
											+ "is not valid, using default value of "
											+ routing);
						}
					} else if (listener != null) {
						listener.onProgress(routingMsg + routing);
					}
				}
				// Each of the three aggregates below is closed by the matching branch of
				// finishTransactions, which picks its branch from transactionType, so the two must
				// stay in step.
				if (bank) {
					this.openTag("BANKMSGSRSV1");
					this.openTag("STMTTRNRS");
					this.writeElement("TRNUID", "0", 0);
					this.openTag("STATUS");
					this.writeElement("CODE", "0", 0);
					this.writeElement("SEVERITY", "INFO", 0);
					this.closeTag("STATUS");
					this.openTag("STMTRS");
					this.writeElement("CURDEF", this.numberFormatter.getCurrency(), 0);
					this.openTag("BANKACCTFROM");
					// BANKID is cut to 9 characters and ACCTID to 22.
					this.writeElement("BANKID", routing, 9);
					this.writeElement("ACCTID", acctNumber, 22);
					this.writeElement("ACCTTYPE", this.bankAccountType, 0);
					this.closeTag("BANKACCTFROM");
					this.openTag("BANKTRANLIST");
				} else if (type.equalsIgnoreCase("CCard")) {
					this.openTag("CREDITCARDMSGSRSV1");
					this.openTag("CCSTMTTRNRS");
					this.writeElement("TRNUID", "0", 0);
					this.openTag("STATUS");
					this.writeElement("CODE", "0", 0);
					this.writeElement("SEVERITY", "INFO", 0);
					this.closeTag("STATUS");
					this.openTag("CCSTMTRS");
					this.writeElement("CURDEF", this.numberFormatter.getCurrency(), 0);
					this.openTag("CCACCTFROM");
					this.writeElement("ACCTID", acctNumber, 22);
					this.closeTag("CCACCTFROM");
					this.openTag("BANKTRANLIST");
				} else if (type.equalsIgnoreCase("Invst")) {
					this.openTag("INVSTMTMSGSRSV1");
					this.openTag("INVSTMTTRNRS");
					this.writeElement("TRNUID", "0", 0);
					this.openTag("STATUS");
					this.writeElement("CODE", "0", 0);
					this.writeElement("SEVERITY", "INFO", 0);
					this.closeTag("STATUS");
					this.openTag("INVSTMTRS");
					this.writeElement("DTASOF", this.today.toCompactString(), 0);
					this.writeElement("CURDEF", this.numberFormatter.getCurrency(), 0);
					this.openTag("INVACCTFROM");
					this.writeElement("BROKERID", super.brokerId, 22);
					this.writeElement("ACCTID", acctNumber, 22);
					this.closeTag("INVACCTFROM");
					this.openTag("INVTRANLIST");
					// Cleared so the first writeInvestment of this section writes DTSTART and
					// DTEND.
					this.startWritten = false;
				} else {
					return false;
				}
			} else {
				this.transactionType = null;
				return false;
			}
		} else {
			this.status = "Invalid Section Type for " + this.currencyCode;
			// Assigns null to transactionType and always returns false, so later writes for this
			// section are ignored.
			return (this.transactionType = null) != null;
		}
		return true;
	}

	/**
	 * Closes whatever statement startTransactions opened, then lets the base class finish the
	 * section. Bank and credit card sections end with a LEDGERBAL built from the running balance
	 * and the latest date seen. Investment sections end with an empty position list, zero balances
	 * and a security list.
	 */
	@Override
	public final void finishTransactions() {
		if (this.transactionType != null) {
			if ((this.transactionType.equalsIgnoreCase("Bank")) || 
					(this.transactionType.equalsIgnoreCase("Cash"))) {
				this.closeTag("BANKTRANLIST");
				this.openTag("LEDGERBAL");
				this.writeElement("BALAMT", this.amountUsFormat.format(this.balance),
						0);
				this.writeElement("DTASOF", this.earliestDate.toCompactString(), 0);
				this.closeTag("LEDGERBAL");
				this.closeTag("STMTRS");
				this.closeTag("STMTTRNRS");
				this.closeTag("BANKMSGSRSV1");
				// Reset so the next bank or credit card section's balance starts from zero; the
				// balance is not reset after an investment section.
				this.balance = 0.0D;
			} else if (this.transactionType.equalsIgnoreCase("CCard")) {
				this.closeTag("BANKTRANLIST");
				this.openTag("LEDGERBAL");
				this.writeElement("BALAMT", this.amountUsFormat.format(this.balance),
						0);
				this.writeElement("DTASOF", this.earliestDate.toCompactString(), 0);
				this.closeTag("LEDGERBAL");
				this.closeTag("CCSTMTRS");
				this.closeTag("CCSTMTTRNRS");
				this.closeTag("CREDITCARDMSGSRSV1");
				this.balance = 0.0D;
			} else if (this.transactionType.equalsIgnoreCase("Invst")) {
				this.closeTag("INVTRANLIST");
				// Every security in the shared list is written as STOCKINFO, whatever its type,
				// and the list is not cleared here.
				this.openTag("INVPOSLIST");
				this.closeTag("INVPOSLIST");
				this.openTag("INVBAL");
				this.writeElement("AVAILCASH", "0", 0);
				this.writeElement("MARGINBALANCE", "0", 0);
				this.writeElement("SHORTBALANCE", "0", 0);
				this.closeTag("INVBAL");
				this.closeTag("INVSTMTRS");
				this.closeTag("INVSTMTTRNRS");
				this.closeTag("INVSTMTMSGSRSV1");
				this.openTag("SECLISTMSGSRSV1");
				this.openTag("SECLIST");
				for (Security security : (ArrayList<Security>) this.securities) {
					this.openTag("STOCKINFO");
					this.openTag("SECINFO");
					this.openTag("SECID");
					// A security with no CUSIP is given a placeholder, which is stored back on the
					// Security object.
					if (security.cusip == null) {
						this.moneyLog
								.onCaution("No Cusip found for " + security.name
										+ ", using dummy value");
						security.cusip = "123456789";
					}
					this.writeElement("UNIQUEID", security.cusip, 32);
					// Nine characters made of three digits, five letters or digits, and a final
					// digit count as a CUSIP; an id such as "MUTF:ABCDX" is written as TICKER.
					this.writeElement("UNIQUEIDTYPE", security.cusip.matches("[0-9]{3}[A-Z0-9]{5}[0-9]")? "CUSIP" : "TICKER", 0);
					this.closeTag("SECID");
					this.writeElement("SECNAME", security.name, 120);
					if ((security.ticker != null) && (security.ticker.length() > 0)) {
						this.writeElement("TICKER", security.ticker, BaseParser.LONG_LENGTH);
					}
					this.closeTag("SECINFO");
					this.closeTag("STOCKINFO");
				}
				this.closeTag("SECLIST");
				this.closeTag("SECLISTMSGSRSV1");
			}
		}
		super.finishTransactions();
	}

	/** The bank account type that an input names (an OFX ACCTTYPE); empty keeps CHECKING. */
	public final void setBankAccountType(String type) {
		if (type != null && type.length() > 0) {
			this.bankAccountType = type;
		}
	}

	/** An input's own ledger balance and its date, written at the section's end in place of the running sum. */
	public final void setLedgerBalance(double amount, DateValue date) {
		// writeAmountLine keeps adding to balance, so this value stands as given only if it is set
		// after the section's last amount.
		this.balance = amount;
		if (date != null) {
			this.earliestDate = date;
		}
	}

	/**
	 * Registers the security in the shared list without writing anything; the found or new
	 * Security is discarded.
	 */
	@Override
	public final void writeMemo(String securityName, String ticker, String cusip, String securityType) {
		this.findOrCreateSecurity(securityName, ticker, cusip, securityType);
	}

	/**
	 * Looks up a security by name, by ticker, or by a CUSIP longer than 5 characters, comparing
	 * without case, and takes the first list entry that matches. If none matches, it appends a new
	 * one. Null arguments are treated as empty. When there is no list at all it returns null and
	 * registers nothing.
	 */
	private Security findOrCreateSecurity(String securityName,
			String ticker, String cusip, String securityType) {
		Security security = null;
		if (cusip == null) {
			cusip = "";
		}
		if (ticker == null) {
			ticker = "";
		}
		if (securityName == null) {
			securityName = "";
		}
		if (this.securities == null) {
			return security;
			}
		for (Security security2 : (ArrayList<Security>) this.securities) {
			if ((securityName.length() > 0) && (security2.name.equalsIgnoreCase(securityName)))
			{
			    security = security2;
				break;
			}
			if ((ticker.length() > 0) && (security2.ticker.equalsIgnoreCase(ticker))) {
			    security = security2;
				break;
			}
			if ((cusip.length() > 5) && (security2.cusip.equalsIgnoreCase(cusip))) {
			    security = security2;
				break;
			}
		}
		if (security == null) {
			// A CUSIP shorter than 9 characters is replaced by an id built from the ticker, or
			// from the name when there is no ticker.
			if (cusip.length() < 9) {
				if (ticker.length() > 0) {
					// A five-character ticker ending in X gets a MUTF prefix, so "VFIAX" gives
					// "MUTF:VFIAX"; other tickers get the security type or OTHER as prefix, such
					// as "Stock:IBM" or "OTHER:IBM".
					if ((ticker.length() == 5) && (ticker.endsWith("X"))) {
						cusip = "MUTF:" + ticker;
					} else {
						cusip = (((securityType == null) || (securityType.length() == 0)) ? "OTHER"
								: securityType) + ":" + ticker;
					}
				} else {
					// With neither ticker nor a full CUSIP, the id is the absolute hash code of
					// the name, so two securities with the same name get the same id.
					cusip = Math.abs(securityName.hashCode()) + "";
					this.moneyLog
							.onCaution("No CUSIP or ticker symbol found for "
									+ securityName + ", creating dummy value");
				}
			}
			security = new Security(securityName, ticker, cusip,
					securityType);
			this.securities.add(security);
			// Adding a security also advances recordCount, which is part of generated FITIDs and
			// of the first-record check in writeAmountLine.
			this.recordCount += 1;
		}
		return security;
	}

	/**
	 * Writes one investment-section transaction. Trades, income, reinvestments, option closures,
	 * transfers, splits and margin interest with a known security become the aggregate named by
	 * the type's category. Everything else becomes a plain STMTTRN, wrapped in INVBANKTRAN unless
	 * the section is written as a bank statement. Transactions that need a security and have none
	 * are reported and skipped, but they are still counted.
	 */
	@Override
	public final void writeInvestment(DateValue date, String memo, TransactionType type, 
			String security, String ticker, String cusip, String securityType, 
			String payee, String salesRepCode, String unused, String note, 
			double price, double units, 
			double commission, double total, String payPerson)  {
		if (this.transactionType == null) {
			return;
		}
		// The first transaction of the section sets DTSTART to its own date; DTEND is always
		// today.
		if (!this.startWritten) {
			this.writeElement("DTSTART", date.toCompactString(), 0);
			this.writeElement("DTEND", this.today.toCompactString(), 0);
			this.startWritten = true;
		}
		if (this.earliestDate.isBefore(date)) {
			this.earliestDate = date;
		}
		// A disabled writer still tracks the start and latest dates, but writes nothing more.
		if (this.disabled) {
			return;
		}
		Security found = null;
		// The security is searched only when a name, ticker or CUSIP is given; with all three
		// empty, found stays null.
		if (((security != null) && (security.length() > 0))
				|| ((ticker != null) && (ticker.length() > 0))
				|| ((cusip != null) && (cusip.length() > 0))) {
			for (Security element : (ArrayList<Security>) this.securities) {
				if (((element.name.length() > 0) && (element.name
						.equalsIgnoreCase(security)))
						|| ((element.ticker.length() > 0) && (element.ticker.equalsIgnoreCase(ticker)))
						|| ((element.cusip.length() > 0) && (element.cusip.equalsIgnoreCase(cusip)))) {
					found = element;
					break;
				}
			}
			if (found == null) {
				found = this.findOrCreateSecurity(security, ticker, cusip,
						securityType);
			}
		}
		// Security aggregates are used only outside bank-written sections and only for types with
		// a category; INVEXPENSE and INCOME fall back to a plain cash line when no security was
		// found.
		if ((type.category != null) && (!this.transactionType.equalsIgnoreCase("Bank"))
				&& (((!type.category.equals("INVEXPENSE")) && (!type.category
						.equals("INCOME"))) || (found != null))) {
			if ((found != null) || (type.category == "MARGININTEREST")) {
				String securityTypeCode = null;
				boolean useOpenTag = false;
				// Only the Buy and Sell codes get the nested form, where the outer tag joins
				// category and security kind, such as BUYMF around INVBUY for a mutual fund
				// purchase.
				if ((type.code.equals("Buy")) || (type.code.equals("Sell"))) {
					useOpenTag = true;
					if (securityType == null) {
						// With no security type, a ticker longer than 4 characters is taken as a
						// mutual fund, so "VFIAX" maps to MF and "IBM" to STOCK.
						securityTypeCode = (ticker != null) && (ticker.length() > 4) ? "MF"
								: "STOCK";
					} else if ((securityType.equalsIgnoreCase("Bond"))
							|| (securityType.equals("CD"))
							|| (securityType.equals("US Savings Bond"))) {
						securityTypeCode = "DEBT";
					} else if ((securityType.equalsIgnoreCase("Money Market"))
							|| (securityType.equals("Mutual Fund"))) {
						securityTypeCode = "MF";
					} else if ((securityType.equalsIgnoreCase("Option"))
							|| (securityType.equals("Emp. Stock Opt."))) {
						securityTypeCode = "OPT";
					} else if ((securityType.equalsIgnoreCase("Stock"))
							|| (securityType.equals("ESPP"))) {
						securityTypeCode = "STOCK";
					} else if (securityType.equals("Market Index")) {
						securityTypeCode = "STOCK";
					} else {
						securityTypeCode = "OTHER";
					}
					this.openTag(type.category + securityTypeCode);
					this.openTag("INV" + type.category);
				} else {
					this.openTag(type.category);
				}
				this.openTag("INVTRAN");
				String fitid = this.buildFitId(memo, date, found,
						this.recordCount, total);
				this.writeElement("FITID", fitid, 255);
				this.writeElement("DTTRADE", date.toCompactString(), 0);
				if (note != null) {
					this.writeElement("MEMO", note, 255);
				}
				this.closeTag("INVTRAN");
				if (type.category != "MARGININTEREST") {
					this.openTag("SECID");
					this.writeElement("UNIQUEID", found.cusip, 0);
					this.writeElement("UNIQUEIDTYPE", found.cusip.matches("[0-9]{3}[A-Z0-9]{5}[0-9]") ? "CUSIP"
							: "TICKER", 0);
					this.closeTag("SECID");
				}
				boolean cash = false;
				if ((type.category.equals("REINVEST"))
						|| (type.category.equals("INCOME"))) {
					// Later tests override earlier ones, so a code containing "Int" gives INTEREST
					// even if it also contains "Div" or ends in "Long".
					String incomeType = "MISC";
					if ((type.code.endsWith("Long")) || (type.code.endsWith("Lg"))
							|| (type.code.endsWith("Mid"))
							|| (type.code.endsWith("Md"))) {
						incomeType = "CGLONG";
					}
					if ((type.code.endsWith("Short")) || (type.code.endsWith("Sh"))) {
						incomeType = "CGSHORT";
					}
					if (type.code.contains("Div")) {
						incomeType = "DIV";
					}
					if (type.code.contains("Int")) {
						incomeType = "INTEREST";
					}
					this.writeElement("INCOMETYPE", incomeType, 0);
				} else if (type.category.equals("CLOSUREOPT")) {
					this.writeElement("OPTACTION", type.code.toUpperCase(), 0);
				} else if (type.category.equals("TRANSFER")) {
					this.writeElement("SUBACCTSEC", "CASH", 0);
					cash = true;
				}
				// Units are negated for Sell, so selling 10 shares writes UNITS -10.
				if ((useOpenTag) || (type.category.equals("CLOSUREOPT"))
						|| (type.category.equals("TRANSFER"))) {
					this.writeElement("UNITS", this.rateUsFormat
							.format(type.code.equals("Sell") ? -units : units),
							0);
				}
				if (type.category.equals("TRANSFER")) {
					// TFERACTION is the code with its first four characters dropped and
					// uppercased; the code must therefore be at least four characters long, or
					// substring throws.
					String tferact = type.code.substring(4).toUpperCase();
					this.writeElement("TFERACTION", tferact, 0);
					this.writeElement("POSTYPE", "LONG", 0);
				}
				if (type.category.equals("CLOSUREOPT")) {
					this.writeElement("SHPERCTRCT", "100", 0);
				}
				if ((useOpenTag)
						|| ((type.category.equals("TRANSFER")) && (price > 0.001D))) {
					this.writeElement("UNITPRICE", this.rateUsFormat
							.format(price), 0);
				}
				if (commission >= 0.01D) {
					this.writeElement("COMMISSION", this.amountUsFormat
							.format(commission), 0);
				}
				// TOTAL is negated for Buy, so a purchase costing 500 writes TOTAL -500.
				if ((!type.category.equals("CLOSUREOPT"))
						&& (!type.category.equals("SPLIT"))
						&& (!type.category.equals("TRANSFER"))) {
					this.writeElement("TOTAL", this.amountUsFormat.format(
							type.code.equals("Buy") ? -total : total), 0);
				}
				if (!cash) {
					this.writeElement("SUBACCTSEC", "CASH", 0);
				}
				if (type.category.equals("REINVEST")) {
					this.writeElement("UNITS", this.rateUsFormat.format(units),
							0);
					this.writeElement("UNITPRICE", this.rateUsFormat
							.format(price), 0);
				} else if (type.category.equals("SPLIT")) {
					// A zero or near-zero ratio is treated as 1, so the fraction below always has
					// a denominator.
					if (units < 0.001D) {
						units = 1.0D;
					}
					// The split ratio is written as a fraction built from the decimal digits
					String numstr = Double.toString(units);
					String[] ratio = numstr.split("\\.");
					// The ratio's decimal text becomes a fraction: units 1.5 gives "1.5", so the
					// numerator is 15, the denominator 10 and NEWUNITS 150 against OLDUNITS 100.
					BigInteger denom = BigInteger.TEN.pow(ratio[1].length());
					BigInteger numer = new BigInteger(ratio[0] + ratio[1]);
					this.writeElement("OLDUNITS", "100", 0);
					this.writeElement("NEWUNITS", this.rateUsFormat.format(units * 100.0D), 0);
					this.writeElement("NUMERATOR", String.valueOf(numer), 0);
					this.writeElement("DENOMINATOR", String.valueOf(denom),
							0);
				}
				if (type.shareDelta != 0) {
					this.writeElement("SUBACCTFUND", "CASH", 0);
				}
				// The closing order mirrors the opening: the inner INV tag is closed, then the
				// order-type element is written, and then the outer aggregate is closed.
				if (useOpenTag) {
					this.closeTag("INV" + type.category);
					if ((securityTypeCode == "MF") || (securityTypeCode == "STOCK")) {
						String orderType = type.category;
						if (type.code.equals("ShtSell")) {
							orderType = "SELLSHORT";
						}
						if (type.code.equals("CvrShrt")) {
							orderType = "BUYTOCOVER";
						}
						this.writeElement(type.category + "TYPE", orderType,
								0);
					} else if (securityTypeCode == "OPT") {
						String oPT = "OPT" + type.category + "TYPE";
						String string = type.category.equals("BUY") ? "BUYTOOPEN"
								: type.category;
						this.writeElement(oPT, string, 0);
						this.writeElement("SHPERCTRCT", "100", 0);
					} else if ((securityTypeCode == "DEBT")
							&& (type.category.equals("SELL"))) {
						this.writeElement("SELLREASON", "SELL", 0);
					}
					this.closeTag(type.category + securityTypeCode);
				} else {
					this.closeTag(type.category);
				}
			} else {
				this.moneyLog
						.onCaution("  No security name found, skipping transaction\n");
			}
		} else {
			if (!this.transactionType.equalsIgnoreCase("Bank")) {
				this.openTag("INVBANKTRAN");
			}
			// A positive total on a type that removes shares is negated, so 50 with a negative
			// shareDelta is written as a DEBIT of -50.
			if ((type.shareDelta < 0) && (total > 0.0D)) {
				total = -total;
			}
			this.openTag("STMTTRN");
			this.writeElement("TRNTYPE", total < 0.0D ? "DEBIT"
					: "CREDIT", 0);
			this.writeElement("DTPOSTED", date.toCompactString(), 0);
			this.writeElement("TRNAMT", this.amountUsFormat.format(total), 0);
			String fitid = this.buildFitId(memo, date, null, this.recordCount,
					total);
			this.writeElement("FITID", fitid, 255);
			// NAME is taken from payPerson if set, otherwise from payee, otherwise from the type
			// code.
			String name = (payPerson != null) && (payPerson.length() > 0) ? payPerson
					: ((payee != null) && (payee.length() > 0) ? payee
							: type.code);
			this.writeElement("NAME", name, 0);
			this.writeElement("MEMO", note, 255);
			this.closeTag("STMTTRN");
			if (!this.transactionType.equalsIgnoreCase("Bank")) {
				this.writeElement("SUBACCTFUND", "CASH", 0);
				this.closeTag("INVBANKTRAN");
			}
		}
		// Counted for every call that gets past the disabled check, including skipped
		// transactions.
		this.entryCount += 1;
		this.recordCount += 1;
		this.transactionCount += 1;
	}

	/**
	 * Writes one bank or credit card transaction and adds its signed amount to the running
	 * balance. A memorized transaction is only stored when holding is on; it is written later,
	 * once per split, by writeMemorizedAmount. When disabled, the amount still reaches the balance
	 * but nothing is written.
	 */
	@Override
	public final void writeAmountLine(DateValue date, String memo, String typeName, 
			String payee, String stId, String cNotes, String name, 
			String checkNum, String note, double amount, boolean isMemorized) {
		if (this.transactionType == null) {
			return;
		}
		if (this.earliestDate.isBefore(date)) {
			this.earliestDate = date;
		}
		// Memorized transactions are held back until their split amounts arrive
		if ((isMemorized) && (this.headerEnabled)) {
			this.pendingDate = date;
			this.pendingType = typeName;
			this.pendingName = name;
			this.pendingCheckNum = checkNum;
			this.pendingNote = note;
			this.pendingMemo = memo;
			this.pendingDescription = payee;
			return;
		}
		// DTSTART is written before the first record, using that record's date.
		if (this.recordCount == 0) {
			this.writeElement("DTSTART", date.toCompactString(), 0);
			this.writeElement("DTEND", this.today.toCompactString(), 0);
		}
		if (this.disabled) {
			this.balance += amount;
			return;
		}
		this.openTag("STMTTRN");
		String trnType = null;
		if (typeName != null) {
			typeName = typeName.toUpperCase();
			// Recognized OFX transaction types are kept as given after uppercasing, and DEPOSIT
			// and TXFR are mapped to DEP and XFER; any other name, or none, falls back to DEBIT or
			// CREDIT by sign.
			if ((typeName.equals("CREDIT")) || (typeName.equals("DEBIT"))
					|| (typeName.equals("INT")) || (typeName.equals("DIV"))
					|| (typeName.equals("FEE")) || (typeName.equals("SRVCHG"))
					|| (typeName.equals("DEP")) || (typeName.equals("ATM"))
					|| (typeName.equals("POS")) || (typeName.equals("XFER"))
					|| (typeName.equals("CHECK")) || (typeName.equals("PAYMENT"))
					|| (typeName.equals("CASH")) || (typeName.equals("DIRECTDEP"))
					|| (typeName.equals("DIRECTDEBIT"))
					|| (typeName.equals("REPEATPMT"))
					|| (typeName.equals("OTHER"))) {
				trnType = typeName;
			}
			if (typeName.equals("DEPOSIT")) {
				trnType = "DEP";
			}
			if (typeName.equals("TXFR")) {
				trnType = "XFER";
			}
		}
		if (trnType == null) {
			trnType = amount < 0.0D ? "DEBIT" : "CREDIT";
		}
		// A DEBIT is always negative and a CREDIT always positive whatever the input sign, so
		// "debit" with 25 writes -25; other types keep their sign.
		if (trnType.equals("DEBIT")) {
			this.itemCount += 1;
			amount = -Math.abs(amount);
		}
		if (trnType.equals("CREDIT")) {
			this.rowCount += 1;
			amount = Math.abs(amount);
		}
		// An empty payee takes the uppercased type name; if that is null too, NAME falls back to
		// the transaction type.
		if ((payee == null) || (payee.length() == 0)) {
			payee = typeName;
		}
		this.writeElement("TRNTYPE", trnType, 0);
		this.writeElement("DTPOSTED", date.toCompactString(), 0);
		this.writeElement("TRNAMT", this.amountUsFormat.format(amount), 0);
		String fitid = this.buildFitId(memo, date, null, this.recordCount,
				amount);
		this.writeElement("FITID", fitid, 255);
		// CHECKNUM is written only in sections written as bank statements, cut to 12 characters.
		if (this.transactionType.equalsIgnoreCase("Bank")) {
			this.writeElement("CHECKNUM", checkNum, 12);
		}
		String str4 = (payee != null) && (payee.trim().length() > 0) ? payee.trim() : trnType;
		this.writeElement("NAME", str4, 32);
		this.writeElement("MEMO", note, 255);
		this.closeTag("STMTTRN");
		this.entryCount += 1;
		this.recordCount += 1;
		this.transactionCount += 1;
		// The balance gains the amount after the sign was forced.
		this.balance += amount;
	}

	/**
	 * Writes the held-back memorized transaction with the given split amount.
	 * 
	 * @return 1 if a transaction was written, else 0
	 */
	@Override
	public final int writeMemorizedAmount(double amount, String defaultPayee, String defaultNote) {
		int written = 0;
		// Amounts within half a cent of zero are skipped and return 0.
		if (Math.abs(amount) > 0.005D) {
			this.writeAmountLine(this.pendingDate, this.pendingMemo, null,
					(this.pendingDescription != null) && (this.pendingDescription.length() > 0) ?
							this.pendingDescription : defaultPayee, "", "", this.pendingName, this.pendingCheckNum,
					(defaultNote != null) && (defaultNote.length() > 0) ? defaultNote : this.pendingNote, amount, false);
			// Description, check number and memo are cleared after the first split, so later
			// splits of the same transaction use defaultPayee and get generated FITIDs. Date, name
			// and note are kept.
			this.pendingDescription = "";
			this.pendingCheckNum = "";
			this.pendingMemo = "";
			written = 1;
		}
		return written;
	}

	/**
	 * Closes the OFX root before the base class finishes. A non-null result from the base class is
	 * returned unchanged; otherwise the result is an opening hint for QFX or QBO output, or null
	 * for any other format.
	 */
	@Override
	public final String finish(com.dalmezo.util.StatusListener listener) {
		String result;
		this.closeTag("OFX");
		result = super.finish(listener);
		if (result != null) {
			return result;
		}
		if ("QFX".equalsIgnoreCase(this.currencyCode)) {
			result = "Open the QFX file by selecting Import or opening in Quicken as a Web Connect File.";
		} else if ("QBO".equalsIgnoreCase(this.currencyCode)) {
			result = "Open the QBO file in QuickBooks as a Web Connect File.";
		}
		return result;
	}

	/**
	 * Writes the tag at the current depth before raising it, so children are indented one tab
	 * deeper.
	 */
	private void openTag(String tag) {
		this.writeLine("<" + tag + ">");
		this.indentLevel += 1;
	}

	// Uses the given id when it is long enough, else builds one from date, security, counters and amount
	private String buildFitId(String memo, DateValue date, Security security, 
			int count, double amount) {
		String localeId = (this.accountLabel != null)
				&& (this.accountLabel.length() > com.dalmezo.convert.account.SettingsStore.maxLabelLength)
				? ""
				: "T";
		String fitid;
		// A memo longer than 5 characters becomes the id, with spaces and non-word characters
		// removed. The prefix is "T" unless accountLabel is longer than SettingsStore.maxLabelLength.
		if ((memo != null) && (memo.length() > 5)) {
			fitid = localeId + memo.replaceAll("[ \\W]", "");
		} else {
			// Without a usable memo, the id joins the date, the CUSIP, the sequence number, the
			// count and the amount, then strips dashes, commas, spaces, periods and colons; an
			// amount shown as "-1,234.50" adds "123450".
			fitid = date.toCompactString()
					+ (security != null ? security.cusip : "")
					+ this.sevenDigitFormat.format(this.sequenceNumber)
					+ this.fourDigitFormat.format(count)
					+ this.amountUsFormat.format(amount);
			fitid = localeId + fitid.replaceAll("[-, .:]", "");
			// Because the minus sign was stripped, a trailing M keeps negative amounts apart from
			// positive ones.
			fitid += (amount < 0.0D ? "M" : "");
		}
		return fitid;
	}

	private void writeElement(String tag, String value, int maxLength) {
		String value2;
		// A null or blank value writes no element at all; other values are trimmed first.
		if ((value == null) || ((value2 = value.trim()).length() <= 0)) {
			return;
		}
		// A maxLength of zero means no limit.
		if ((maxLength > 0) && (value2.length() > maxLength)) {
			value2 = value2.substring(0, maxLength);
		}
		// Ampersands are escaped first so the & in the &lt; and &gt; added next is not escaped
		// again. Truncation happens before escaping, so with a limit of 3, "A&B" stays whole and
		// grows to "A&amp;B".
		value2 = value2.replaceAll("\\&", "&amp;");
		value2 = value2.replaceAll("<", "&lt;");
		value2 = value2.replaceAll(">", "&gt;");
		this.writeLine
			("<" + tag + ">" + value2);
	}

	/**
	 * The depth is lowered before writing, so the closing tag lines up with its opening tag.
	 */
	private void closeTag(String tag) {
		if (this.indentLevel > 0) {
			this.indentLevel -= 1;
		}
		this.writeLine("</" + tag + ">");
	}

	private void writeRaw(String text) {
		if (this.out != null) {
			try {
				// Uses the 1252 charset that the header declares. Write errors are printed and not
				// rethrown, so writing carries on; finish reports the last one.
				out.write(text.getBytes("windows-1252"));
			} catch (IOException e) {
				this.writeError = e;
				System.out.println("IOExeception: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each line is indented by indentLevel tabs, taken from a 30-tab string, and ends with CRLF;
	 * nesting deeper than 30 levels makes substring throw.
	 */
	private void writeLine(String line) {
		this.writeRaw("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"
				.substring(0, this.indentLevel) + line + "\r\n");
	}
}
