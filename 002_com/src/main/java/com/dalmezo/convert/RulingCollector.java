/*
 * Runs one PDF page's drawing operators, annotation appearances included, and collects straight
 * segments into horizontalSegments and verticalSegments. Rectangles add their four edges; lineTo
 * adds a segment from the current point, which moveTo sets and which rectangles and curves clear.
 * Each segment gets top-down y values with an offset before being sorted into a list. Call
 * extractLines, then read the two lists.
 */
package com.dalmezo.convert;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.pdfbox.contentstream.PDFGraphicsStreamEngine;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImage;
import org.apache.pdfbox.pdmodel.graphics.state.PDGraphicsState;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

public final class RulingCollector extends PDFGraphicsStreamEngine
{
    private Point2D.Float currentPoint;
    /**
     * Filled by addSegment; segments that Gap marks neither horizontal nor vertical go into
     * neither list.
     */
    ArrayList horizontalSegments = new ArrayList();
    ArrayList verticalSegments = new ArrayList();

    private float pageHeight, scale;
    private boolean rulingsOnly;
    /**
     * With rulingsOnly, only segments of equal x that span more than this in y are kept.
     */
    private static int snapTolerance = 100;

    protected RulingCollector(PDPage page, int precision, boolean rulingsOnly)
    {
        super(page);
        this.rulingsOnly = rulingsOnly;
        pageHeight = page.getMediaBox().getHeight();
        // Offset added to every y; precision 2 shifts all y by 2000.
        scale = (1000.0F * precision);
    }

    public final void extractLines() throws IOException
    {
        processPage(getPage());
        // Annotation appearance streams are processed too, so lines drawn in annotations are
        // collected.
        for (PDAnnotation annotation : getPage().getAnnotations())
            showAnnotation(annotation);
    }

    public final void appendRectangle(Point2D p0, Point2D p1, Point2D p2, Point2D p3) throws IOException
    {
        PDGraphicsState graphicsState = super.getGraphicsState();
        float[] dashArray = graphicsState.getLineDashPattern().getDashArray();
        graphicsState.getStrokingColor().toRGB();

        addSegment(p0.getX(), p0.getY(),
                p1.getX(), p1.getY(), dashArray);
        addSegment(p1.getX(), p1.getY(),
                p2.getX(), p2.getY(), dashArray);
        addSegment(p2.getX(), p2.getY(),
                p3.getX(), p3.getY(), dashArray);
        addSegment(p3.getX(), p3.getY(),
                p0.getX(), p0.getY(), dashArray);

        // Clearing the point makes a lineTo right after a rectangle start a new chain instead of
        // joining a corner.
        currentPoint = null;
    }

    public final void clip(int windingRule) {  }

    public final void closePath() {  }

    public final void curveTo(float x1, float y1, float x2, float y2,
                              float x3, float y3)
    {
        // Curves are not collected and break the chain, so the next lineTo adds no segment.
        currentPoint = null;
    }

    public final void drawImage(PDImage pdImage) {  }

    public final void endPath() {  }

    public final void fillAndStrokePath(int windingRule) {  }

    public final void fillPath(int windingRule) {  }

    public final Point2D getCurrentPoint()
    {
        return currentPoint;
    }

    public final void lineTo(float x, float y) throws IOException
    {
        if (currentPoint != null) {
            PDGraphicsState graphicsState = super.getGraphicsState();
            float[] dashArray = graphicsState.getLineDashPattern().getDashArray();
            graphicsState.getStrokingColor().toRGB();
            addSegment(x, y, currentPoint.x, currentPoint.y, dashArray);
        }
        // The end point becomes the start of the next segment.
        currentPoint = new Point2D.Float(x, y);
    }

    private void addSegment(double x0, double y0, double x1, double y1, float[] dashArray)
    {
        // With rulingsOnly, x 50 to 50 and y 100 to 250 is kept since 150 > 100, and every edge
        // with differing x is dropped.
        if ((!rulingsOnly) || ((x0 == x1) && (Math.abs(y0 - y1) > snapTolerance))) {
            // x and y are ordered separately, giving the segment's bounding-box corners.
            if (x0 > x1) {
                double d = x1;
                x1 = x0;
                x0 = d;
            }

            // y is flipped to top-down with pageHeight and clamped at 0, so height 792 turns y 700
            // into 92.
            double y2 = Math.max(pageHeight - y0, 0.0D);
            double y3 = Math.max(pageHeight - y1, 0.0D);
            if (y2 > y3) {
                double d = y3;
                y3 = y2;
                y2 = d;
            }

            // A non-empty dash array marks the segment dashed.
            com.dalmezo.convert.dates.Gap localGap = new com.dalmezo.convert.dates.Gap(x0,
                    y2 + scale, x1, y3 + scale, dashArray.length > 0);

            if (localGap.isHorizontal)
                horizontalSegments.add(localGap);
            else if (localGap.isVertical)
                verticalSegments.add(localGap);
        }
    }

    public final void moveTo(float x, float y)
    {
        currentPoint = new Point2D.Float(x, y);
    }
    public final void shadingFill(COSName shadingName) {  }
    public final void strokePath() {  }
}
