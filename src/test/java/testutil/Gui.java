package testutil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/** Finds and drives the program's own Swing components in tests, as a user would. */
public final class Gui {

    private Gui() {
    }

    public static <T> List<T> findAll(Component c, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(c, type, found);
        return found;
    }

    private static <T> void collect(Component c, Class<T> type, List<T> found) {
        if (type.isInstance(c)) found.add(type.cast(c));
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) collect(child, type, found);
    }

    /** The first button of the container whose text is the given label, or null. */
    public static AbstractButton button(Container c, String label) {
        for (AbstractButton b : findAll(c, AbstractButton.class))
            if (label.equals(b.getText())) return b;
        return null;
    }

    /** Clicks a button on the event thread without waiting, so a modal dialog it opens does not block the test. */
    public static void click(AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Waits up to ten seconds for a value that is not null. */
    public static <T> T waitFor(Supplier<T> probe) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            T value = probe.get();
            if (value != null) return value;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Waits for the showing frame whose title starts with the text. */
    public static java.awt.Frame frame(String titleStart) throws InterruptedException {
        return waitFor(() -> {
            for (java.awt.Frame f : java.awt.Frame.getFrames())
                if (f.isShowing() && f.getTitle().startsWith(titleStart)) return f;
            return null;
        });
    }

    /** The showing dialog whose title contains the text, or null. */
    public static JDialog dialog(String titlePart) {
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle() != null
                    && ((JDialog) w).getTitle().contains(titlePart)) return (JDialog) w;
        return null;
    }

    /** Text of every label and text component of the window, for asserting on messages. */
    public static String text(Container c) {
        StringBuilder sb = new StringBuilder();
        for (javax.swing.JLabel l : findAll(c, javax.swing.JLabel.class)) sb.append(l.getText()).append('\n');
        for (javax.swing.text.JTextComponent t : findAll(c, javax.swing.text.JTextComponent.class)) sb.append(t.getText()).append('\n');
        return sb.toString();
    }

    /** Runs the code on the event thread and waits for it. */
    public static void onEdt(Runnable code) throws Exception {
        SwingUtilities.invokeAndWait(code);
    }

    /** Waits for a file chooser dialog the program opened and approves the given file in it, as a user would. */
    public static void chooseFile(java.io.File file) throws Exception {
        javax.swing.JFileChooser chooser = waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && !findAll(w, javax.swing.JFileChooser.class).isEmpty())
                    return findAll(w, javax.swing.JFileChooser.class).get(0);
            return null;
        });
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    /** Waits for a showing dialog whose text holds the given words, clicks its button with the given label and returns its text. */
    public static String answer(String words, String buttonLabel) throws Exception {
        JDialog d = waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && text((JDialog) w).contains(words)) return (JDialog) w;
            return null;
        });
        String shown = text(d);
        click(button(d, buttonLabel));
        waitFor(() -> d.isShowing() ? null : d);
        return shown;
    }

    /**
     * Drops the file on the component's drop target with the given user action (DnDConstants), as a
     * file manager would; the drop runs on the event thread without waiting.
     */
    public static void drop(Component c, File file, int action) {
        DropTarget target = c.getDropTarget();
        Transferable files = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] { DataFlavor.javaFileListFlavor };
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) {
                return List.of(file);
            }
        };
        DropTargetDropEvent event = new DropTargetDropEvent(target.getDropTargetContext(), new Point(10, 10), action,
                DnDConstants.ACTION_COPY_OR_MOVE) {
            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return files.isDataFlavorSupported(flavor);
            }

            @Override
            public Transferable getTransferable() {
                return files;
            }

            @Override
            public void acceptDrop(int dropAction) {
            }

            @Override
            public void rejectDrop() {
            }

            @Override
            public void dropComplete(boolean success) {
            }
        };
        SwingUtilities.invokeLater(() -> target.drop(event));
    }
}
