/*
 * Opens an activated hyperlink's URL in the system browser when the desktop supports browsing; any
 * failure is printed to the console and not thrown.
 */
package com.dalmezo.convert.swing;

import java.awt.Desktop;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Opens the purchase link of the trial notice in the browser.
 */
public final class PurchaseLinkListener implements HyperlinkListener {
	private ConversionResultHandler owner;

	public PurchaseLinkListener(ConversionResultHandler owner) {
		this.owner = owner;
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent e) {
		// Hover events (ENTERED, EXITED) also arrive here and are ignored.
		if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
			return;
		}
		try {
			// A link with no URL, or a platform that cannot browse, does nothing.
			if (e.getURL() != null && Desktop.isDesktopSupported()
					&& Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(e.getURL().toURI());
			}
		} catch (Exception ex) {
			System.out.println("Cannot open the link: " + ex.getMessage());
		}
	}
}
