/*
 * Reports the frame's position and size as a Bounds, copying each field of the AWT Rectangle.
 */
package com.dalmezo.util.swing;

import java.awt.Rectangle;

import javax.swing.JFrame;

import com.dalmezo.util.Bounds;

public final class BoundsFrame extends JFrame
{
	public final Bounds getWindowBounds()
	{
		final Rectangle r = super.getBounds();
		return new Bounds(r.x, r.y, r.width, r.height);
	}
}
