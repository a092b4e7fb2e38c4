/*
 * Shows a small progress window for a conversion task and starts that task. The constructor builds
 * the window only when a container is given, wires itself, the callback and the writer into the
 * worker, then calls execute. propertyChange then moves the bar as the worker reports progress.
 */
package com.dalmezo.convert.dialog;

import com.dalmezo.convert.QTWriter;
import com.dalmezo.convert.util.Callback;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public final class ProgressPanel extends JPanel implements PropertyChangeListener {
	
	private JProgressBar progressBar = null;
	private ConvertWorker task;
	public JFrame progressFrame = null;

	public ProgressPanel(Container container, ConvertWorker convertWorker, QTWriter writer, LogPane out, Callback returnResult) {
		super(new BorderLayout());
		this.task = convertWorker;
		Callback callback = returnResult;
		QTWriter writer1 = writer;
		Container container1 = container;
		
		// With a null container no window or bar is made, but the worker is still wired and
		// started.
		if(container1!=null) {

			progressBar = new JProgressBar(0, 100);
	        progressBar.setValue(0);
	        progressBar.setStringPainted(true);
	        JPanel panel = new JPanel();		    	
	        panel.add(progressBar);
	        
	        this.add(panel, BorderLayout.PAGE_START);
	        this.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
	        
	      //Create and set up the window.
	        progressFrame = new JFrame("Reading file                            ");
	        progressFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	        progressFrame.setResizable(false);
	      //Create and set up the content pane.
	        this.setOpaque(true); //content panes must be opaque
	        progressFrame.setContentPane(this);

	        // set size and centre
	        Dimension frameSize = new Dimension(300, 110);
	        progressFrame.setMinimumSize(frameSize);
	        Dimension sp = container1.getSize();
	        Point sl = container1.getLocation();
	        // A container with zero width or height leaves the frame hidden.
	        if(sp.width>0 && sp.height>0) {
		        // Centres the 300 by 110 frame over the container: an 800 by 600 container at
		        // (100, 50) gives (350, 295).
		        progressFrame.setLocation(((sp.width - frameSize.width)/2)+sl.x, ((sp.height - frameSize.height)/2)+sl.y);
	        	if(container1 instanceof JFrame) progressFrame.setIconImages(((JFrame)container1).getIconImages()); // set the icons
		        //Display the window.
		        progressFrame.pack();
		        progressFrame.setVisible(true);
			    // The bar stays indeterminate until the first progress event sets a value from 0
			    // to 100.
			    progressBar.setIndeterminate(true);
	        }
		}
        
        // Listener, panel, callback and writer are all set before execute so the worker has them
        // from the start. writer is static on ConvertWorker, so every worker shares it.
        task.addPropertyChangeListener(this);
        task.progressPanel = this;
        task.callback = callback;
        ConvertWorker.writer = writer1;
        task.execute();
	}

	/**
	 * Invoked when task's progress property changes.
	 */
    @Override
	public final void propertyChange(PropertyChangeEvent evt) {
		if ("progress" == evt.getPropertyName() && progressBar != null) {
			int progress = (Integer) evt.getNewValue();
			progressBar.setIndeterminate(false);
			progressBar.setValue(progress);
		}
	}

}
