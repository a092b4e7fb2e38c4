package com.cybemex.csv2ofx;

import com.dalmezo.convert.swing.ThemeColors;

public class CSV2OFXMain {

	public static void main(String args[]) {
		// Set the look and feel before any window is built so every component uses it.
		ThemeColors.applyLookAndFeel();
		new ConverterWindow(args);
	}

}
