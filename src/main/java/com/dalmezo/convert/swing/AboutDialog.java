package com.dalmezo.convert.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * About box: program name, version and the main window's title (which carries the licence state),
 * with a version check against the update server, a download button shown when a newer version is
 * offered, links to the web site and the PDF+ add-on, and OK.
 */
public final class AboutDialog extends JDialog {

	/** The running version, "x.y.z"; the update check compares the offered version with it. */
	final String version;
	/** Shows the outcome of the update check. */
	final JLabel statusLabel;
	/** Hidden until the update check finds a newer version. */
	final JButton downloadButton;
	final JButton okButton;

	/**
	 * @param owner the main window
	 * @param appTitle the program's title, e.g. "csv2qbo Convert"
	 * @param version the running version
	 * @param frameTitle the main window's current title, shown as it is
	 * @param product the product code, e.g. "csv2qbo"
	 */
	public AboutDialog(JFrame owner, String appTitle, String version, String frameTitle, String product) {
		super(owner, "About " + appTitle);
		this.version = version;

		JPanel info = new JPanel();
		info.setLayout(new BoxLayout(info, BoxLayout.Y_AXIS));
		info.setBorder(BorderFactory.createEmptyBorder(20, 30, 10, 30));
		addLine(info, new JLabel(appTitle), ConvertWindow.fontTitle);
		addLine(info, new JLabel("Version " + version), ConvertWindow.fontBody);
		if (frameTitle != null && !frameTitle.equals(appTitle)) {
			addLine(info, new JLabel(frameTitle), ConvertWindow.fontSmall);
		}
		info.add(Box.createVerticalStrut(12));

		JButton checkButton = new JButton("Check for Updates");
		checkButton.addActionListener(new UpdateCheckListener(this, product));
		addLine(info, checkButton, ConvertWindow.fontSmall);
		statusLabel = new JLabel(" ");
		addLine(info, statusLabel, ConvertWindow.fontSmall);
		downloadButton = new JButton("Download");
		downloadButton.addActionListener(new DownloadListener(this, product, frameTitle == null ? "" : frameTitle));
		addLine(info, downloadButton, ConvertWindow.fontSmall);
		// Packed below with the longest outcome showing, so the update check's answer and the
		// download button fit once they appear.
		statusLabel.setText("New version 00.00.00 is available");

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton siteButton = new JButton("Web Site");
		siteButton.setFont(ConvertWindow.fontSmall);
		siteButton.addActionListener(new BuyLinkListener(this, product));
		buttons.add(siteButton);
		// The PDF+ add-on is for the PDF programs only.
		if (product.toLowerCase().startsWith("pdf")) {
			JButton addonButton = new JButton("PDF+ Add-on");
			addonButton.setFont(ConvertWindow.fontSmall);
			addonButton.addActionListener(new UpgradeLinkListener(this, product));
			buttons.add(addonButton);
		}
		okButton = new JButton("OK");
		okButton.setFont(ConvertWindow.fontSmall);
		okButton.addActionListener(new CloseFrameListener(this));
		buttons.add(okButton);
		getRootPane().setDefaultButton(okButton);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(info, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		statusLabel.setText(" ");
		downloadButton.setVisible(false);
		SwingUtilities.invokeLater(new FocusRequestTask(this));
	}

	private static void addLine(JPanel panel, javax.swing.JComponent item, java.awt.Font font) {
		item.setFont(font);
		item.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.add(item);
		panel.add(Box.createVerticalStrut(4));
	}

	/**
	 * Splits "x.y.z" (any further parts or trailing text are ignored) into numbers; missing or
	 * non-numeric parts count as 0, so the result always has at least three entries.
	 * "11.0.06" gives {11, 0, 6}.
	 */
	int[] parseVersion(String text) {
		String[] parts = text == null ? new String[0] : text.trim().split("\\.");
		int[] numbers = new int[Math.max(3, parts.length)];
		for (int i = 0; i < parts.length; i++) {
			String digits = parts[i].replaceAll("^\\D*(\\d*).*$", "$1");
			try {
				numbers[i] = digits.isEmpty() ? 0 : Integer.parseInt(digits);
			} catch (NumberFormatException e) {
				numbers[i] = 0;
			}
		}
		return numbers;
	}
}
