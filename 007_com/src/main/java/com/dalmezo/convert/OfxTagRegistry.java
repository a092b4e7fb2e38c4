/*
 * Builds two lookup tables keyed by OFX tag name and offers one unrelated static string helper.
 * The constructor is the only code here that fills the tables: elements maps each aggregate tag to
 * an OfxElement holding optional init-method and create-method labels and a category, and fields
 * maps each leaf tag to an OfxField holding the Java class its value uses (String, Double, Integer
 * or DateValue). Both tables are public instance fields, so a registry is complete once its
 * constructor returns and callers read the tables directly. shiftCharacters neither reads nor
 * writes either table.
 */
package com.dalmezo.convert;

import com.dalmezo.util.DateValue;
import java.util.Hashtable;

/**
 * Registry of elements and fields for OFX QIF
 */

public class OfxTagRegistry
{

	/**
	 * Shifts every non-space character by 47, wrapping back by 94 past '~'.
	 */
	public static String shiftCharacters(String name)
	{
		// A null name throws NullPointerException here; an empty name yields an empty string, and
		// the output always has the same length as the input because each character maps to
		// exactly one character.
		int len = name.length();
		StringBuilder shifted = new StringBuilder();
		for (int i = 0; i < len; i++)
		{
			char c = name.charAt(i);
			// Spaces are copied through unchanged; every other character, tabs and control
			// characters included, goes through the shift.
			if (c != ' ')
			{
				int x;
				// '/' is 47, '~' is 126 and '^' is 94, so a sum above 126 is pulled back by 94.
				// Example: 'A' (65) becomes 112, 'p'; 'z' (122) becomes 169, above 126, so 169 -
				// 94 = 75, 'K'. For input in '!'..'~' the output stays in '!'..'~', and since 47 +
				// 47 = 94, applying the method twice returns the original string. Input above '~'
				// is not confined this way: 200 becomes 247, then 153.
				if ((x = (char) (c + '/')) > '~')
					x = x - '^';
				// Only the shifted code is written back to c here; the space branch skips this and
				// the character is appended as read.
				c = (char) x;
			}
			shifted.append(c);
		}
		return shifted.toString();
	}

	/**
	 * Maps an uppercase tag name to its OfxElement. Hashtable lookups are exact and
	 * case-sensitive, so a lowercase tag finds nothing even though OfxElement itself orders names
	 * ignoring case. The table is public and mutable, so every holder of the registry sees and may
	 * change the same table.
	 */
	public Hashtable elements = new Hashtable();
	/**
	 * Maps a leaf tag name to an OfxField whose only stored datum is the class the tag's value
	 * uses.
	 */
	public Hashtable fields = new Hashtable();

