/*
 * Prints a JEditorPane over as many pages as its content needs. print lays the pane out at the
 * page width, scales it down if it is wider, and paints through paintView, which walks the view
 * tree and paints only leaves that fit on the current page. lastPage, yOffset and pageOffset carry
 * the position between calls, and are reset after the last page or when printing fails.
 */
package com.dalmezo.convert.swing;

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

public final class EditorPanePrinter implements Printable {

	private int lastPage = -1;
	private JEditorPane editorPane;
	private double pageOffset = 0.0;
	private double yOffset = 0.0;
	private boolean fitToWidth = true;
	private int depth = 0;
	private PageFormat pageFormat = new PageFormat();
	private PrinterJob printerJob = PrinterJob.getPrinterJob();

	public EditorPanePrinter() {
		this("Java Print");
	}

	public EditorPanePrinter(String jobName) {
		printerJob.setJobName(jobName);
	}

	public final int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
		double scale = 1.0;
		depth = 0;
		Graphics2D g2 = (Graphics2D) graphics;
		editorPane.setSize((int) pageFormat.getImageableWidth(), Integer.MAX_VALUE);
		editorPane.validate();
		View rootView = editorPane.getUI().getRootView(editorPane);
		// E.g. a pane needing 800 units on a page 400 wide gives scale 0.5, and the clip sizes are
		// divided by it so the clip covers 800 units before scaling.
		if (fitToWidth && editorPane.getMinimumSize().getWidth() > pageFormat.getImageableWidth()) {
			scale = pageFormat.getImageableWidth() / editorPane.getMinimumSize().getWidth();
			g2.scale(scale, scale);
		}

		g2.setClip((int) (pageFormat.getImageableX() / scale), (int) (pageFormat.getImageableY() / scale),
				(int) (pageFormat.getImageableWidth() / scale), (int) (pageFormat.getImageableHeight() / scale));

		// PrinterJob may call print more than once for the same page, so the start point moves
		// only on a new index; pageOffset starts at the clip height and paintView may lower it.
		if (pageIndex > this.lastPage) {
			this.lastPage = pageIndex;
			this.yOffset += this.pageOffset;
			this.pageOffset = g2.getClipBounds().getHeight();
		}

		g2.translate(g2.getClipBounds().getX(), g2.getClipBounds().getY());
		// Starting at -yOffset puts earlier pages above the clip; returning 0 means the page
		// exists, while 1 ends the job and resets the state for the next print.
		boolean pageExists = paintView(g2, new Rectangle(0, (int) (-yOffset), (int) editorPane
				.getMinimumSize().getWidth(), (int) (editorPane.getPreferredSize().getHeight())), rootView);
		if (pageExists)
			return 0;

		yOffset = 0;
		pageOffset = 0;
		lastPage = -1;
		return 1;
	}

	public final void printDocument() {
		EditorPanePrinter printer;
		if (editorPane == null)
			return;
		(printer = this).printerJob.setPrintable(printer, printer.pageFormat);
		if (printer.printerJob.printDialog()) {
			printer.printerJob.setPrintable(printer, printer.pageFormat);
			try {
				printer.printerJob.print();
			} catch (PrinterException printerException) {
				printer.yOffset = 0;
				printer.pageOffset = 0;
				printer.lastPage = -1;
				JOptionPane.showMessageDialog(printer.editorPane,
						"Error Printing Document: " + printerException.getMessage(),
						printer.printerJob.getJobName(), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * td elements are painted whole, never split. A leaf counts as page content once its bottom
	 * reaches the clip. It is painted if it fits in the clip or is taller than the clip and
	 * crosses it; a leaf cut by the bottom edge is skipped and moves pageOffset up to its top, so
	 * the next page begins with it. E.g. clip height 700 and a line from 680 to 720 set pageOffset
	 * to 680.
	 */
	private boolean paintView(Graphics2D g2d, Shape allocation, View view) {
		++depth;
		boolean painted = false;
		Rectangle clipBounds = g2d.getClipBounds();
		if ((view.getViewCount() > 0) && (!view.getElement().getName().equalsIgnoreCase("td"))) {
			for (int i = 0; i < view.getViewCount(); ++i) {
				Shape childAllocation;
				if ((childAllocation = view.getChildAllocation(i, allocation)) != null) {
					if (paintView(g2d, childAllocation, view.getView(i)))
						painted = true;
				}
			}
		} else if (allocation.getBounds().getMaxY() >= clipBounds.getY()) {
			painted = true;
			if ((allocation.getBounds().getHeight() > clipBounds.getHeight()) && (allocation.intersects(clipBounds)))
				view.paint(g2d, allocation);
			else if (allocation.getBounds().getY() >= clipBounds.getY())
				if (allocation.getBounds().getMaxY() <= clipBounds.getMaxY()) {
					view.paint(g2d, allocation);
				} else if (allocation.getBounds().getY() < pageOffset) {
					pageOffset = allocation.getBounds().getY();
				}
		}
		--depth;
		return painted;
	}

	public final void setEditorPane(JEditorPane pane) {
		this.editorPane = pane;
		String type = pane.getContentType();
		this.editorPane.setContentType(type);
		this.editorPane.getDocument().putProperty("i18n", Boolean.valueOf(true));
	}
}
