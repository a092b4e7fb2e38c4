package com.dalmezo.convert;

import com.dalmezo.convert.util.TaxLine;
import java.util.Comparator;

public final class RowItem extends TaxLine implements Comparable, Comparator{

	public Row row;				// starting row of the item
	public Row endRow;			// ending row of the item
	public TextCell word;
	public TextCell endWord;

    public RowItem(Row row2, TextCell word2){
    	super(word2.column, word2.prefix);

    	row = row2;
    	word = word2;
    }


    /**
     * Orders by number, then by text when the numbers are equal. For example, 3 sorts before 10,
     * and "a" before "b" at the same number.
     */
    public final int compare(Object obj1, Object obj2){
	    return ( ( ((RowItem)obj1).number == ((RowItem)obj2).number) ? ((RowItem)obj1).text.compareTo(((RowItem)obj2).text) :
		      		((RowItem)obj1).number - ((RowItem)obj2).number);
    }
    
    public final int compareTo(Object obj1){
	    return compare(this, obj1);
    }
    
    public final String toString(){
    
    	return "Item " + number + text + " at " + row.toString();
    }
}
