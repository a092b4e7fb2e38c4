package com.dalmezo.convert.swing;

import java.awt.event.ActionListener;

/**
 * Action listener that closes the frame
 */
final class FrameCloser implements ActionListener {
	private MainWindow window;

	FrameCloser(MainWindow frame) {
		window = frame;
	}

	/**
	 * Invoked when an action occurs.
	 */
	@Override
    public final void actionPerformed(java.awt.event.ActionEvent evt) {
		// Disposes rather than hides, releasing the window's native resources.
		window.dispose();
	}
}
