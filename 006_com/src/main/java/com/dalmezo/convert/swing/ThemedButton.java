/*
 * Flat coloured button that paints its own background, using one of two colour pairs from Theme
 * chosen by the flip flag, and switches to the pair's rollover colour while the pointer is over
 * it.
 */
package com.dalmezo.convert.swing;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JButton;

import com.dalmezo.convert.dialog.Theme;

public final class ThemedButton extends JButton
{
    /**
     * Adding 0xff000000 sets the alpha byte to full when the Theme value holds only RGB bits;
     * passing true makes Color read that alpha.
     */
    private static Color NormalBackground = new Color(0xff000000 + Theme.HIGHLIGHT_BLUE, true);
    private static Color HoverBackground = new Color(0xff000000 + Theme.ROLLOVER_HIGHLIGHT, true);

    private static Color AltNormalBackground = new Color(0xff000000 + Theme.GREEN_ACCENT, true);
    private static Color AltHoverBackground = new Color(0xff000000 + Theme.MENU_TEAL, true);
	public static Color AccentColor = new Color(0xff000000 + Theme.lightBackgroundColor, true);

    private Color CurrentBackground;
    private Color RolloverBackground;

	static
	{
	    new Color(0xff000000 + Theme.whiteText, true);
	    new Color(0xff000000 + Theme.blackText, true);
    }

    public ThemedButton(String text, Font font)
    {
        this(text, font, false);
    }

    public ThemedButton(String text, Font font, boolean flip)
    {
        super(text);
        super.setFont(font);

        if (flip)
        {
            CurrentBackground = AltNormalBackground;
            RolloverBackground = AltHoverBackground;
        }
        else
        {
            CurrentBackground = NormalBackground;
            RolloverBackground = HoverBackground;
        }

        super.setBackground(CurrentBackground);
        super.setForeground(new Color(0xffffffff, true));
        // The border is never painted, but its insets remain and give padding equal to the font
        // size on every side, for example 12 pixels for a 12 point font.
        super.setBorder(BorderFactory.createMatteBorder(font.getSize(), font.getSize(),
                font.getSize(), font.getSize(), NormalBackground));
        super.setOpaque(true);
        super.setBorderPainted(false);
        super.setContentAreaFilled(true);
        super.setFocusPainted(false);

    	// The content area fill ends up off, so the look and feel does not paint over the
    	// background filled in paintComponent; rollover must be enabled for isRollover to change.
    	super.setContentAreaFilled(false);
    	super.setRolloverEnabled(true);
    }

    @Override
    protected final void paintComponent(Graphics g)
    {
        // Fills the whole bounds first, then super draws the text and icon on top.
        if (getModel().isRollover())
        {
            g.setColor(RolloverBackground);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        else
        {
        	g.setColor(CurrentBackground);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        super.paintComponent(g);
    }
}
