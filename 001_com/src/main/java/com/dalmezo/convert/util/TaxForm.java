/*
 * Describes one tax form, with an optional schedule, a position index and an initially empty
 * untyped list of entries. getLabel composes the display name from the number and schedule.
 */
package com.dalmezo.convert.util;

import java.io.Serializable;
import java.util.ArrayList;

public class TaxForm implements Serializable {
	public String formNumber;
	public String scheduleName;
	
	public String description;
	public int index;
	public ArrayList entries;
	
	public TaxForm(String formNumber, String scheduleName, int i) {
		this.formNumber = formNumber;
		this.scheduleName = scheduleName;
		
		
		if (scheduleName==null || (scheduleName).equals("")) {
			String line = "Form " + formNumber;
		}
		
		this.index=i;
		entries = new ArrayList();
	}
	
	/**
	 * Returns an empty string instead of null when no description is set.
	 */
	public final String getDescription() {
		if (this.description==null) return "";
		return this.description;
	}
	
	/**
	 * With formNumber "A" and scheduleName "B" this gives "Form A Schedule B"; a null or empty
	 * schedule gives "Form A".
	 */
	public final String getLabel() {
		return "Form " + formNumber +  (scheduleName != null && scheduleName.length() > 0 ? " Schedule " + scheduleName : "");
	}
}
