package com.dalmezo.util.gui;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

/**
 * Text field that shows a greyed hint while it is empty.
 */
public final class HintTextField extends JTextField implements FocusListener  {

	private String hint = "";

	public HintTextField(final String hint, int TextField) {
		super(30);
		this.hint = hint;
	}
	
	public HintTextField() {
		hint = "";
	}

	/**
	 * Store the text displayed before the user entered a value
	 * @param hin the dummy text displayed before user entry
	 */
	public void setHint(String hin) {
		hint = hin;
	}
	
	@Override
	public void focusGained(FocusEvent e) {
	}

	@Override
	public void focusLost(FocusEvent e) {
	}
	
	/**
	 * The hint is drawn after normal painting so it lies over the field, and only while the text
	 * is empty.
	 */
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		String text = getText();
		int height = getHeight();
		if (text.length() == 0) {
			final Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			final Insets ins = getInsets();
			final FontMetrics fm = g.getFontMetrics();
			final Color background = getBackground();
			final Color foreground = getForeground();
			// Clearing the lowest bit of each channel stops the halving from carrying into the
			// next channel. White 0xFFFFFFFF and black 0xFF000000 give 0xFE7F7F7F.
			final int m = 0xfefefefe;
			// halfway between background and foreground colour
			final int blended = ((background.getRGB() & m) >>> 1) + ((foreground.getRGB() & m) >>> 1);
			g.setColor(new Color(blended, true));
			// Integer maths: height 20 and ascent 12 give a baseline of 10 + 6 - 2 = 14.
			g.drawString(hint, ins.left, height / 2 + fm.getAscent() / 2 - 2); //2 is kludge TODO calculate
		}
	}
	
}
