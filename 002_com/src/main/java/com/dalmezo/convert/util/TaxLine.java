/*
 * One numbered line of a tax form, with its description, label, note, rank, sequence and amount.
 */
package com.dalmezo.convert.util;

import java.io.Serializable;
import java.math.BigDecimal;

public class TaxLine implements Serializable  {	
	public static int TYPE_SINGLE  = 1, TYPE_DOUBLE = 2,
			TYPE_TRIPLE = 3;
	public String description = "",	// description column text. combines with line number in getKey().
			label, note;
	
	public int number,
		rank, sequence;
	public BigDecimal amount; 
	
	public TaxLine(int number, String description) {
		this.number = number;
		this.description = description;
	}
	
	/**
	 * Joins number and description with no separator: 12 and "Wages" give "12Wages".
	 */
	public String getKey() { return "" + number + description; }	
	
}
