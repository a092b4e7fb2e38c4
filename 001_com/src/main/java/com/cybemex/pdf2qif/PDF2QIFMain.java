/*
 * Program entry point: sets the legacy sort property, applies the look and feel, then starts
 * ConvertLauncher.
 */
package com.cybemex.pdf2qif;

import com.dalmezo.convert.dialog.Theme;

public class PDF2QIFMain {

	static {
		try {
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		} catch (Exception sec) {
		}
	}

	public static void main(String[] args) {

		Theme.applyLookAndFeel();
		new ConvertLauncher(args);

	}

}
