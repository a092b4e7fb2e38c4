/*
 * A tax form with a number, an optional schedule, an index and a list of items; label is set only
 * when the schedule is null or empty, so getLabel returns "" otherwise.
 */
package com.dalmezo.convert.util;

import java.io.Serializable;
import java.util.ArrayList;

public class TaxForm implements Serializable {
	public String formNumber, label, schedule, taxId;
	public ArrayList items;
	public int index;
	
	public TaxForm(String formNum, String schedNum, int idx) {
		formNumber = formNum;
		schedule = schedNum;
		if (schedNum == null || schedNum.equals("")) {
			label = "Form ".concat(String.valueOf(formNum));
		}
		index = idx;
		items = new ArrayList();
	}
	
	public String getLabel() {
		return label != null ? label : "";
	}
	
	/**
	 * The SSN or EIN found on the form; never returns null.
	 */
	public String getTaxId() {
		return taxId != null ? taxId : "";
	}
	
	/**
	 * Form 1040 with schedule B gives "Form 1040 Schedule B"; with no schedule it gives just "Form
	 * 1040".
	 */
	public String getFormTitle() {
		return "Form " + formNumber + ((schedule != null && schedule.length() > 0) ? " Schedule " + schedule : "");
	}
}
