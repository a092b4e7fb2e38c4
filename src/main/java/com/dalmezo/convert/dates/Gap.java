package com.dalmezo.convert.dates;

import java.io.Serializable;
import java.util.Comparator;

/**
 * One ruling segment of a page (PDF points, y downward, 1000 per page added). Vertical rulings
 * split words that cross them; a dashed one inserts a period instead.
 */
public class Gap implements Serializable
{
    private static final double TOLERANCE = 1.0;

    public double x1, y1, x2, y2;
    public boolean insertsPeriod;
    public boolean isHorizontal;
    public boolean isVertical;

    /** Vertical rulings in left-to-right order (by x1, then y1). */
    public static final Comparator<Gap> verticalOrder = new Comparator<Gap>() {
        public int compare(Gap a, Gap b) {
            int c = Double.compare(a.x1, b.x1);
            return c != 0 ? c : Double.compare(a.y1, b.y1);
        }
    };
    public static final Comparator<Gap> VERTICAL_ORDER = verticalOrder;

    /** Horizontal rulings in top-to-bottom order (by y1, then x1). */
    public static final Comparator<Gap> horizontalOrder = new Comparator<Gap>() {
        public int compare(Gap a, Gap b) {
            int c = Double.compare(a.y1, b.y1);
            return c != 0 ? c : Double.compare(a.x1, b.x1);
        }
    };
    public static final Comparator<Gap> HORIZONTAL_ORDER = horizontalOrder;

    public Gap(double x1, double y1, double x2, double y2, boolean dashed)
    {
        this.x1 = Math.min(x1, x2);
        this.x2 = Math.max(x1, x2);
        this.y1 = Math.min(y1, y2);
        this.y2 = Math.max(y1, y2);
        this.insertsPeriod = dashed;
        double width = this.x2 - this.x1, height = this.y2 - this.y1;
        isVertical = width <= TOLERANCE && height > width;
        isHorizontal = height <= TOLERANCE && width > height;
    }

    public boolean isHorizontal() { return isHorizontal; }

    public boolean isVertical() { return isVertical; }

    public String toString()
    {
        return (isVertical ? "V " : isHorizontal ? "H " : "- ") + x1 + "," + y1 + " to " + x2 + "," + y2 + (insertsPeriod ? " dashed" : "");
    }
}
