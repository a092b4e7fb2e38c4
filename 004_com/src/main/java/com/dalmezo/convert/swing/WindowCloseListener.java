/*
 * Routes a window close through the Cancel button's doClick, so closing runs the same code as
 * Cancel: settings cleared, listener told, dialog disposed. Nothing happens if no button was
 * given.
 */
package com.dalmezo.convert.swing;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;

/**
 * Listener for Window closing.
 */
final class WindowCloseListener extends WindowAdapter
{
	private PayeeCleanupDialog dialog;
	private final JButton cancelButton;
	
	WindowCloseListener (final PayeeCleanupDialog dialogRef, final JButton cancelBtn)
	{
		dialog = dialogRef;
		cancelButton = cancelBtn;
	}
	
	public final void windowClosing (final WindowEvent ev)
	{
		if (cancelButton != null)
			cancelButton.doClick ();
	}
}
