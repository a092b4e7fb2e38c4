/*
 * Closes the about dialog when the attached control fires, by disposing it rather than only hiding
 * it.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseFrameListener implements ActionListener
{
	private AboutDialog frame;
	
	CloseFrameListener(final AboutDialog frame)
	{
		this.frame = frame;
	}

	@Override
	public final void actionPerformed(final ActionEvent arg0)
	{
		frame.dispose();
	}
}
