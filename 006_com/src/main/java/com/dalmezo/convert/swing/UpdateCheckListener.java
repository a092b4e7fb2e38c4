/*
 * Asks the update server for the latest version of the edition. It reports in the about dialog's
 * status label whether a newer version exists, and shows the download button if so. The label ends
 * up reading "No information is available" after any I/O failure, an empty reply, or a first line
 * that has ten or fewer characters or no space.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

final class UpdateCheckListener implements ActionListener
{
	private AboutDialog frame;
	private final String edition; 
	
	UpdateCheckListener(final AboutDialog frame, final String edition)
	{
		this.frame = frame;
		this.edition = edition; 
	}

	@Override
	public final void actionPerformed(final ActionEvent arg0)
	{
		boolean versionFound = false;

		try
		{
			URLConnection urlC = null;
			// The request runs on the calling thread and blocks until the server answers.
			// The address can be pointed elsewhere with the system property "update.url".
			URL url = new URL(System.getProperty("update.url", "https://server.vendor.example/checkver.php") + "?p=" + edition.toLowerCase());
			urlC = url.openConnection();
			BufferedReader urlReader = new BufferedReader(new InputStreamReader((urlC.getInputStream())));
			try
			{
			String temp = urlReader.readLine();
			if(temp != null && temp.length() > 10 && temp.contains(" "))
			{
				versionFound = true;
				// Only the first space-separated piece is used as the version; the rest of the
				// line is ignored.
				String[] pieces = temp.split(" ");
				
				int[] oldVersion = frame.parseVersion(frame.version);
				int[] newVersion = frame.parseVersion(pieces[0]);
				
				boolean newer = false;
				
				// The first part that differs decides.
				for(int i = 0; i < 3; i++)
				{
					if(oldVersion[i] > newVersion[i]) break;
					if(oldVersion[i] < newVersion[i])
					{
						newer = true;
						break;
					}
				}
				
				if(newer)
				{
					frame.statusLabel.setText("New version " + pieces[0] + " is available");
					frame.downloadButton.setVisible(true);
				}
				else
					frame.statusLabel.setText("Version is up to date");
			}
			}
			finally
			{
				urlReader.close();
			}
		}
		catch(@SuppressWarnings("unused") final IOException e)
		{}
		
		if(!versionFound) frame.statusLabel.setText("No information is available");
	}
}
