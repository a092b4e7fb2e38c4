package testutil;

import java.awt.Frame;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import com.cybemex.csv2ofx.CSV2OFXMain;

/** Starts the csv2ofx window as the README's start command does, with the program's settings node emptied first. */
public final class CsvWindow {

    private CsvWindow() {
    }

    /** The product code the launcher picks: the QTPRODUCTDEST format, else qbo (004's marker class is on the class path). */
    public static String product() {
        String dest = System.getenv("QTPRODUCTDEST");
        return "csv2" + (dest == null ? "qbo" : dest.toLowerCase());
    }

    /** The program's own settings node, emptied. */
    public static Preferences freshSettings() throws Exception {
        Preferences node = Preferences.userRoot().node("com/cybemex/" + product());
        node.clear();
        return node;
    }

    /** Runs the installer stand-in and the launcher; returns the shown window. The settings node is left as it is. */
    public static Frame start() throws Exception {
        installer.Installer.main(new String[0]);
        CSV2OFXMain.main(new String[0]);
        SwingUtilities.invokeAndWait(() -> { });
        return Gui.frame(product() + " ");
    }
}
