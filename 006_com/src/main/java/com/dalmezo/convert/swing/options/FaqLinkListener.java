/*
 * Opens a FAQ page in the system browser, with the lowercased product name given at construction
 * built into the address. Any failure, such as a desktop without browse support or a name that
 * makes an invalid URI, is only printed to standard output.
 */
package com.dalmezo.convert.swing.options;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

public final class FaqLinkListener implements ActionListener {

	private String bankName;
	private FidPanel panel;

	public FaqLinkListener(FidPanel fidPanel, String product) {
		panel = fidPanel;
		bankName = product;
	}

	@Override
	public final void actionPerformed(ActionEvent actionevent) {
		try {
			Desktop.getDesktop().browse(URI.create("https://www.vendor.example/faq-" + bankName.toLowerCase() + "-fid/?utm_source=converter&utm_campaign=fid"));
		} catch (Exception exception) {
			System.out.println(exception.getMessage());
		}
	}
}
