/*
 * Moves keyboard focus to the about dialog's OK button when the task runs.
 */
package com.dalmezo.convert.swing;

final class FocusRequestTask implements Runnable
{
	private AboutDialog frame;
	
	FocusRequestTask(final AboutDialog frame)
	{
		this.frame = frame;
	}

	@Override
	public final void run()
	{
		frame.okButton.requestFocus();
	}
}
