/*
 * Value record for one transaction action. The constructor sets its flags, signs, type string and
 * description, and callers read them through the public fields.
 */
package com.dalmezo.convert;

public final class ActionType implements Comparable {
	private boolean hasCash;

	private boolean hasTransferAccount;
	private boolean hasSecurity;
	public boolean hasQuantity;
	public boolean hasTotal;
	public boolean hasPrice;
	public String qifType;
	public String name;
	public String description;
	public int cashSign;
	private int transferSign;
	public int quantitySign;

	public ActionType(String name, String qifType, boolean hasSecurity, boolean hasQuantity, boolean hasPrice, boolean hasTotal, boolean hasCash, int quantitySign, int cashSign, boolean hasTransferAccount, int transferSign, String description) {
		this.name = name;
		this.qifType = qifType;
		this.hasSecurity = hasSecurity;
		this.hasQuantity = hasQuantity;
		this.hasTotal = hasTotal;
		this.hasCash = hasCash;
		this.hasPrice = hasPrice;
		this.quantitySign = quantitySign;
		this.cashSign = cashSign;
		this.hasTransferAccount = hasTransferAccount;
		this.transferSign = transferSign;
		this.description = description;
	}

	/**
	 * Orders actions by name in String order, so case matters and uppercase letters sort before
	 * lowercase. An argument that is not an ActionType raises ClassCastException.
	 */
	@Override
	public final int compareTo(Object other) {
		return this.name.compareTo(((ActionType) other).name);
	}
}
