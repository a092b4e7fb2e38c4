package com.dalmezo.convert.swing;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JButton;

/**
 * Button with styling specific for this program.
 */
public final class StyledButton extends JButton {

	/**
	 * Theme values are taken as 0xRRGGBB; adding 0xFF000000 makes them opaque, e.g. 0x336699
	 * becomes 0xFF336699. A value above 0xFFFFFF would carry into the alpha byte.
	 */
	private static Color normalColor    = new Color (0xFF000000 + Theme.NORMAL, true);
	private static Color normalHoverColor    = new Color (0xFF000000 + Theme.NORMAL_HOVER, true);
	private static Color altColor    = new Color (0xFF000000 + Theme.ALT, true);
	private static Color altHoverColor    = new Color (0xFF000000 + Theme.ALT_HOVER, true);
	private static Color shadowColor = new Color (0xFF000000 + Theme.SHADOW, true);
	private static Color highlightColor = new Color (0xFF000000 + Theme.HIGHLIGHT, true);
	public static Color accentColor = new Color (0xFF000000 + Theme.ACCENT, true);

	private Color backgroundColor;
	private Color hoverColor;

	/**
	 * Constructor
	 * 
	 * @param label Button text.
	 * @param font Button font.
	 */
	public StyledButton (final String label, final Font font) {
		this (label, font, false);
	}

	public StyledButton (final String label, final Font font, final boolean alt) {
		super (label);

		super.setFont (font);

		// If alt, use the alternate colors
		if (alt) {
			backgroundColor = altColor;
			hoverColor = altHoverColor; 	
		}
		else {
			backgroundColor = normalColor;
			hoverColor = normalHoverColor;
		}
		super.setBackground (backgroundColor);

	
		
		super.setForeground (new Color (0xFFFFFFFF, true));

		// The border is never painted, so it only adds padding equal to the font size: a 12-point
		// font gives 12-pixel insets.
		super.setBorder (BorderFactory.createMatteBorder (font.getSize (), font.getSize (), font.getSize (), font.getSize (), normalColor));
		super.setOpaque (true);
		super.setBorderPainted (false);
		super.setContentAreaFilled (true);
		super.setFocusPainted (false);
		// This later call wins, so the UI does not fill over the background that paintComponent
		// draws.
		super.setContentAreaFilled (false);
		// Needed so the model reports rollover, which paintComponent uses to pick hoverColor.
		super.setRolloverEnabled (true);
	}

	/**
	 * Override so we can fill in edges.
	 */
	@Override
	protected final void paintComponent (final Graphics g) {
		// The fill comes before super.paintComponent so the text is drawn over it.
		if (getModel ().isRollover ()) {
			// Draw the hover color as the background
	
			g.setColor (hoverColor);
			g.fillRect (0, 0, getWidth (), getHeight ());
		}
		else {
			// Draw the normal color as the background
			g.setColor (backgroundColor);
			g.fillRect (0, 0, getWidth (), getHeight ());
		}
		
		super.paintComponent (g);
	}
}
