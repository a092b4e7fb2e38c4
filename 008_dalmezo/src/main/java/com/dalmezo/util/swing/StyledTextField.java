/*
 * Creates a text field with a given font and an optional colour or tooltip. The class is not
 * final, so PlaceholderTextField can extend it.
 */
package com.dalmezo.util.swing;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JTextField;

public class StyledTextField extends JTextField
{

	/**
	 * The title becomes the field's initial text. A null color or tooltip leaves the default.
	 */
	private StyledTextField(final String title, final Font font, final Color color, final String tooltip)
	{
		super(title);
		super.setFont(font);
		if (color != null)
			super.setForeground(color);
		if (tooltip != null)
			super.setToolTipText(tooltip);
	}

	public StyledTextField(final String title, final Font font, final String tooltip)
	{
		this(title, font, null, tooltip);
	}

	public StyledTextField(final String title, final Font font, final Color color)
	{
		this(title, font, color, null);
	}

	public StyledTextField(final String title, final Font font)
	{
		this(title, font, null, null);
	}

	public StyledTextField()
	{
		super();
	}

	/**
	 * The columns count sets the preferred width; colour and tooltip keep their defaults.
	 */
	public StyledTextField(final String s, final int columns, final Font font)
	{
		super(s, columns);
		super.setFont(font);
	}

}
