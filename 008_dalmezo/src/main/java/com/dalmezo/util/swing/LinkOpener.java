/*
 * Opens a button's url in the desktop browser each time the button is activated.
 */
package com.dalmezo.util.swing;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

final class LinkOpener implements ActionListener 
{

	private final String url;

	private HyperlinkButton button;

	LinkOpener(final HyperlinkButton button, final String url)
	{
		this.button = button;
		this.url = url;
	}

	@Override
	public void actionPerformed(final ActionEvent e)
	{
		try
		{
			// The url gets "/?utm_source=converter" appended as-is. Any failure is printed instead
			// of thrown.
			Desktop.getDesktop().browse(URI.create(this.url + "/?" + "utm_source=converter"));
		}
		catch (final Exception ex)
		{
			System.out.println(ex.getMessage());
		}
	}

}
