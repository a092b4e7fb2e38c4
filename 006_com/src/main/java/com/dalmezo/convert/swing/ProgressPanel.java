/*
 * Runs a ConversionWorker in the background. When given a parent container, it also shows a small
 * window with a progress bar that starts indeterminate and switches to percentages once the worker
 * reports its progress property. The constructor wires the worker to this panel, to the completion
 * callback and to a progress listener, then starts it at once, so every argument must be ready
 * before construction. awaitResult blocks the caller until the worker has finished, takes the
 * worker's list result and removes the window.
 */
package com.dalmezo.convert.swing;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import com.dalmezo.convert.BaseExporter;
import com.dalmezo.convert.util.Callback;
import com.dalmezo.util.ImportUtils;

public final class ProgressPanel extends JPanel implements PropertyChangeListener
{
	private JProgressBar progressBar = null;
	private ConversionWorker worker;
	/**
	 * Stays null when no parent is given, and awaitResult sets it back to null.
	 */
	public JFrame frame = null;
	
	public ProgressPanel(final Container mainFrame, final ConversionWorker worker, final BaseExporter progressListener, final LogPane log, final Callback completionListener)
	{
		this(mainFrame, false, worker, progressListener, log, completionListener);
	}
	
	public ProgressPanel(final Container mainFrame, final boolean progressDialogUpdate, final ConversionWorker worker, final BaseExporter progressListener, final LogPane log, final Callback completionListener)
	{
	    super(new BorderLayout());
		this.worker = worker;
		
		// now create progress bar
		if(mainFrame != null)
		{
		    progressBar = new JProgressBar(0, 100);
		    progressBar.setValue(0);
		    progressBar.setStringPainted(true);
		    
		    final JPanel panel = new JPanel();
		    panel.add(progressBar);
		    add(panel, BorderLayout.PAGE_START);
		    setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		
		    frame = new JFrame("Reading file                            ");
		    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		    frame.setResizable(false);
		    this.setOpaque(true); //content panes must be opaque
		    frame.setContentPane(this);
		    
		    final Dimension frameDims = new Dimension(300, 110);
			frame.setMinimumSize(frameDims);
		    final Dimension parentSize = mainFrame.getSize();
		    final Point parentLoc = mainFrame.getLocation ();
		    // The window is centred and shown only when the parent has a real size; with a
		    // zero-size parent, the window is built but never shown. Example: a parent at (100,
		    // 100) sized 800 by 600 places the 300 by 110 window at (350, 345).
		    if(parentSize.width > 0 && parentSize.height > 0)
		    {
		    	frame.setLocation(parentLoc.x + (parentSize.width - frameDims.width) / 2,
		    			parentLoc.y + (parentSize.height - frameDims.height) / 2);

		    	// set the parent icon
		    	if(mainFrame instanceof JFrame)
		    		frame.setIconImages(((JFrame)mainFrame).getIconImages());
			    
		    	frame.pack();
		    	frame.setVisible(true);
		    	progressBar.setIndeterminate(true);
		    }
		}
	
		// register for progress updates and hand the worker its listeners
		this.worker.addPropertyChangeListener(this);
		this.worker.finished = progressDialogUpdate;
		this.worker.progressDialog = this;
		this.worker.completionListener = completionListener;
		// progressListener is static on ConversionWorker, so the listener from the most recent
		// panel applies to every worker.
		ConversionWorker.progressListener = progressListener;
	    this.worker.execute();
	}
	
	/**
	 * Blocks the calling thread. It polls once a second until the worker is done and then, off the
	 * event thread, also waits for the completed flag. Any exception from get is printed, and the
	 * method then returns null.
	 */
	public final ArrayList awaitResult()
	{
		while(!worker.isDone()) ImportUtils.sleepMillis(1000);
		// Off the event thread, also wait for done() (writer finished, completion handler run); on
		// the event thread done() can only run after this returns.
		while(!worker.completed && !SwingUtilities.isEventDispatchThread()) ImportUtils.sleepMillis(50);
		
		ArrayList results = null;
		try
		{
			results = (ArrayList)worker.get();
		}
		catch(final InterruptedException ex)
		{
			ex.printStackTrace();
		}
		catch(final ExecutionException ex)
		{
			ex.printStackTrace();
		}
		catch(final Exception ex)
		{
			ex.printStackTrace();
		}
		
		if(frame != null)
		{
			System.out.println("        making progressbar invisible");
			if(progressBar != null) progressBar.setVisible(false);
			frame.setVisible(false);
			System.out.println("        disposing progressbar");
			ImportUtils.sleepMillis(20);
			frame.dispose();
		}
		frame = null;
		System.out.println("        removed progessbar");
		
		return results;
	}

	@Override
	public final void propertyChange(final PropertyChangeEvent evt)
	{
	    if("progress" == evt.getPropertyName() && progressBar != null)
	    {
	        // The first progress event ends the indeterminate animation; its value is shown
	        // against the bar's 0 to 100 range.
	        final int progress = (Integer)evt.getNewValue();
	        progressBar.setIndeterminate(false);
	        progressBar.setValue(progress);
	    } 
	}
}
