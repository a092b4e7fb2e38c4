/*
 * A flat button that fills its whole area with a background color, switched to a second color
 * while the mouse is over it, and then lets JButton draw the text in white. The colors come from
 * AppLauncher values in a static block, with a default pair and an alternate pair chosen by the
 * constructor.
 */
package com.dalmezo.convert.swing;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JButton;

public final class StyledButton extends JButton {
	private static Color defaultBackground;
	private static Color defaultRollover;
	private static Color altBackground;
	private static Color altRollover;
	public static Color borderColor;
	static {
		defaultBackground = new Color(-16777216 + AppLauncher.defaultBackgroundArgb, true);
		defaultRollover = new Color(-16777216 + AppLauncher.defaultRolloverArgb, true);
		altBackground = new Color(-16777216 + AppLauncher.altBackgroundArgb, true);
		altRollover = new Color(-16777216 + AppLauncher.altRolloverArgb, true);
		new Color(-16777216 + AppLauncher.shadowArgb, true);
		new Color(-16777216 + AppLauncher.highlightArgb, true);
		borderColor = new Color(-16777216 + AppLauncher.borderArgb, true);
	}
	private Color background;
	private Color rolloverColor;

	public StyledButton(String text, Font font) {
		this(text, font, false);
	}

	public StyledButton(String text, Font font, boolean alternate) {
		super(text);
		super.setFont(font);
		if (alternate) {
			background = altBackground;
			rolloverColor = altRollover;
		} else {
			background = defaultBackground;
			rolloverColor = defaultRollover;
		}
		super.setBackground(background);
		super.setForeground(new Color(255,255,255));
		// The matte border is never painted, but its insets still pad the text by the font size on
		// every side, e.g. 12 pixels for a 12-point font.
		super.setBorder(BorderFactory.createMatteBorder(font.getSize(), font.getSize(), font.getSize(),
				font.getSize(), defaultBackground));
		setOpaque(true);
		setBorderPainted(false);
		setContentAreaFilled(true);
		setFocusPainted(false);
		setContentAreaFilled(false);
		setRolloverEnabled(true);
	}

	protected final void paintComponent(Graphics g) {
		if (getModel().isRollover()) {
			g.setColor((Color) rolloverColor);
			g.fillRect(0, 0, getWidth(), getHeight());
		} else {
			g.setColor((Color) background);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		super.paintComponent(g);
	}
}
