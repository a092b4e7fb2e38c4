package com.cybemex.pdf2ofx;

import com.dalmezo.convert.dialog.Theme;

public class PDF2OFXMain
{	
    static {
    	try {
    		// Set in a static block before any sort runs, so Arrays.sort on objects uses the
    		// legacy merge sort in place of TimSort.
    		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
    	} catch (Exception ex) {
    		
    	}
    }
    
	public static void main(String[] args)
	{
		Theme.applyLookAndFeel();
		
		// PDF2OFX app logic
		new ConverterApp(args);
	}
}
