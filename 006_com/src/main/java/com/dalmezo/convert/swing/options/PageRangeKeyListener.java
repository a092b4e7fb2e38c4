package com.dalmezo.convert.swing.options;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 *  Listen for key events and mark the page range radio button when text is entered.
 */
final class PageRangeKeyListener implements KeyListener {
	private PageRangePanel panel;
	
	PageRangeKeyListener(PageRangePanel panel) {
		this.panel = panel;
	}
	
	/**
	 * Both press and typed events select the range option, so any key in a field counts, arrow
	 * keys included.
	 */
	@Override
	public final void keyPressed(KeyEvent e) {
		panel.pageRangeRadio.setSelected(true);
	}
	
	@Override
	public final void keyTyped(KeyEvent e) {
		panel.pageRangeRadio.setSelected(true);
	}
	
	@Override
	public final void keyReleased(KeyEvent e) { }
}
