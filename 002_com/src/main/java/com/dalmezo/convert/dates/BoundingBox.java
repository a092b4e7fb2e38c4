/*
 * Tracks the smallest box that covers every rectangle passed to include; it starts inverted, so
 * the first call sets all four bounds.
 */
package com.dalmezo.convert.dates;

public final class BoundingBox
{
    public float minX;
    public float minY;
    public float maxX;
    public float maxY;

    public BoundingBox()
    {
        minX = Float.MAX_VALUE;
        maxY = -Float.MAX_VALUE;
        maxX = -Float.MAX_VALUE;
        minY = Float.MAX_VALUE;
    }

    /**
     * x1 and y1 only lower the minimums, and x2 and y2 only raise the maximums.
     */
    public final void include(float x1, float y1, float x2, float y2)
    {
        minX = Math.min(minX, x1);
        maxX = Math.max(maxX, x2);
        minY = Math.min(minY, y1);
        maxY = Math.max(maxY, y2);
    }
}
