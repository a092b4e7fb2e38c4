package com.dalmezo.convert.swing;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.io.IOException;

/**
 * A file drag and drop listener that validates the dropped files
 */
final class FileDropListener implements java.awt.dnd.DropTargetListener {
	private DropImporter				importer;
	/**
	 * Holds the ActionListeners that receive "Convert" after the importer accepts a drop.
	 */
	javax.swing.event.EventListenerList	listeners	= new javax.swing.event.EventListenerList();
	private MessageLog					messageLog;

	/**
	 * Constructor
	 * 
	 * @param importer
	 *            Checks and takes over the dropped files
	 * @param messageLog
	 *            Receives the message for an invalid drop
	 */
	public FileDropListener(DropImporter importer, MessageLog messageLog) {
		this.importer = importer;
		this.messageLog = messageLog;
	}

	/**
	 * Override the 'drop' event handler. Validate the dropped files.
	 */
	@Override
    public final void drop(java.awt.dnd.DropTargetDropEvent event) {
		// Read before acceptDrop and passed to the importer; the drop itself is always accepted as
		// a copy.
		int ops = event.getDropAction();
		boolean success = false;
		// Accept or reject the drop:
		if (event.isDataFlavorSupported(java.awt.datatransfer.DataFlavor.javaFileListFlavor)) {
			java.util.List<?> files;
			// The drop is accepted before its data is read, as getTransferData requires.
			event.acceptDrop(java.awt.dnd.DnDConstants.ACTION_COPY);
			try {
				Transferable t = event.getTransferable();
				files = (java.util.List<?>) t.getTransferData(java.awt.datatransfer.DataFlavor.javaFileListFlavor);
			} catch (UnsupportedFlavorException ex) {
				messageLog.addMessage("Could not read the dropped files.");
				event.dropComplete(false);
				return;
			} catch (IOException ex) {
				messageLog.addMessage("Could not read the dropped files.");
				event.dropComplete(false);
				return;
			}
			// Only a true result fires "Convert"; false only logs a message.
			if (importer.importFiles(files, ops)) {
				success = true;
				String action = "Convert";
				// Notify any interested action listeners
				String cmd = action;

				FileDropListener s = this;
				Object[] listeners = s.listeners.getListenerList();
				ActionEvent ev = null;
				// Timestamp and modifiers of the event being dispatched are carried into the
				// ActionEvent, as Swing buttons do.
				long when = EventQueue.getMostRecentEventTime();
				int modifiers = 0;
				AWTEvent currentEvent = EventQueue.getCurrentEvent();
				if (currentEvent instanceof InputEvent) {
					modifiers = ((InputEvent) currentEvent).getModifiers();
				} else if (currentEvent instanceof ActionEvent) {
					modifiers = (( ActionEvent) currentEvent).getModifiers();
				}
				// EventListenerList stores class and listener in pairs; walking back from the end
				// notifies the most recently added first, and all listeners share one event.
				for (int i = listeners.length - 2; i >= 0; i -= 2) {
					if (listeners[i] == ActionListener.class) {
						if (ev == null) {
							ev = new ActionEvent(s, ActionEvent.ACTION_PERFORMED, cmd, when, modifiers);
						}
						(( ActionListener) listeners[i + 1]).actionPerformed(ev);
					}
				}
			} else {
				messageLog.addMessage("Invalid file type.");
			}
		} else {
			event.rejectDrop();
		}
		// Reached for rejected and invalid drops too, reporting success only for an imported drop.
		event.dropComplete(success);
	}

	/**
	 * Override the 'dropActionChanged' event handler.
	 */
	@Override
    public final void dropActionChanged(java.awt.dnd.DropTargetDragEvent dtde) {
	}

	/**
	 * Override the 'dragEnter' event handler.
	 */
	@Override
    public final void dragEnter(java.awt.dnd.DropTargetDragEvent dtde) {
	}

	/**
	 * Override the 'dragExit' event handler.
	 */
	@Override
    public final void dragExit(java.awt.dnd.DropTargetEvent dte) {
	}

	/**
	 * Override the 'dragOver' event handler.
	 */
	@Override
    public final void dragOver(java.awt.dnd.DropTargetDragEvent dtde) {
	}

}
