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
			AccountRecord el = (AccountRecord)it.next(); if (code0.equals(el.code))
				return el;
		}
		return null;
	}

	// Comparable
	/** Compare by the first of category, code, name set on either record, ignoring case; unset sorts first.
	 *  Returns 0 when no field is set on either record.
	 */
	@Override
	public final int compareTo (Object obj) {
		if (category!=null || ((AccountRecord)obj).category!=null)
			return compareNullsFirst(category, ((AccountRecord)obj).category);
		if (code!=null || ((AccountRecord)obj).code!=null)
			return compareNullsFirst(code, ((AccountRecord)obj).code);
		if (name!=null || ((AccountRecord)obj).name!=null)
			return compareNullsFirst(name, ((AccountRecord)obj).name);
		return 0;
	}

	// Comparator
	/** Compare by the first of category, code, name set on either record, ignoring case; unset sorts first.
	 *  Returns 0 when no field is set on either record.
	 */
	@Override
	public final int compare (Object obj1, Object obj2) {
		if (((AccountRecord)obj1).category!=null || ((AccountRecord)obj2).category!=null)
			return compareNullsFirst(((AccountRecord)obj1).category, ((AccountRecord)obj2).category);
		if (((AccountRecord)obj1).code!=null || ((AccountRecord)obj2).code!=null)
			return compareNullsFirst(((AccountRecord)obj1).code, ((AccountRecord)obj2).code);
		if (((AccountRecord)obj1).name!=null || ((AccountRecord)obj2).name!=null)
			return compareNullsFirst(((AccountRecord)obj1).name, ((AccountRecord)obj2).name);
		return 0;
	}

	private static int compareNullsFirst (String s1, String s2) {
		if (s1==null)
			return s2==null ? 0 : -1;
		if (s2==null)
			return 1;
		return s1.compareToIgnoreCase(s2);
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
