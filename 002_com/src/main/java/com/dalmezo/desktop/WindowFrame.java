/*
 * A Swing frame that can report its current position and size as a WindowBounds value.
 */
package com.dalmezo.desktop;

import com.dalmezo.util.WindowBounds;

import java.awt.Rectangle;

import javax.swing.JFrame;

public final class WindowFrame extends JFrame {

    public final WindowBounds windowBounds() {
        Rectangle bounds = super.getBounds();
        return new WindowBounds(bounds.x, bounds.y, bounds.width, bounds.height);
    }
}
