/*
 * Draws greyed placeholder text over the field while its text is empty.
 */
package com.dalmezo.util.swing;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/** A text field that has placeholder text similar to HTML 5 **/
public final class PlaceholderTextField extends StyledTextField implements FocusListener 
{

	private String placeholder;

	public PlaceholderTextField()
	{
		super();

		this.placeholder = "";
	}

	public PlaceholderTextField(final String text, final int columns, final Font font, final String placeholder)
	{
		super(text, columns, font);

		this.placeholder = placeholder;
	}

	public PlaceholderTextField(final String text, final int columns, final Font font)
	{
		super(text, columns, font);

		this.placeholder = "";
	}

	public void setPlaceholder(final String s)
	{
		placeholder = s;
	}

	@Override
	public void paint(final Graphics g)
	{
		super.paint(g);

		// The placeholder is painted only while the field holds no text. At that point placeholder
		// must not be null, because drawString rejects null.
		if (getText().length() == 0)
		{
			final int h = getHeight();
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			final Insets ins = getInsets();
			final FontMetrics fm = g.getFontMetrics();
			final int c0 = getBackground().getRGB();
			final int c1 = getForeground().getRGB();
			// Clearing each byte's low bit before the shift stops bits from carrying into the
			// neighbouring channel, so each channel, alpha included, becomes the average. For
			// example, white 0xFFFFFFFF and black 0xFF000000 give 0x7F7F7F7F + 0x7F000000 =
			// 0xFE7F7F7F, a mid grey.
			final int m = 0xfefefefe;
			final int c2 = ((c0 & m) >>> 1) + ((c1 & m) >>> 1);
			g.setColor(new Color(c2, true));
			// The baseline sits half an ascent below the vertical centre, raised by 2 pixels.
			g.drawString(placeholder, ins.left, h / 2 + fm.getAscent() / 2 - 2);
		}
	}

	@Override
	public void focusGained(final FocusEvent e)
	{
	}

	@Override
	public void focusLost(final FocusEvent e)
	{
	}

}
