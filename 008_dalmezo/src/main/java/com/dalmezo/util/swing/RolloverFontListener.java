/*
 * Switches a link button between a bold, cyan hover look and its normal look as the mouse enters
 * and leaves.
 */
package com.dalmezo.util.swing;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ButtonModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class RolloverFontListener implements ChangeListener 
{

	private HyperlinkButton button;

	RolloverFontListener(final HyperlinkButton button)
	{
		this.button = button;
	}

	@Override
	public void stateChanged(final ChangeEvent e)
	{
		// The source is the button's model, because the listener is registered there.
		final ButtonModel b = (ButtonModel)e.getSource();
		final Font font = button.getFont();
		if (b.isRollover())
		{
			button.setBackground(Color.CYAN);
			// OR and AND-NOT change only the bold bit, so italic survives: ITALIC|BOLD = 3 on
			// hover, and 3 & ~BOLD = 2 back.
			button.setFont(font.deriveFont(font.getStyle() | Font.BOLD));
		}
		else
		{
			button.setBackground(null);
			button.setFont(font.deriveFont(font.getStyle() & ~Font.BOLD));
		}
	}

}
