package com.dalmezo.convert;

// One entry of the transaction type table
public final class TransactionType implements Comparable{
	public String code;		// activity code, such as Buy, Sell, etc.
	public String category;	// investment category name
	public boolean affectsShares, affectsPrice;				// does it affect quantity or price
	private boolean affectsCost, affectsCash, isTransfer;
	public boolean affectsTotal;
	public int shareDelta;					// 1 positive, -1 is negative, 0 has no effect
	public int cashSign;					// 1 positive, -1 is negative, 0 has no effect
	private int transferSign;
	public String description;
	
	/**
	 * Parameter order differs from field order: affectsCash comes third, the eighth argument is
	 * stored in shareDelta and the ninth in cashSign.
	 */
	public TransactionType(String aCode, String category2, boolean affectsCash3, boolean affectsShares2, 
			boolean affectsPrice2, boolean affectsTotal4, boolean affectsCost4, int shareNegative,
			int cashIsNegative, boolean isTransfer5, int transferNegative, String aDescription){
		code = aCode;
		affectsCash = affectsCash3;
		affectsShares = affectsShares2;
		affectsTotal = affectsTotal4;
		affectsCost = affectsCost4;
		affectsPrice = affectsPrice2;
		shareDelta = shareNegative;
		cashSign = cashIsNegative;
		isTransfer = isTransfer5;
		transferSign = transferNegative; 
		description = aDescription;
		category = category2;
	}
	
	/**
	 * Orders by code alone, case-sensitively, so types with equal codes compare as equal.
	 */
	public int compareTo(Object obj){
		TransactionType tmp = (TransactionType)obj;

		return this.code.compareTo(tmp.code);

	} 	
	
}
