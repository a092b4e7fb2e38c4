/*
 * Clears the FID status label as soon as a key is typed or pressed in the component it is attached
 * to, so a status set by an institution pick does not stay beside edited text.
 */
package com.dalmezo.convert.swing;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class ClearStatusOnKeyListener implements KeyListener
{
	private AccountSettingsDialog owner;

	ClearStatusOnKeyListener(final AccountSettingsDialog d)
	{
		owner = d;
	}

	@Override
	public final void keyTyped(final KeyEvent e)
	{
		owner.fidStatusLabel.setText("");
	}

	@Override
	public final void keyPressed(final KeyEvent e)
	{
		owner.fidStatusLabel.setText("");
	}

	@Override
	public final void keyReleased(final KeyEvent e)
	{
	}
}
