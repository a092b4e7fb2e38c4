/*
 * Opens the add-on shop page in the desktop's default browser, with the campaign name lowercased
 * into the query; an IOException only prints its message to standard output.
 */
package com.dalmezo.convert.swing;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;

final class UpgradeLinkListener implements ActionListener {
	private AboutDialog owner;
	private final String campaign;

	UpgradeLinkListener(final AboutDialog dialog, final String campaign) {
		owner = dialog;
		this.campaign = campaign;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		try {
			Desktop.getDesktop()
					.browse(URI.create(
							"https://www.vendor.example/shop/pdf-plus-addon/?utm_source=converter&utm_medium=licensed&utm_campaign="
									+ this.campaign.toLowerCase()));
		} catch (IOException ex) {
			System.out.println(ex.getMessage());
		}
	}

}
