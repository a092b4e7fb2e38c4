/*
 * Builds a button with optional colour and tooltip; the url constructor adds link behaviour
 * through two listener classes.
 */
package com.dalmezo.util.swing;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;

/** javax.swing.JButton-derived class that works as a hyperlink. Its font is underlined;
* on mouse-over the font turns bold and the background cyan.
**/
public final class HyperlinkButton extends JButton
{

	/**
	 * A null color or tooltip leaves the look-and-feel default in place.
	 */
	private HyperlinkButton(final String title, final Font font, final Color color, final String tooltip)
	{
		super(title);
		super.setFont(font);
		if (color != null)
			super.setForeground(color);
		if (tooltip != null)
			super.setToolTipText(tooltip); 
	}

	public HyperlinkButton(final String title, final Font font, final String tooltip)
	{
		this(title, font, null, tooltip);
	}

	public HyperlinkButton(final String title, final Font font, final Color color)
	{
		this(title, font, color, null);
	}
	
	public HyperlinkButton(final String title, final Font font)
	{
		this(title, font, null, null);
	}

	/**
	 * Turns off the border, fill, focus ring and opacity so that only the text shows, then
	 * underlines the font and attaches the rollover and click listeners.
	 */
	public HyperlinkButton(final String title, final String url, final Font font, final Color color)
	{
		this(title, font, color);
		super.setBorderPainted(false);
		super.setContentAreaFilled(false);
		super.setFocusPainted(false);
		super.setOpaque(false);

		final Font f = super.getFont();
		
		// The copied attribute map keeps the font's existing attributes, so underlining keeps its
		// family, size and style.
		final Map<TextAttribute, Object> attributes = new HashMap<>(font.getAttributes());
		attributes.put( TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON );

		super.setFont( f.deriveFont( attributes ) );


		// The listener is registered on the model because rollover changes are reported through
		// model change events.
		super.getModel().addChangeListener(new RolloverFontListener(this));

		super.addActionListener( new LinkOpener(this, url) );
	}

}
