package com.cybemex.ofx2ofx;

import com.dalmezo.convert.dialog.Theme;

/**
 * Main class of the OFX/QFX/QBO converter: sets the look and feel, then hands the command line to
 * ConverterLauncher.
 */
public class OFX2OFXMain {

	public static void main(String[] args) {
		// The look and feel is set before any Swing component is built so they all use it.
		Theme.applyLookAndFeel();
		new ConverterLauncher(args);
	}

}
