/*
 * Handles files dragged onto a component. A drop carrying a file list is accepted as a copy and
 * the list goes to the ConversionFileChooser for validation. On success every registered
 * ActionListener receives an ActionEvent with command "Convert"; on failure the LogPane reports an
 * error. Listeners live in the package-visible EventListenerList, so other classes in the package
 * register with it directly, and the drag-tracking callbacks do nothing, so only the final drop is
 * acted on.
 */
package com.dalmezo.convert.swing;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.io.IOException;
import java.util.List;

import javax.swing.event.EventListenerList;

final class FileDropHandler implements DropTargetListener {
    private LogPane notifier;
    /**
     * Holds class and listener pairs; drop() notifies only entries registered under
     * ActionListener.class.
     */
    EventListenerList listeners = new EventListenerList();
    private ConversionFileChooser validator;

    public FileDropHandler(ConversionFileChooser validator, LogPane notifier) {
        this.validator = validator;
        this.notifier = notifier;
    }

    public final void drop(final DropTargetDropEvent event) {
        // Read before accepting, so the user's original action (copy or move) reaches injectFiles
        // even though the drop itself is accepted as a copy.
        int dropAction = event.getDropAction();
        // Drops without a Java file list, such as plain text, are rejected at once and
        // dropComplete is not called.
        if (!event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            event.rejectDrop();
        } else {
            event.acceptDrop(DnDConstants.ACTION_COPY);
            List files;
            try {
                // If the list cannot be read, the drop is completed as failed and the method returns
                // at once, skipping validation and listener notification.
                files = (List)event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
            } catch (UnsupportedFlavorException e) {
                event.dropComplete(false);
                return;
            } catch (IOException e) {
                event.dropComplete(false);
                return;
            }

            // The result of injectFiles chooses between notifying listeners and logging an error,
            // and is also the success flag later given to dropComplete.
            boolean valid = validator.injectFiles(files, dropAction);
            if(valid) {
                String actionCommand = valid ? "Convert" : "Invalid";
                FileDropHandler source = this;
                Object[] listeners = this.listeners.getListenerList();
                // Timestamp and modifier keys come from the AWT event now being dispatched;
                // modifiers stay 0 when that event is neither an input nor an action event.
                long when = EventQueue.getMostRecentEventTime();
                int modifiers = 0;
                AWTEvent currentEvent = EventQueue.getCurrentEvent();
                if (currentEvent instanceof InputEvent) {
                    modifiers = ((InputEvent)currentEvent).getModifiers();
                } else if (currentEvent instanceof ActionEvent) {
                    modifiers = ((ActionEvent)currentEvent).getModifiers();
                }

                ActionEvent actionEvent = null;

                // The listener array alternates class and instance, so stepping back by two visits
                // listeners in reverse registration order; with two listeners the length is 4 and
                // i takes 2 then 0. One ActionEvent with id 1001 (ACTION_PERFORMED) is created on
                // first need and shared by all.
                for(int i = listeners.length - 2; i >= 0; i -= 2) {
                    if (listeners[i] == ActionListener.class) {
                        if (actionEvent == null) {
                            actionEvent = new ActionEvent(source, 1001, actionCommand, when, modifiers);
                        }

                        ((ActionListener)listeners[i + 1]).actionPerformed(actionEvent);
                    }
                }

            }else {
                notifier.onError("Invalid file type.");
            }

            // Reports completion for every accepted drop, successful only when the files were valid.
            event.dropComplete(valid);
        }
    }

        /**
         * Drag feedback callbacks are empty; acceptance is decided only when the drop happens.
         */
        public final void dragEnter(DropTargetDragEvent evt) {
        }

        public final void dragExit(DropTargetEvent evt) {
        }

        public final void dragOver(DropTargetDragEvent evt) {
        }

        public final void dropActionChanged(DropTargetDragEvent evt) {
        }

    }
