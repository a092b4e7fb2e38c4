/*
 * Creates a radio button with a given font and an optional foreground colour.
 */
package com.dalmezo.util.swing;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JRadioButton;

public final class StyledRadioButton extends JRadioButton
{

	/**
	 * A null color keeps the look-and-feel foreground.
	 */
	private StyledRadioButton(final String title, final Font font, final Color color, final String tooltip)
	{
		super(title);
		super.setFont(font);
		if (color != null)
			super.setForeground(color);
	}

	public StyledRadioButton(final String title, final Font font, final Color color)
	{
		this(title, font, color, null);
	}

	public StyledRadioButton(final String title, final Font font)
	{
		this(title, font, null, null);
	}

}
