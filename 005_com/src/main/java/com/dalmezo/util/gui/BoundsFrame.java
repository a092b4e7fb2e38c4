package com.dalmezo.util.gui;

import com.dalmezo.util.Bounds;

import java.awt.Rectangle;

import javax.swing.JFrame;

/**
 * JFrame that can return the position in Bounds format.
 *
 */
public final class BoundsFrame extends JFrame {
  /**
   * Copies the bounds at call time; later moves of the frame do not alter the result.
   */
  public final Bounds snapshotBounds() {
    Rectangle bounds = super.getBounds();
    return new Bounds(bounds.x, bounds.y, bounds.width, bounds.height);
  }
}
