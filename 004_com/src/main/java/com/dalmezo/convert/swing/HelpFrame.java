/*
 * Shows an HTML help page in a centred, non-editable editor pane, with Contents, Print and Close
 * buttons. The frame itself handles all three button actions. Clicked links are followed by a
 * separate hyperlink handler that loads them into the same pane. The frame shows itself at the end
 * of the constructor.
 */
package com.dalmezo.convert.swing;

import java.awt.Font;
import java.net.URL;

public final class HelpFrame extends javax.swing.JFrame implements
        java.awt.event.ActionListener {

	private final int				width	= 640;
	private final int				height	= 500;
	final javax.swing.JEditorPane	pane;
	private final java.net.URL		pageUrl;
	private String					title;

	public HelpFrame(String title, URL page, java.util.List iconImages) {
		super(title);
		// The stored title keeps the "Help: " prefix, which Print later strips off.
		super.setTitle(this.title = "Help: " + title);
		pageUrl = page;
		pane = new javax.swing.JEditorPane();
		pane.setEditable(false);

		try {
			// A page that fails to load is reported on stderr, and the frame still opens with an
			// empty pane.
			pane.setPage(pageUrl);
		} catch (Exception e) {
			System.err.println("Error opening " + pageUrl);
			e.printStackTrace();
		}

		pane.addHyperlinkListener(new HyperlinkHandler(this));

		// Add the scrollable page
		getContentPane().add(new javax.swing.JScrollPane(pane));
		// Naming the frame as handler means one actionPerformed serves every button.
		HelpFrame actionHandler = this;

		// Create buttons
		javax.swing.JButton contentsButton = new javax.swing.JButton("Contents");
		contentsButton.setFont(new Font("Tahoma", Font.PLAIN, 12));
		contentsButton.addActionListener(actionHandler);

		javax.swing.JButton printButton = new javax.swing.JButton("Print");
		printButton.setFont(new Font("Tahoma", Font.PLAIN, 12));
		printButton.addActionListener(actionHandler);

		javax.swing.JButton exitButton = new javax.swing.JButton("Close");
		exitButton.setFont(new Font("Tahoma", Font.PLAIN, 12));
		exitButton.addActionListener(actionHandler);

		// Create panel to contain buttons
		javax.swing.JPanel buttonPanel = new javax.swing.JPanel();
		buttonPanel.add(contentsButton);
		buttonPanel.add(printButton);
		buttonPanel.add(exitButton);

		// Add the panel containing the buttons to the frame
		actionHandler.getContentPane().add(buttonPanel,
		        java.awt.BorderLayout.SOUTH);

		setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);

		// Set size and location relative to the screen
		java.awt.Toolkit toolkit = java.awt.Toolkit.getDefaultToolkit();
		java.awt.Dimension screenSize = toolkit.getScreenSize();
		actionHandler.setSize(new java.awt.Dimension(this.width, this.height));
		// Centres the window; on a 1920x1080 screen the 640x500 frame lands at (640, 290).
		actionHandler.setLocation((screenSize.width - this.width) / 2,
		        (screenSize.height - this.height) / 2);

		// Set the icon images
		if (iconImages != null) {
			// A null list leaves the default frame icons unchanged.
			super.setIconImages(iconImages);
		}

		// Show the frame
		setVisible(true);
	}

	// Event handlers

	/**
	 * Invoked when an action occurs.
	 */
	@Override
    public final void actionPerformed(java.awt.event.ActionEvent evt) {

		// Respond to buttons
		String cmd = evt.getActionCommand();

		try {
			// The buttons carry no explicit command, so each command is the button's label text.
			if (cmd == "Contents") {
				java.net.URL url = pane.getPage();
				// Re-sets the current page and then jumps to the anchor named "Contents".
				pane.setPage(url);
				pane.scrollToReference("Contents");
			}
			if (cmd == "Close") {
				// Sends a closing event so the DISPOSE_ON_CLOSE operation set in the constructor
				// disposes the frame.
				processWindowEvent(new java.awt.event.WindowEvent(this,
				        java.awt.event.WindowEvent.WINDOW_CLOSING));
			}
			if (cmd == "Print") {
				// substring(6) removes the six-character "Help: " prefix, so "Help: Convert"
				// prints as "Convert Help".
				EditorPrinter ep = new EditorPrinter(title.substring(6) + " Help");
				ep.setEditorPane(pane);
				ep.printDocument();
			}
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
	}
}
