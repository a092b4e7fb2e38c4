/*
 * Creates a check box with a given font and optional foreground colour or tooltip.
 */
package com.dalmezo.util.swing;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JCheckBox;

public final class StyledCheckBox extends JCheckBox
{

	/**
	 * All public constructors end here. A null color or tooltip leaves the look-and-feel default.
	 */
	private StyledCheckBox(final String title, final Font font, final Color color, final String tooltip)
	{
		super(title);
		super.setFont(font);
		if (color != null)
			super.setForeground(color);
		if (tooltip != null)
			super.setToolTipText(tooltip); 
	}

	public StyledCheckBox(final String title, final Font font, final Color color)
	{
		this(title, font, color, null);
	}

	public StyledCheckBox(final String title, final Font font, final String tooltip)
	{
		this(title, font, null, tooltip);
	}

	public StyledCheckBox(final String title, final Font font)
	{
		this(title, font, null, null);
	}
}
