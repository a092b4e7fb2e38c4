/*
 * Sends the browser to the download file for the current product. The file type is chosen from how
 * the program was launched and from the host operating system.
 */
package com.dalmezo.convert.swing;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URI;

final class DownloadListener implements ActionListener
{
	private AboutDialog frame;
	private final String productCode, editionLabel; 
	
	DownloadListener(final AboutDialog frame, final String productCode, final String editionLabel)
	{
		this.frame = frame;
		this.productCode = productCode;
		this.editionLabel = editionLabel; 
	}

	@Override
	public final void actionPerformed(final ActionEvent arg0)
	{
		try
		{
			// The zip archive is the default. An installer type is chosen only when the working
			// directory is readable and holds the marker file named below.
			String runType = "zip";
			File runDir = null, flagFile = null;
			if((runDir = new File(System.getProperty("user.dir"))).canRead()
					&& (flagFile = new File(runDir, ".install4j")).exists())
			{
				String osName = System.getProperty("os.name").toLowerCase();
				
				if(osName.contains("mac")) runType = "dmg";
				if(osName.contains("win")) runType = "exe";
			}

			// Example: productCode "2qboconpro" becomes "2QBOCONPRO", then "2QBOCONPro". The exact
			// name "2qbocon", in any case, maps to its own download name instead. An edition label
			// containing "PDF+" adds "+" before the extension.
			String code = productCode.toUpperCase().replace("PRO", "Pro").replace("MINT", "Mint");
			if(code.equalsIgnoreCase("2qbocon")) code = "SlickConnect";
			
			Desktop.getDesktop().browse(URI.create(
					"https://download.vendor.example/cur/" + code + (editionLabel.contains("PDF+") ? "+" : "") + "." + runType));
		}
		catch (final IOException e)
		{
			System.out.println(e.getMessage());
		}
	}
}
