package com.dalmezo.convert.swing;

final class FocusRequester implements Runnable {
	private MainWindow window;

	FocusRequester(MainWindow frame) {
		window = frame;
	}

	/**
	 * Requests the focus for the window's focus target.
	 */
	@Override
    public final void run() {
		// The window's focusTarget must be set before this runs.
		window.focusTarget.requestFocus();
	}
}
