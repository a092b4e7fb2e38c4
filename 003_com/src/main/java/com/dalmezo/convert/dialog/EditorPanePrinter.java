/*
 * Prints a JEditorPane across pages by walking its view tree. The PrinterJob calls print once or
 * more for each page index. Each call lays the pane out at the page's imageable width, scales it
 * down if its minimum width is wider, and paints the views that fall inside the current page
 * window, shifted up by pageOffset. paintView lowers pageHeight to the top of any leaf cut by the
 * page bottom, so that leaf begins the next page. The paging state resets when print reports no
 * further page or printing fails.
 */
package com.dalmezo.convert.dialog;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.text.View;

public final class EditorPanePrinter
  implements Printable
{
  public int print(Graphics paramGraphics, PageFormat paramPageFormat, int paramInt)
  {
    this.recursionDepth = 0;

    Graphics2D localGraphics2D = (Graphics2D)paramGraphics;
    double d = 1.0D;

    // An Integer.MAX_VALUE height gives views their full laid-out positions, so page breaks can be
    // found by y coordinate.
    this.editorPane.setSize((int)paramPageFormat.getImageableWidth(), 2147483647);
    this.editorPane.validate();

    View localView = this.editorPane.getUI().getRootView(this.editorPane);

    if ((this.shrinkToFit) && (this.editorPane.getMinimumSize().getWidth() > paramPageFormat.getImageableWidth())) {
      // With a 468-point imageable width and a 600-pixel minimum width, the scale is 0.78;
      // dividing the clip by it keeps the clip on the same page area in unscaled coordinates.
      d = paramPageFormat.getImageableWidth() / this.editorPane.getMinimumSize().getWidth();
      localGraphics2D.scale(d, d);
    }
    localGraphics2D.setClip((int)(paramPageFormat.getImageableX() / d), (int)(paramPageFormat.getImageableY() / d), (int)(paramPageFormat.getImageableWidth() / d), (int)(paramPageFormat.getImageableHeight() / d));

    // Advancing only on a new index stops repeat calls for the same page from adding the offset
    // twice; the previous page's height, possibly lowered by paintView, is added before the new
    // height is measured.
    if (paramInt > this.lastPage) {
      this.lastPage = paramInt;
      this.pageOffset += this.pageHeight;

      this.pageHeight = localGraphics2D.getClipBounds().getHeight();
    }

    // After this translation, the rectangle below starts at -pageOffset, so content from earlier
    // pages lies above the clip.
    localGraphics2D.translate(localGraphics2D.getClipBounds().getX(), localGraphics2D.getClipBounds().getY());

    // Returns PAGE_EXISTS (0) while any leaf reaches the page window, and NO_SUCH_PAGE (1) once
    // all content lies above it.
    if (paintView(localGraphics2D, new Rectangle(0, (int)-this.pageOffset, (int)this.editorPane.getMinimumSize().getWidth(), (int)this.editorPane.getPreferredSize().getHeight()), localView)) {
      return 0;
    }
    this.pageOffset = 0.0D;
    this.pageHeight = 0.0D;
    this.lastPage = -1;

    return 1;
  }

  public void printDocument() {
    if (this.editorPane == null) {
      return;
    }
    this.printerJob.setPrintable(this, this.pageFormat);
    if (this.printerJob.printDialog()) {
      this.printerJob.setPrintable(this, this.pageFormat);
      try {
        this.printerJob.print();
      } catch (PrinterException ex) {
        this.pageOffset = 0.0D;
        this.pageHeight = 0.0D;
        this.lastPage = -1;
        JOptionPane.showMessageDialog(this.editorPane, "Error Printing Document: " + ex.getMessage(),
            this.printerJob.getJobName(), JOptionPane.ERROR_MESSAGE);
      }
    }
  }
  /**
   * Returns true when this view or any descendant lies at or below the top of the page window,
   * which is how print detects that content remains.
   */
  private boolean paintView(Graphics2D paramGraphics2D, Shape paramShape, View paramView) { this.recursionDepth += 1;
    boolean bool1 = false;
    Rectangle localRectangle = paramGraphics2D.getClipBounds();

    // A table cell is handled as one leaf, so it is either painted whole or moved whole to the
    // next page.
    if ((paramView.getViewCount() <= 0) || (paramView.getElement().getName().equalsIgnoreCase("td")))
    {
      if (paramShape.getBounds().getMaxY() < localRectangle.getY()) {
        bool1 = false;

      }
      else {
        bool1 = true;
        // A view taller than a page can never fit, so it is painted clipped wherever it overlaps;
        // a view starting above the window was printed earlier and is skipped but still counts.
        if ((paramShape.getBounds().getHeight() > localRectangle.getHeight()) && (paramShape.intersects(localRectangle)))
        {
          paramView.paint(paramGraphics2D, paramShape);
        }
        else if (paramShape.getBounds().getY() < localRectangle.getY())
        {
        }
        else if (paramShape.getBounds().getMaxY() <= localRectangle.getMaxY())
        {
          paramView.paint(paramGraphics2D, paramShape);
        }
        else {
          // A leaf cut by the bottom edge is not painted; the page height shrinks to its top, so
          // the next page starts exactly there.
          if (paramShape.getBounds().getY() >= this.pageHeight)
          {
          }
          else this.pageHeight = paramShape.getBounds().getY();

        }

      }

    }
    else
    {
      for (int i = 0; i < paramView.getViewCount(); i++) {
        Shape localShape = paramView.getChildAllocation(i, paramShape);
        // Children with no allocation are skipped.
        if ((localShape != null) && 
          (paintView(paramGraphics2D, localShape, paramView.getView(i))))
        {
          bool1 = true;
        }

      }

    }

    this.recursionDepth -= 1;
    return bool1;
  }

  public void setEditorPane(JEditorPane paramJEditorPane) {
    this.editorPane = paramJEditorPane;
    String str = this.editorPane.getContentType();
    this.editorPane.setContentType(str);
    this.editorPane.getDocument().putProperty("i18n", Boolean.TRUE);
  }

  public EditorPanePrinter() {
    this("Java Print");
  }

  public EditorPanePrinter(String paramString) {
    this.printerJob.setJobName(paramString);
  }

  /**
   * -1 means no page has been printed yet; pageOffset is the sum of the heights of earlier pages.
   */
  private int lastPage = -1;

  private double pageHeight = 0.0D;

  private double pageOffset = 0.0D;

  private boolean shrinkToFit = true;

  private JEditorPane editorPane = null;
  private PageFormat pageFormat = new PageFormat();

  private PrinterJob printerJob = PrinterJob.getPrinterJob();
  private int recursionDepth = 0;
}
