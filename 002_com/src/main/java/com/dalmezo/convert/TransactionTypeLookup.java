package com.dalmezo.convert;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class TransactionTypeLookup {
	
	private static List types = new TransactionTypeTable();
	/**
	 * Every accepted spelling maps to the type's position in types. A later entry with the same
	 * spelling overwrites an earlier one.
	 */
	private static HashMap nameIndex = new HashMap(150);
	
	// Load nameIndex with all spellings of the names in the table
	static{
		int index = 0;
		for(Iterator iter = types.iterator(); iter.hasNext(); index++){
			TransactionType tt = (TransactionType)iter.next();
			
			// load the index with all variations of the types we support
			nameIndex.put(tt.code, index);
			nameIndex.put(tt.code.toLowerCase(), index);
			nameIndex.put(tt.code.toUpperCase(), index);
			// put both normal case and code word with X in the index
			if (tt.affectsTotal){
				// Types that affect the total also accept an X suffix, e.g. "Buy" gives "BuyX",
				// "BUYX" and "buyx".
				nameIndex.put(tt.code + "X", index);
				nameIndex.put(tt.code.toUpperCase() + "X", index);				
				nameIndex.put(tt.code.toLowerCase() + "x", index);
			}
			nameIndex.put(tt.description, index);			
		}
	}
	
	public static TransactionType findType(String typeName){
		
		// Names shorter than three characters never match, even when they are listed.
		if (typeName.length() < 3){
			return null;
		}
				
		Integer ix = (Integer)nameIndex.get(typeName);
		if (ix == null){
			return null;
		}
		else {
			return (TransactionType)types.get(ix);
		}
	}
}
