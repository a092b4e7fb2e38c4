/*
 * Holds one account's identifiers, type, currency and sign option for a conversion, and copies
 * them into a Preferences2 store. The account type is kept as given: getNormalizedType folds known
 * spellings into four short forms, and getDisplayAccountType turns two of those into labels.
 * setCurrency derives the symbol at once, and both currency getters fall back to "USD" and "$"
 * unless a three-letter code was set.
 */
package com.dalmezo.convert.util;

import com.dalmezo.util.Preferences2;

import java.io.Serializable;
import java.util.Currency;

public final class AccountInfo implements Serializable {
	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	private String fid;

	/**
	 * fileFormat must not be null, since toUpperCase is called on it; the uppercase value replaces
	 * the "OFX" default, so "qif" is stored as "QIF".
	 */
	public AccountInfo( String fileFormat ) {
		this.fileFormat = fileFormat.toUpperCase();
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getBankId() {
		return bankId;
	}

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	/**
	 * Matching ignores case and accepts long forms, so "credit card" gives "CCard" and
	 * "INVESTMENT" gives "Invst"; any other value, null included, is returned as stored.
	 */
	public String getNormalizedType() {
		String ret = accountType;
		
		if ("CCard".equalsIgnoreCase(ret) || "Credit Card".equalsIgnoreCase(ret)) {
			ret = "CCard";
		} else if ("Invst".equalsIgnoreCase(ret) || "Investment".equalsIgnoreCase(ret)) {
			ret = "Invst";
		} else if ("Bank".equalsIgnoreCase(ret)) {ret = "Bank";}
		else if ("Cash".equalsIgnoreCase(ret)) {
			ret = "Cash";
		}

		return ret;
	}

	/**
	 * Goes through getNormalizedType, so "credit card" becomes "Credit Card" and "bank" becomes
	 * "Bank"; null becomes an empty string.
	 */
	public String getDisplayAccountType() {
		String ret = getNormalizedType();
		if (ret == null) ret = "";
		if ("CCard".equalsIgnoreCase(ret)) ret = "Credit Card";
		if ("Invst".equalsIgnoreCase(ret)) ret = "Investment";

		return ret;
	}

	public void setAccountType(String type) {
		accountType = type;

	}

	public String getCurrency() {
		String ret = "USD";

		if (currency != null && currency.length() == 3) 
			ret = currency;
			
		return ret;
	}

	/**
	 * The stored symbol is used only while the currency is a three-character code, so it stays in
	 * step with getCurrency; otherwise "$".
	 */
	public String getCurrencySymbol() {
		String ret = "$";

		if (currencySymbol != null) {
			if (currency != null && currency.length() == 3) {
				ret = currencySymbol;
			}
		}

		return ret;
	}

	/**
	 * A value longer than one character goes to Currency.getInstance, which throws
	 * IllegalArgumentException for a code it does not know. The symbol comes from the default
	 * locale, and "CAD" is then forced to "C$".
	 */
	public void setCurrency(String currency) {
		this.currency = currency;
		if (currency != null && currency.length() > 1) {
			currencySymbol = Currency.getInstance(currency).getSymbol();
		} else {
			currencySymbol = "$";
		}
		
		if("CAD".equals(currency))
			currencySymbol = "C$";
		
		
	}

	public void setSwitchSign(boolean selected) {
		this.switchSign = selected;
	}

	public boolean isSwitchSign() {
		return switchSign;
	}

	/**
	 * A null prefs is ignored. Null string fields are not written, so this call leaves those keys
	 * alone, while switchsign is always written and launch is always set to false.
	 */
	public void writeTo(Preferences2 prefs) {
		if (prefs != null) {
			if(accountId != null) prefs.setString("AccountID", accountId);
			if(bankId != null) prefs.setString("BankID", bankId);
			if(fid != null) prefs.setString("FID", fid);
			if(accountType!= null) prefs.setString("AccountType", accountType);
			if(currency != null) prefs.setString("Currency", currency);

			prefs.setBoolean("switchsign", switchSign);
			prefs.setBoolean("launch", false);
		}
	}

	private String accountId;
	private String bankId;
	private String accountType;
	private String currency;
	private String currencySymbol = Currency.getInstance("USD").getSymbol();
	private boolean switchSign;
	public String fileFormat = "OFX";
}
