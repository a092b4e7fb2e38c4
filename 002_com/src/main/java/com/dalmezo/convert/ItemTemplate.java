package com.dalmezo.convert;

import com.dalmezo.convert.util.TaxForm;
import java.util.ArrayList;

// Each item template extends a tax form.
// It contains a list of row items.

public final class ItemTemplate extends TaxForm{
    /**
     * Row items are kept in the order addItem received them. Nothing here sorts or removes them.
     */
    ArrayList items2 = items;

    public ItemTemplate(String aName, String documentNumber, int aRev){
	    super(aName, documentNumber, aRev);
    }
    
    public final void addItem(RowItem line){
        items2.add(line);
    }
    
}
