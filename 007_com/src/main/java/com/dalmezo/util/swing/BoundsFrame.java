package com.dalmezo.util.swing;

import com.dalmezo.util.Bounds;

import java.awt.Rectangle;

import javax.swing.JFrame;

/**
 * A JFrame that reports its bounds as a Bounds object.
 * 
 * @see Bounds
 */
public final class BoundsFrame extends JFrame
{
	/**
	 * Builds a new Bounds from the frame's current position and size on each call.
	 */
	public final Bounds getWindowBounds()
	{
		final Rectangle r = super.getBounds();
		return new Bounds( r.x, r.y, r.width, r.height );
	}
}
