/*
 * Asks the update server for the latest version on each action and compares it with the running
 * version. The three leading numeric parts are compared in order. The status label reports a newer
 * version or up to date, and the download button is revealed only when a newer version exists.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Asks the update server for the latest version and shows the result in the main window
 */
final class VersionChecker implements ActionListener {
	private MainWindow	window;
	private final String	product;

	VersionChecker(final MainWindow prompter, final String product) {
		this.window = prompter;
		this.product = product;
	}

	/**
	 * Invoked when an action occurs.
	 */
	@Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
		String line;
		boolean netErr = false;
		// The version is treated as current until a part is found lower than the server's.
		boolean latest = true;
		String[] arr;
		int[] v1;
		int[] v2;
		try {

			URL request = new URL(
			        "https://server.converter.example/checkver.php?p="
			                + product.toLowerCase());
			URLConnection c = request.openConnection();
			BufferedReader response = new BufferedReader(new InputStreamReader(
			        c.getInputStream()));
			try {

			// Only a reply line longer than 10 characters that contains a space counts; its first
			// space-separated token is the version.
			if (((line = response.readLine()) != null) && (line.length() > 10)
			        && line.contains(" ")) {
				// Once set, this flag suppresses the "No information" fallback below.
				netErr = true;
				arr = line.split(" ");
				v1 = window.parseVersion(window.version);
				v2 = window.parseVersion(arr[0]);
				// Compares the parts in order: 1.2.3 against 1.3.0 ties at 1, then 2<3 marks an
				// update; the first larger local part stops the loop as current.
				for (int i = 0; i < 3; i++) {
					if (v1[i] > v2[i]) {
						break;
					}
					if (v1[i] < v2[i]) {
						latest = false;
						break;
					}
				}
				if (!latest) {
					window.statusLabel.setText("New version " + arr[0]
					        + " is available");
					window.downloadButton.setVisible(true);
				} else {
					window.statusLabel.setText("Version is up to date");
				}
			}
			} finally {
				response.close();
			}

		} catch (IOException ignore) {
		}
		// Reached after IO failures or an unusable reply.
		if (!netErr) {
			window.statusLabel.setText("No information is available");
		}
	}
}
