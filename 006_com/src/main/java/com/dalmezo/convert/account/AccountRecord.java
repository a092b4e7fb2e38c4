package com.dalmezo.convert.account;

import com.dalmezo.convert.BaseParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

/** ************************************************************************************************
 * A data record class.
 */

public final class AccountRecord implements Comparable, Comparator {
	public String name; public String code; public String category; public String description;
	public AccountRecord(String name0, String code1, String category2, String description3) {
		name = name0; code = code1; category = category2; description = description3;
	}

	//FindByCode
	public static AccountRecord findByCode(ArrayList list0, String code0) {
		if (code0.length() > BaseParser.LONG_LENGTH || list0==null)
			return null;
		for (Iterator it = list0.iterator();it.hasNext();) {
			AccountRecord el = (AccountRecord)it.next(); if (el.code.equals(code0))
				return el;
		}
		return null;
	}

	// Comparable
	/** Compare by category, else by code, else by name, ignoring case.
	 *  Returns 1 when no field is set on both records.
	 */
	@Override
	public final int compareTo (Object obj) {
		if (category!=null && ((AccountRecord)obj).category!=null)
			return category.compareToIgnoreCase(((AccountRecord)obj).category);
		if (code!=null && ((AccountRecord)obj).code!=null)
			return code.compareToIgnoreCase(((AccountRecord)obj).code);
		if (name!=null && ((AccountRecord)obj).name!=null)
			return name.compareToIgnoreCase(((AccountRecord)obj).name);
		return 1;
	}

	// Comparator
	/** Compare by category, else by code, else by name, ignoring case.
	 *  Returns 1 when no field is set on both records.
	 */
	@Override
	public final int compare (Object obj1, Object obj2) {
		if (((AccountRecord)obj1).category!=null && ((AccountRecord)obj2).category!=null)
			return ((AccountRecord)obj1).category.compareToIgnoreCase(((AccountRecord)obj2).category);
		if (((AccountRecord)obj1).code!=null && ((AccountRecord)obj2).code!=null)
			return ((AccountRecord)obj1).code.compareToIgnoreCase(((AccountRecord)obj2).code);
		if (((AccountRecord)obj1).name!=null && ((AccountRecord)obj2).name!=null)
			return ((AccountRecord)obj1).name.compareToIgnoreCase(((AccountRecord)obj2).name);
		return 1;
	}

	@Override
	public final boolean equals (Object obj1) {
		if (this.category!=null && ((AccountRecord)obj1).category!=null)
			return this.category.equals(((AccountRecord)obj1).category);
		if (this.code!=null && ((AccountRecord)obj1).code!=null)
			return this.code.equals(((AccountRecord)obj1).code);
		if (this.name!=null && ((AccountRecord)obj1).name!=null)
			return this.name.equals(((AccountRecord)obj1).name);
		return false;
	}
	
}
