package com.cybemex.qxf2xxx;

import com.dalmezo.convert.dialog.Theme;

/**
 * Main driver class for the QXF file converter
 *
 * <p><strong>Usage</strong>: <code>QXF2xxxMain [inputFilePath | inputURL | -console]</code> <br>
 *   * no parameters - the application window is opened<br>
 *   * inputFileName - the file that will be converted<br>
 *   * inputURL - the URL whose content will be converted
 * <p><strong>Function</strong> Sets up the look and feel, then hands the command line
 * to the classes that do most of the work.
 *
 */
public class QXF2xxxMain {

	public QXF2xxxMain() {
	}

	public static void main(String[] args) {
		// The look and feel is set before any Swing component is built so they all use it. The
		// constructor does all the work.
		Theme.applyLookAndFeel();
		QxfConverterApp converter = new QxfConverterApp(args);
	}

}
