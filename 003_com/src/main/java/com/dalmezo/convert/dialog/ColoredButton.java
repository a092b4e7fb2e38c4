/*
 * A flat Swing button that paints its own solid background and switches to a rollover color while
 * the pointer is over it. Its colors are built once, in static fields, from integer values held in
 * AppBootstrap. The constructor's boolean picks the alternate color pair instead of the normal
 * pair. paintComponent fills the whole bounds with the current color and then lets JButton draw
 * the label on top.
 */
package com.dalmezo.convert.dialog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JButton;

public final class ColoredButton extends JButton
{
  /**
   * Adding 0xFF000000 to an RGB value puts 255 in the alpha byte, so with hasalpha set to true the
   * resulting color is opaque.
   */
  private static Color normalColor = new Color(0xFF000000 + AppBootstrap.buttonColor, true);
  private static Color normalRolloverColor = new Color(0xFF000000 + AppBootstrap.buttonRolloverColor, true);
  private static Color altColor = new Color(0xFF000000 + AppBootstrap.altButtonColor, true);
  private static Color altRolloverColor = new Color(0xFF000000 + AppBootstrap.altButtonRolloverColor, true);
  private Color background;
  private Color rolloverBackground;

public ColoredButton(String paramString, Font paramFont) { this(paramString, paramFont, false); }

  public ColoredButton(String paramString, Font paramFont, boolean paramBoolean)
  {
    super(paramString);
    super.setFont(paramFont);
    if (paramBoolean) {
      this.background = altColor;
      this.rolloverBackground = altRolloverColor;
    }
    else {
      this.background = normalColor;
      this.rolloverBackground = normalRolloverColor;
    }
    super.setBackground(this.background);
    super.setForeground(new Color(-1, true));
    // The border's insets still set the layout padding even though border painting is turned off
    // below; a 12-point font, for example, gives 12 pixels of padding on every side.
    super.setBorder(BorderFactory.createMatteBorder(paramFont.getSize(), paramFont.getSize(), paramFont.getSize(), paramFont.getSize(), normalColor));
    super.setOpaque(true);
    super.setBorderPainted(false);
    super.setContentAreaFilled(true);
    super.setFocusPainted(false);
    // This call comes after the earlier setContentAreaFilled(true), so the content area ends up
    // unfilled and the only background drawn is the fill in paintComponent.
    super.setContentAreaFilled(false);
    super.setRolloverEnabled(true);
  }

  /**
   * The fill must come before super.paintComponent, or it would cover the text.
   */
  protected final void paintComponent(Graphics paramGraphics)
  {
    if (getModel().isRollover()) {
      paramGraphics.setColor(this.rolloverBackground);
      paramGraphics.fillRect(0, 0, getWidth(), getHeight());
    }
    else {
      paramGraphics.setColor(this.background);
      paramGraphics.fillRect(0, 0, getWidth(), getHeight());
    }
    super.paintComponent(paramGraphics);
  }

  static
  {
    new Color(0xFF000000 + AppBootstrap.secondaryColor, true);
    new Color(0xFF000000 + AppBootstrap.tertiaryColor, true);
  }
}
