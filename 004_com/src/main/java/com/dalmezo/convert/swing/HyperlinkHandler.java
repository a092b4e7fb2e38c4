package com.dalmezo.convert.swing;

/**
 * Hyperlink event handler for documentation content
 */
final class HyperlinkHandler implements javax.swing.event.HyperlinkListener {
	private HelpFrame	frame;

	HyperlinkHandler(HelpFrame frame) {
		this.frame = frame;
	}

	/**
	 * Invoked by the editor pane when a hyperlink is clicked
	 */
	@Override
	public final void hyperlinkUpdate(javax.swing.event.HyperlinkEvent h) {
		try {
			// Only clicks load a page; hover enter and exit events are ignored, and a failed load
			// is printed.
			if (h.getEventType() == javax.swing.event.HyperlinkEvent.EventType.ACTIVATED) {
				frame.pane.setPage(h.getURL());
			}
		} catch (java.io.IOException ex) {
			ex.printStackTrace();
		}
	}
}
