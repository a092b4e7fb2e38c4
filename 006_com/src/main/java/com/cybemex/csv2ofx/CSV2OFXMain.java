/*
 * Entry point that applies the theme, then opens the converter window with the command-line
 * arguments.
 */
package com.cybemex.csv2ofx;

import com.dalmezo.convert.dialog.Theme;

public class CSV2OFXMain {

	public static void main(String args[]) {
		Theme.applyLookAndFeel();
		new ConverterWindow(args);
	}

}
