/*
 * Opens the default browser at the site, passing the lower-cased campaign name as a tracking query
 * parameter.
 */
package com.dalmezo.convert.dialog;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;

final class WebSiteAction implements ActionListener {

	private final String campaign;

	WebSiteAction(com.dalmezo.convert.swing.ConvertWindow convertGui, String campaign) {
		this.campaign = campaign;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// campaign must be non-null because it is lower-cased here; an IOException from the
			// browser launch is only printed to standard output.
			Desktop.getDesktop().browse(URI.create("https://www.statementkit.example/?utm_source=converter&utm_medium=licensed&utm_campaign=" + this.campaign.toLowerCase()));
		} catch (IOException e1) {
			System.out.println(e1.getMessage());
		}
	}

}
