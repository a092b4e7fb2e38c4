/*
 * Opens the system browser on a purchase page whose campaign parameter is the lowercased edition,
 * so the about dialog's buy button can send the user there. A failure to launch the browser is
 * only printed to standard output.
 */
package com.dalmezo.convert.swing;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;

final class BuyLinkListener implements ActionListener
{
	private AboutDialog frame;
	private final String edition; 
	
	BuyLinkListener(final AboutDialog frame, final String edition)
	{
		this.frame = frame;
		this.edition = edition; 
	}

	@Override
	public final void actionPerformed(final ActionEvent arg0)
	{
		try
		{
			Desktop.getDesktop().browse(URI.create(
					"https://www.vendor.example/?utm_source=converter&utm_medium=licensed&utm_campaign=" + edition.toLowerCase()));
		}
		catch (final IOException e)
		{
			System.out.println(e.getMessage());
		}
	}
}