	/**
	 * Each put replaces any earlier value under the same key, so for keys entered twice (BALLIST,
	 * TRNTYPE, TRNAMT and DESC) the later put is what lookups return. Every call passes a non-null
	 * key and value, as Hashtable requires.
	 */
	public OfxTagRegistry()
	{

		// These six elements have no method labels or category. OfxElement ignores the three
		// boolean flags in every call below, so their values change nothing stored; the trailing
		// byte 0 only selects the package-visible constructor.
		elements.put("FI", new OfxElement(this, "FI", true, true, true, (byte) 0));
		elements.put("OFX", new OfxElement(this, "OFX", true, true, true, (byte) 0));
		elements.put("SIGNONMSGSRSV1", new OfxElement(this, "SIGNONMSGSRSV1", true, true, true, (byte) 0));
		elements.put("SONRS", new OfxElement(this, "SONRS", true, true, true, (byte) 0));
		elements.put("STATUS", new OfxElement(this, "STATUS", true, true, true, (byte) 0));
		elements.put("CURRENCY", new OfxElement(this, "CURRENCY", true, true, true, (byte) 0));

		// Fields in this block take plain text. OfxField drops its name argument, so the key
		// string is the only name a lookup depends on.
		fields.put("SEVERITY", new OfxField(this, "SEVERITY", String.class));
		fields.put("LANGUAGE", new OfxField(this, "LANGUAGE", String.class));
		fields.put("CODE", new OfxField(this, "CODE", String.class));
		fields.put("FID", new OfxField(this, "FID", String.class));
		fields.put("FITID", new OfxField(this, "FITID", String.class));
		fields.put("CORRECTFITID", new OfxField(this, "CORRECTFITID", String.class));
		fields.put("INTU.BID", new OfxField(this, "INTU.BID", String.class));
		fields.put("INTU.USERID", new OfxField(this, "INTU.USERID", String.class));
		fields.put("ORG", new OfxField(this, "ORG", String.class));
		fields.put("TRNUID", new OfxField(this, "TRNUID", String.class));
		fields.put("CURDEF", new OfxField(this, "CURDEF", String.class));
		fields.put("CURSYM", new OfxField(this, "CURSYM", String.class));
		fields.put("BROKERID", new OfxField(this, "BROKERID", String.class));
		fields.put("ACCTID", new OfxField(this, "ACCTID", String.class));
		fields.put("NAME", new OfxField(this, "NAME", String.class));
		fields.put("MESSAGE", new OfxField(this, "MESSAGE", String.class));
		fields.put("CLTCOOKIE", new OfxField(this, "CLTCOOKIE", String.class));

		// These five tags record DateValue as their value class rather than String.
		fields.put("DTSTART", new OfxField(this, "DTSTART", DateValue.class));
		fields.put("DTEND", new OfxField(this, "DTEND", DateValue.class));
		fields.put("DTSERVER", new OfxField(this, "DTSERVER", DateValue.class));
		fields.put("DTPOSTED", new OfxField(this, "DTPOSTED", DateValue.class));
		fields.put("DTACCTUP", new OfxField(this, "DTACCTUP", DateValue.class));

		// CURRATE is the one Double field in this opening block; the amount and price fields added
		// later also use Double.
		fields.put("CURRATE", new OfxField(this, "CURRATE", Double.class));

		// Elements for bank statements
		// Bank accounts
		elements.put("BANKMSGSRSV1", new OfxElement(this, "BANKMSGSRSV1", true, false, false, (byte) 0));
		elements.put("CREDITCARDMSGSRSV1", new OfxElement(this, "CREDITCARDMSGSRSV1", false, true, false, (byte) 0));
		// Arguments after the flags go in the order init method, create method, category, so this
		// entry stores "InitAccount" as initMethod, "EndAccount" as createMethod and "Bank" as
		// category. CCSTMTTRNRS below differs only in its category, "CCard".
		elements.put("STMTTRNRS", new OfxElement(this, "STMTTRNRS", true, true, false, "InitAccount", "EndAccount",
				"Bank", (byte) 0));
		elements.put("CCSTMTTRNRS", new OfxElement(this, "CCSTMTTRNRS", false, true, false, "InitAccount", "EndAccount",
				"CCard", (byte) 0));
		elements.put("STMTRS", new OfxElement(this, "STMTRS", true, true, false, (byte) 0));
		elements.put("CCSTMTENDTRNRS", new OfxElement(this, "CCSTMTENDTRNRS", false, true, false, (byte) 0));
		// Unlike STMTTRNRS, this account aggregate stores "CreateAccount" as its create label,
		// with the same init label and category.
		elements.put("BANKACCTFROM", new OfxElement(this, "BANKACCTFROM", true, false, false, "InitAccount",
				"CreateAccount", "Bank", (byte) 0));
		elements.put("BANKACCTTO", new OfxElement(this, "BANKACCTTO", true, false, false, (byte) 0));

		elements.put("XFERINFO", new OfxElement(this, "XFERINFO", true, true, false, (byte) 0));
		elements.put("BANKACCTINFO", new OfxElement(this, "BANKACCTINFO", true, false, false, (byte) 0));
		// A create label with a null init label and a null category is accepted; OfxElement stores
		// the nulls as given.
		elements.put("LEDGERBAL", new OfxElement(this, "LEDGERBAL", true, true, false, null, "CreateBalance", null,
				(byte) 0));
		elements.put("AVAILBAL", new OfxElement(this, "AVAILBAL", true, true, false, (byte) 0));
		// This BALLIST entry is replaced by the later put in the investment section; neither
		// carries labels or a category.
		elements.put("BALLIST", new OfxElement(this, "BALLIST", true, true, false, (byte) 0));

		// Credit card accounts
		elements.put("CCACCTFROM", new OfxElement(this, "CCACCTFROM", false, true, false, "InitAccount",
				"CreateAccount", "CCard", (byte) 0));
		elements.put("CCACCTTO", new OfxElement(this, "CCACCTTO", false, true, false, (byte) 0));
		elements.put("CCSTMTRS", new OfxElement(this, "CCSTMTRS", false, true, false, (byte) 0));

		// Common elements between bank and CC
		elements.put("STMTTRN", new OfxElement(this, "STMTTRN", true, true, false, "InitBanktrans",
				"CreateBankTransaction", null, (byte) 0));
		elements.put("PAYEE", new OfxElement(this, "PAYEE", true, true, false, (byte) 0));
		elements.put("STMTENDRS", new OfxElement(this, "STMTENDRS", true, true, false, (byte) 0));
		elements.put("BANKTRANLIST", new OfxElement(this, "BANKTRANLIST", true, true, false, (byte) 0));

		// Bank statement fields
		fields.put("BANKID", new OfxField(this, "BANKID", String.class));
		fields.put("ACCTTYPE", new OfxField(this, "ACCTTYPE", String.class));
		fields.put("CHECKNUM", new OfxField(this, "CHECKNUM", String.class));
		fields.put("REFNUM", new OfxField(this, "REFNUM", String.class));
		fields.put("TRNTYPE", new OfxField(this, "TRNTYPE", String.class));
		fields.put("BALAMT", new OfxField(this, "BALAMT", Double.class));
		fields.put("TRNAMT", new OfxField(this, "TRNAMT", Double.class));
		fields.put("PAYEEID", new OfxField(this, "PAYEEID", String.class));
		fields.put("SRVRTID", new OfxField(this, "SRVRTID", String.class));
		fields.put("DTUSER", new OfxField(this, "DTUSER", DateValue.class));
		fields.put("DTAVAIL", new OfxField(this, "DTAVAIL", DateValue.class));
		fields.put("DTPROFUP", new OfxField(this, "DTAVAIL", DateValue.class));

		// Investment statement messages and aggregates
		elements.put("INVSTMTMSGSRSV1", new OfxElement(this, "INVSTMTMSGSRSV1", false, false, true, (byte) 0));
		elements.put("INVSTMTTRNRS", new OfxElement(this, "INVSTMTTRNRS", false, false, true, (byte) 0));
		// Investment accounts share the InitAccount and CreateAccount labels with the bank and
		// card account aggregates and differ from them only in category, "Invst".
		elements.put("INVACCTFROM", new OfxElement(this, "INVACCTFROM", false, false, true, "InitAccount",
				"CreateAccount", "Invst", (byte) 0));
		elements.put("INVSTMTRS", new OfxElement(this, "INVSTMTRS", false, false, true, "InitAccount", "EndAccount",
				"Invst", (byte) 0));
		elements.put("INVTRANLIST", new OfxElement(this, "INVTRANLIST", false, false, true, (byte) 0));

		// Investment transactions
		elements.put("INVBANKTRAN", new OfxElement(this, "INVBANKTRAN", false, false, true, "InitInvtrans",
				"CreateInvTransaction", "Cash", (byte) 0));
		// All five buy aggregates share InitInvtrans and CreateInvTransaction with category "Buy";
		// the sell group below uses "Sell" the same way, so the category, not the labels,
		// separates buys from sells.
		elements.put("BUYSTOCK", new OfxElement(this, "BUYSTOCK", false, false, true, "InitInvtrans",
				"CreateInvTransaction", "Buy", (byte) 0));
		elements.put("BUYMF", new OfxElement(this, "BUYMF", false, false, true, "InitInvtrans", "CreateInvTransaction",
				"Buy", (byte) 0));
		elements.put("BUYOPT", new OfxElement(this, "BUYOPT", false, false, true, "InitInvtrans",
				"CreateInvTransaction", "Buy", (byte) 0));
		elements.put("BUYDEBT", new OfxElement(this, "BUYDEBT", false, false, true, "InitInvtrans",
				"CreateInvTransaction", "Buy", (byte) 0));
		elements.put("BUYOTHER", new OfxElement(this, "BUYOTHER", false, false, true, "InitInvtrans",
				"CreateInvTransaction", "Buy", (byte) 0));
		elements.put("INCOME", new OfxElement(this, "INCOME", false, false, true, "InitInvtrans", "CreateInvTransaction",
				"Inc", (byte) 0));

		elements.put("SELLSTOCK", new OfxElement(this, "SELLSTOCK", false, false, true, "InitInvtrans",
				"CreateInvTransaction", "Sell", (byte) 0));
		elements.put("SELLMF", new OfxElement(this, "SELLMF", false, false, true, "InitInvtrans",
				"CreateInvTransaction", "Sell", (byte) 0));
		elements.put("SELLOPT", new OfxElement(this, "SELLOPT", false, false, true, "InitInvtrans",
				"CreateInvTransaction", "Sell", (byte) 0));
		elements.put("SELLDEBT", new OfxElement(this, "SELLDEBT", false, false, true, "InitInvtrans",
				"CreateInvTransaction", "Sell", (byte) 0));
		elements.put("SELLOTHER", new OfxElement(this, "SELLOTHER", false, false, true, "InitInvtrans",
				"CreateInvTransaction", "Sell", (byte) 0));

		// INVBUY and INVSELL carry no labels or category, unlike the buy and sell aggregates
		// around them.
		elements.put("INVBUY", new OfxElement(this, "INVBUY", false, false, true, (byte) 0));
		elements.put("INVSELL", new OfxElement(this, "INVSELL", false, false, true, (byte) 0));

		// Investment positions
		elements.put("INVPOS", new OfxElement(this, "INVPOS", false, false, true, "InitInvPos", "CreateInvPos", "",
				(byte) 0));
		elements.put("INVPOSLIST", new OfxElement(this, "INVPOSLIST", false, false, true, (byte) 0));
		elements.put("POSMF", new OfxElement(this, "POSMF", false, false, true, (byte) 0));
		elements.put("INVTRAN", new OfxElement(this, "INVTRAN", false, false, true, (byte) 0));
		// Replaces the BALLIST element put in the bank section.
		elements.put("BALLIST", new OfxElement(this, "BALLIST", false, false, true, (byte) 0));
		elements.put("BAL", new OfxElement(this, "BAL", false, false, true, (byte) 0));

		// Investment balances
		elements.put("INVBAL", new OfxElement(this, "INVBAL", false, false, true, null, "CreateInvBalance", null,
				(byte) 0));

		elements.put("INVACCTINFO", new OfxElement(this, "INVACCTINFO", false, false, true, (byte) 0));

		// Definition of positions
		elements.put("POSSTOCK", new OfxElement(this, "POSSTOCK", false, false, true, (byte) 0));
		elements.put("POSDEBT", new OfxElement(this, "POSDEBT", false, false, true, (byte) 0));
		elements.put("POSOTHER", new OfxElement(this, "POSOTHER", false, false, true, (byte) 0));

		// Determination if positions were closed out
		elements.put("CLOSUREOPT", new OfxElement(this, "CLOSUREOPT", false, false, true, (byte) 0));

		// fund transfers
		elements.put("JRNLFUND", new OfxElement(this, "JRNLFUND", false, false, true, (byte) 0));
		elements.put("JRNLSEC", new OfxElement(this, "JRNLSEC", false, false, true, (byte) 0));

		// These six investment transaction kinds share the same init and create labels, so the
		// category is the only stored difference between them.
		elements.put("MARGININTEREST", new OfxElement(this, "MARGININTEREST", false, false, true, "InitInvtrans",
				"CreateInvTransaction", "MargInt", (byte) 0));
		elements.put("REINVEST", new OfxElement(this, "REINVEST", false, false, true, "InitInvtrans",
				"CreateInvTransaction", "Reinv", (byte) 0));
		elements.put("RETOFCAP", new OfxElement(this, "RETOFCAP", false, false, true, "InitInvtrans",
				"CreateInvTransaction", "RtrnCap", (byte) 0));
		elements.put("SPLIT", new OfxElement(this, "SPLIT", false, false, true, "InitInvtrans",
				"CreateInvTransaction", "StkSplit", (byte) 0));
		elements.put("TRANSFER", new OfxElement(this, "TRANSFER", false, false, true, "InitInvtrans",
				"CreateInvTransaction", "Shrs", (byte) 0));
		elements.put("INVEXPENSE", new OfxElement(this, "INVEXPENSE", false, false, true, "InitInvtrans",
				"CreateInvTransaction", "MiscExp", (byte) 0));

		// Investment statement fields

		fields.put("HELDINACCT", new OfxField(this, "HELDINACCT", String.class));
		fields.put("POSTYPE", new OfxField(this, "POSTYPE", String.class));
		fields.put("MEMO", new OfxField(this, "MEMO", String.class));
		fields.put("INCOMETYPE", new OfxField(this, "INCOMETYPE", String.class));
		fields.put("TFERACTION", new OfxField(this, "TFERACTION", String.class));
		// TRNTYPE already has a String entry from the bank fields; this put replaces it with
		// another String entry.
		fields.put("TRNTYPE", new OfxField(this, "TRNTYPE", String.class));
		// DESC is put again below
		fields.put("DESC", new OfxField(this, "DESC", String.class));
		fields.put("BALTYPE", new OfxField(this, "BALTYPE", String.class));
		fields.put("BUYTYPE", new OfxField(this, "BUYTYPE", String.class));
		fields.put("SELLTYPE", new OfxField(this, "SELLTYPE", String.class));
		fields.put("SUBACCTSEC", new OfxField(this, "SUBACCTSEC", String.class));

		// Second DESC put; the entry from a few lines above is replaced by this one.
		fields.put("DESC", new OfxField(this, "DESC", String.class));
		fields.put("MFTYPE", new OfxField(this, "MFTYPE", String.class));
		fields.put("SUBACCTFUND", new OfxField(this, "SUBACCTFUND", String.class));
		fields.put("CORRECTACTION", new OfxField(this, "CORRECTACTION", String.class));
		fields.put("STOCKTYPE", new OfxField(this, "STOCKTYPE", String.class));

		fields.put("DEBTTYPE", new OfxField(this, "DEBTTYPE", String.class));
		fields.put("DEBTCLASS", new OfxField(this, "DEBTCLASS", String.class));
		fields.put("TYPEDESC", new OfxField(this, "TYPEDESC", String.class));

		fields.put("INTU.CATEGORY", new OfxField(this, "INTU.CATEGORY", String.class));

		fields.put("UNITPRICE", new OfxField(this, "UNITPRICE", Double.class));
		fields.put("YIELD", new OfxField(this, "YIELD", Double.class));
		fields.put("COMMISSION", new OfxField(this, "COMMISSION", Double.class));
		fields.put("FEES", new OfxField(this, "FEES", Double.class));
		fields.put("TOTAL", new OfxField(this, "TOAL", Double.class));
		fields.put("UNITS", new OfxField(this, "UNITS", Double.class));
		fields.put("MKTVAL", new OfxField(this, "MKTVAL", Double.class));
		fields.put("VALUE", new OfxField(this, "VALUE", Double.class));
		// Replaces the earlier TRNAMT entry from the bank fields, also Double.
		fields.put("TRNAMT", new OfxField(this, "TRNAMT", Double.class));
		fields.put("AVAILCASH", new OfxField(this, "AVAILCASH", Double.class));
		fields.put("MARGINBALANCE", new OfxField(this, "MARGINBALANCE", Double.class));
		fields.put("SHORTBALANCE", new OfxField(this, "SHORTBALANCE", Double.class));
		fields.put("BUYPOWER", new OfxField(this, "BUYPOWER", Double.class));

		fields.put("AVGCOSTBASIS", new OfxField(this, "AVGCOSTBASIS", Double.class));

		fields.put("NUMERATOR", new OfxField(this, "NUMERATOR", Double.class));
		fields.put("DENOMINATOR", new OfxField(this, "DENOMINATOR", Double.class));
		fields.put("NEWUNITS", new OfxField(this, "NEWUNITS", Double.class));
		fields.put("OLDUNITS", new OfxField(this, "OLDUNITS", Double.class));

		fields.put("PARVALUE", new OfxField(this, "PARVALUE", Double.class));

		fields.put("DTPRICEASOF", new OfxField(this, "DTPRICEASOF", DateValue.class));
		fields.put("DTASOF", new OfxField(this, "DTASOF", DateValue.class));
		fields.put("DTTRADE", new OfxField(this, "DTTRADE", DateValue.class));
		fields.put("DTSETTLE", new OfxField(this, "DTSETTLE", DateValue.class));
		fields.put("DTPURCHASE", new OfxField(this, "DTPURCHASE", DateValue.class));

		elements.put("SECLISTMSGSRSV1", new OfxElement(this, "SECLISTMSGSRSV1", false, false, true, (byte) 0));
		// SECLIST stores "SecurityCount" as its create label and has no category.
		elements.put("SECLIST", new OfxElement(this, "SECLIST", false, false, true, "InitSecurityList",
				"SecurityCount", null, (byte) 0));
		elements.put("SECID", new OfxElement(this, "SECID", false, false, true, (byte) 0));
		elements.put("SECINFO", new OfxElement(this, "SECINFO", false, false, true, (byte) 0));
		elements.put("MFASSETCLASS", new OfxElement(this, "MFASSETCLASS", false, false, true, (byte) 0));
		elements.put("PORTION", new OfxElement(this, "PORTION", false, false, true, (byte) 0));
		// The five security-info aggregates share InitSecurity and CreateSecurity; the category
		// holds the kind of security, stored as written, such as "Mutual Fund" with its space.
		elements.put("STOCKINFO", new OfxElement(this, "STOCKINFO", false, false, true, "InitSecurity",
				"CreateSecurity", "Stock", (byte) 0));
		elements.put("MFINFO", new OfxElement(this, "MFINFO", false, false, true, "InitSecurity", "CreateSecurity",
				"Mutual Fund", (byte) 0));
		elements.put("OTHERINFO", new OfxElement(this, "OTHERINFO", false, false, true, "InitSecurity",
				"CreateSecurity", "Other", (byte) 0));
		elements.put("OPTINFO", new OfxElement(this, "OPTINFO", false, false, true, "InitSecurity", "CreateSecurity",
				"Option", (byte) 0));
		elements.put("DEBTINFO", new OfxElement(this, "DEBTINFO", false, false, true, "InitSecurity", "CreateSecurity",
				"Bond", (byte) 0));

		fields.put("TICKER", new OfxField(this, "TICKER", String.class));
		fields.put("SECNAME", new OfxField(this, "SECNAME", String.class));
		fields.put("UNIQUEID", new OfxField(this, "UNIQUEID", String.class));
		fields.put("UNIQUEIDTYPE", new OfxField(this, "UNIQUEIDTYPE", String.class));
		fields.put("ASSETCLASS", new OfxField(this, "ASSETCLASS", String.class));
		fields.put("PERCENT", new OfxField(this, "PERCENT", Double.class));
		fields.put("RELFITID", new OfxField(this, "RELFITID", String.class));
		fields.put("INITIALUNITS", new OfxField(this, "INITIALUNITS", Double.class));

		// Intuit extensions
		fields.put("INTU.SID", new OfxField(this, "INTU.SID", String.class));
		// INTU.RECON and INTU.SOURCEID are the only fields recorded with Integer as their value
		// class.
		fields.put("INTU.RECON", new OfxField(this, "INTU.RECON", Integer.class));
		fields.put("INTU.SOURCEID", new OfxField(this, "INTU.SOURCEID", Integer.class));
		fields.put("INTU.TAXFREE", new OfxField(this, "INTU.TAXFREE", String.class));
		fields.put("INTU.AVGCOSTSECURITY", new OfxField(this, "INTU.AVGCOSTSECURITY", String.class));

		// Lot info extensions
		elements.put("INTU.LOTINFO", new OfxElement(this, "INTU.LOTINFO", false, false, true, (byte) 0));
		// The lot elements close out the tables and carry no labels or category.
		elements.put("INTU.LOT", new OfxElement(this, "INTU.LOT", false, false, true, (byte) 0));

	}
}
