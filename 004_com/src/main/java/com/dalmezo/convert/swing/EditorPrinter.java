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

/**
 * Prints a JEditorPane page by page by painting the views of the pane
 * that fall into the printable area of each page. Table cells are painted
 * as a whole. If the pane is wider than the page, it is scaled down to fit.
 * <p>
 * To use just pass in a JEditorPane<br>
 * EditorPrinter printer =  new EditorPrinter();<br>
 * printer.setEditorPane(jep);<br>
 * printer.printDocument();<br>
 */
public final class EditorPrinter implements Printable {
	
	private JEditorPane editorPane;
	/**
	 * Height of the current page's slice, shrunk to the top of any view that would be cut at its
	 * bottom.
	 */
	private double pageHeight=0;
	/**
	 * Total height of all earlier pages.
	 */
	private double yOffset=0;
	/**
	 * Last page index already set up; print may be called more than once for the same page.
	 */
	private int lastPage=-1;
	private boolean scaleToFit=true;
	private PageFormat pageFormat;
	private PrinterJob printerJob;
	private int depth = 0;
	
	public EditorPrinter() {
		this("Java Print");
	}//end constructor
	/**
	 * Constructs a new EditorPrinter.
	 */
	public EditorPrinter(final String jobName) {
		pageFormat = new PageFormat();
		printerJob = PrinterJob.getPrinterJob();
		printerJob.setJobName(jobName);
	}//end constructor
	
	public final int print(final Graphics graphics, final PageFormat pageIndex, final int pIndex) {
		int pageIndex2 = pIndex;
		
		double sf = 1;
		depth = 0;
		final Graphics2D g2d = (Graphics2D)graphics;
		
		// Lay the pane out at the printable width
		editorPane.setSize((int)pageIndex.getImageableWidth(), Integer.MAX_VALUE);
		editorPane.validate();
		
		final View rootView = editorPane.getUI().getRootView(editorPane);
		
		if (scaleToFit)
			if (editorPane.getMinimumSize().getWidth() > pageIndex.getImageableWidth()) {
				// Printable width 468 and minimum width 624 give 0.75. The clip is divided by it
				// because it is set in scaled space: 468/0.75 = 624.
				sf = pageIndex.getImageableWidth()/editorPane.getMinimumSize().getWidth();
				g2d.scale(sf,sf);
			}//end if
		g2d.setClip(
				(int)(pageIndex.getImageableX()/sf), (int)(pageIndex.getImageableY()/sf),
				(int)(pageIndex.getImageableWidth()/sf), (int)(pageIndex.getImageableHeight()/sf)
				);//end setClip
		
		// Advance only on the first call for a page index. If page 0 is 648 high but a row
		// straddles 600, page 1 starts at yOffset 600.
		if(pageIndex2 > lastPage) {
			lastPage = pageIndex2;
			yOffset+=pageHeight;
			pageHeight = g2d.getClipBounds().getHeight();
		}//end if
		
		g2d.translate(g2d.getClipBounds().getX(), g2d.getClipBounds().getY());
		
		// Shifting the root view up by yOffset puts the current page at the clip's top.
		if(paintView(
				g2d,
				new Rectangle(
						0,
						(int)-yOffset,
						(int)editorPane.getMinimumSize().getWidth(),
						(int)editorPane.getPreferredSize().getHeight()
				),
				rootView
		))
			return PAGE_EXISTS;
		// Nothing left to paint, so reset for the next job to start from the top.
		yOffset = 0;
		pageHeight = 0;
		lastPage = -1;
		return NO_SUCH_PAGE;
	}//end print
	
	
	/**
	 * Print the JEditorPane set in the <strong>setEditorPane</strong> method.
	 */
	public final void printDocument() {
		if(editorPane==null) return;
		
		printerJob.setPrintable(this,pageFormat);
		if(printerJob.printDialog()) {
			printerJob.setPrintable(this,pageFormat);
			try{
				printerJob.print();
			}catch(final PrinterException ex) {
				// Reset so a later print starts from the first page.
				yOffset = 0;
				pageHeight = 0;
				lastPage = -1;
				JOptionPane.showMessageDialog(editorPane, "Error Printing Document: " + ex.getMessage(),
						printerJob.getJobName(), JOptionPane.ERROR_MESSAGE);
			}//end catch
		}//end if
	}//end printDocument
	
	//------------------------
	//---Private Methods------
	//------------------------
	
	private boolean paintView(final Graphics2D graphics, final Shape shape, final View view) {
		depth++;
		Shape allocation = shape;
		boolean paintedPage=false;
		final Rectangle cb = graphics.getClipBounds();
		// Table cells ("td") are painted whole rather than through their children, so a cell is
		// not split unless taller than a page.
		if(view.getViewCount()>0 && !view.getElement().getName().equalsIgnoreCase("td")) {
			for(int i=0;i<view.getViewCount();i++)
				if((allocation = view.getChildAllocation(i,shape))!=null)
					if(paintView(graphics,allocation,view.getView(i)))
						paintedPage = true;
		}//end if
		else
			if(allocation.getBounds().getMaxY()>=cb.getY()) {
				// Any view ending at or below the clip top means content remains for this or a
				// later page.
				paintedPage = true;
				// A view taller than a page can never fit, so it is painted wherever it meets the
				// page.
				if(allocation.getBounds().getHeight()>cb.getHeight() && allocation.intersects(cb) ) {
					view.paint(graphics, allocation);
				}//end if
				else
					if(allocation.getBounds().getY()>=cb.getY())
						if(allocation.getBounds().getMaxY()<=cb.getMaxY() ) {
							view.paint(graphics, allocation);
						}//end if
						else
							if(allocation.getBounds().getY() < pageHeight )
								pageHeight = allocation.getBounds().getY();
			}//end if
		depth--;
		return paintedPage;
	}//end paintView
	
	/**
	 * Sets the JEditorPane to be printed.  Sets the JEditorPane contentType before
	 * printing to ensure correct factory is selected.
	 * @param editorPaneRef - JEditorPane to be printed.
	 */
	public final void setEditorPane(final JEditorPane editorPaneRef) {
		editorPane = editorPaneRef;
		editorPane.setContentType(editorPane.getContentType());
		editorPane.getDocument().putProperty("i18n", Boolean.TRUE);
	}//end setEditorPane
}//end EditorPrinter
