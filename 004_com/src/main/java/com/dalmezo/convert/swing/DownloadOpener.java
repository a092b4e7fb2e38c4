/*
 * Opens the browser on the download for the running product when the action fires. The file
 * extension comes from the platform, but only if an .install4j marker sits in the working
 * directory. The name comes from the product code, and "+" is added for editions containing
 * "PDF+".
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

/**
 * Opens the download location of the installer in the browser
 */
final class DownloadOpener implements ActionListener {
	private MainWindow	window;
	private final String	productCode;
	private final String	edition;

	DownloadOpener(final MainWindow prompter, final String product,
	        final String edition) {
		this.window = prompter;
		this.productCode = product;
		this.edition = edition;
	}

	/**
	 * Invoked when an action occurs.
	 */
	@Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
		try {
			// The default "zip" stays unless the marker file exists and the OS name matches mac or
			// win.
			String ext = "zip";
			File installDir = new File(System.getProperty("user.dir"));
			if (installDir.canRead()) {
				File installFile = new File(installDir, ".install4j");
				if (installFile.exists()) {
					String sysName = System.getProperty("os.name")
					        .toLowerCase();
					if (sysName.contains("mac")) {
						ext = "dmg";
					}
					if (sysName.contains("win")) {
						ext = "exe";
					}
				}
			}

			// Upper-casing and then restoring mixed-case suffixes turns "convertpro" into
			// "CONVERTPro".
			String product = productCode.toUpperCase();
			product = product.replace("PRO", "Pro");
			product = product.replace("MINT", "Mint");
			if (product.equalsIgnoreCase("2qbocon")) {
				product = "SlickConnect";
			}

			String downloadUrl = "https://download.converter.example/cur/"
			        + product + (edition.contains("PDF+") ? "+" : "") + "." + ext;
			java.awt.Desktop.getDesktop().browse(java.net.URI
			        .create(downloadUrl));
		} catch (IOException ex) {
			// A browse failure is only printed, and nothing is opened.
			System.out.println(ex.getMessage());
		}
	}
}
