// Stand-in for the product's installer (outside code): it only puts in place the data file that the
// window checks for at start, creating it empty through the program's own lookup, as the installer would.
package installer;

import java.io.File;
import java.io.IOException;

import com.dalmezo.util.ImportUtils;

public class Installer {

    public static void main(String[] args) throws IOException {
        File config = ImportUtils.findDataFile("config", true);
        if (!config.exists())
            config.createNewFile();
    }
}
