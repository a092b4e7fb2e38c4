package com.dalmezo.convert;

import com.dalmezo.convert.util.TaxLine;
import java.util.Comparator;

public final class RowItem extends TaxLine implements Comparable, Comparator{

	public Row row;				// starting row of the item
	public Row endRow;			// ending row of the item
	public TextCell word;
	public TextCell endWord;
	/** The item letter, "a" of item 7a; empty when the item has none. */
	public String letter;

	/** What the item's value is: note text, amount or count (sequence holds one of these). */
	public static final int TEXT_ITEM = TYPE_SINGLE, MONETARY_ITEM = TYPE_DOUBLE, QUANTITY_ITEM = TYPE_TRIPLE;

    public RowItem(Row row2, TextCell word2){
    	super(word2.column, word2.prefix);

    	row = row2;
    	word = word2;
    	letter = word2.prefix;
    }

    /**
     * Number and letter, e.g. "7a"; the description holds the item's text.
     */
    @Override
    public String getKey() {
    	return "" + number + letter;
    }


    /**
     * Orders by number, then by text when the numbers are equal. For example, 3 sorts before 10,
     * and "a" before "b" at the same number.
     */
    public final int compare(Object obj1, Object obj2){
	    return ( ( ((RowItem)obj1).number == ((RowItem)obj2).number) ? ((RowItem)obj1).letter.compareTo(((RowItem)obj2).letter) :
		      		((RowItem)obj1).number - ((RowItem)obj2).number);
    }
    
    public final int compareTo(Object obj1){
	    return compare(this, obj1);
    }
    
    public final String toString(){
    
    	return "Item " + number + letter + " at " + row.toString();
    }
}
