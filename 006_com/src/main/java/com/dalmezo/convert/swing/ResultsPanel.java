/*
 * Builds the main window's content: a log area backed by a LogPane, an optional grid of command
 * buttons above it, and optionally a second plain text area below. All buttons except Convert and
 * Import share one menu listener, which receives every one of their events. The convert listener
 * is also added to the listener list of the drop handler attached to the log. Later code reaches
 * the log, the second area and the import button through the public fields and setImportEnabled.
 */
package com.dalmezo.convert.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import com.dalmezo.convert.dialog.Theme;

public final class ResultsPanel
{
	public LogPane log;
	/**
	 * Holds the same object as resultArea; it is null unless two panes were requested.
	 */
	private JTextArea r2;
	/** The second text area (two-pane mode), null with one pane. */
	public JTextArea resultArea;
	private JButton importButton;
	
	public ResultsPanel(final Container contentPane, final int paneCount, final String secondLogTitle, final boolean showButtons)
	{
		// Short form with no trial or renewal text, no listeners and no file chooser. If
		// showButtons is true, the buttons are created without working listeners.
		this(contentPane, paneCount, secondLogTitle, showButtons, false, false, null, null, null, null);
	}
	
	public ResultsPanel(final Container contentPane, final int paneCount, final String secondLogTitle, final boolean showButtons,
			final boolean trialVersion, final boolean renewPdf, final ActionListener menuListener,
			final ActionListener convertMenuListener, ActionListener importAction, ConversionFileChooser fileChooserAction)
	{
		//  create log panel
		contentPane.setLayout(new BorderLayout(0, 0));

		final JPanel logpanel = new JPanel();
		// The panel is 820 pixels wide instead of 700 when an import action adds a button. Its
		// height is 550 with one pane and is reset to 270 below when there are two.
		logpanel.setPreferredSize(new Dimension(importAction == null ? 700 : 820, 550));
		// A single pane fills the centre. With more than one pane, the log goes north so the
		// second pane can take the south.
		contentPane.add(logpanel, paneCount == 1 ? BorderLayout.CENTER : BorderLayout.NORTH);
		logpanel.setLayout(new BorderLayout(0, 0));

		if(showButtons)
		{
			// add menu buttons to first panel
			final JPanel largeButtonPanel = new JPanel(new BorderLayout());
			// The layout fills horizontally and flows top to bottom, so each "wrap" starts a new
			// column rather than a new row.
			final JPanel smallButtonPanel = new JPanel(new MigLayout("fillx, flowy", "fill", "align top"));
			
			// save log
			final JButton saveButton = new ThemedButton("Save Log", ConvertWindow.HEADING_FONT);
			smallButtonPanel.add(saveButton, "center");
			saveButton.addActionListener(menuListener);
			
			// clear log
			final JButton clearButton = new ThemedButton("Clear Log", ConvertWindow.HEADING_FONT);
			smallButtonPanel.add(clearButton, "center, wrap");
			clearButton.addActionListener(menuListener);
	
			// options page
			final JButton optionsButton = new ThemedButton("Settings", ConvertWindow.BIG_TITLE_FONT);
			optionsButton.addActionListener(menuListener);
			smallButtonPanel.add(optionsButton, "span 1 2, wrap");
			
			// convert
			final JButton convertButton = new ThemedButton("Convert", ConvertWindow.BIG_TITLE_FONT);
			convertButton.addActionListener(convertMenuListener);
			smallButtonPanel.add(convertButton, "span 1 2, wrap");
			
			if(importAction != null)
			{
				importButton = new ThemedButton("Import", ConvertWindow.BIG_TITLE_FONT);
				importButton.addActionListener(importAction);
				smallButtonPanel.add(importButton, "span 1 2, wrap");
				// Import starts disabled; setImportEnabled turns it on later.
				this.setImportEnabled(false);
			}
			
			String linkButtonText;
			boolean largeFont = false;
			
			// For the link button, trial takes precedence over renewal, and renewal over the plain
			// web link. Only the first two use the larger font.
			if(trialVersion)
			{
				linkButtonText = "Buy Now";
				largeFont = true;
			}
			else if(renewPdf)
			{
				linkButtonText = "Renew PDF+";
				largeFont = true;
			}
			else
			{
				linkButtonText = "Web Site";
				largeFont = false;
			}
			
			// home/buy now
			final JButton homeButton = new ThemedButton(linkButtonText, ConvertWindow.HEADING_FONT, largeFont);
			smallButtonPanel.add(homeButton, "center");
			homeButton.addActionListener(menuListener);
			
			// license
			final JButton licenseButton = new ThemedButton("License", ConvertWindow.HEADING_FONT);
			smallButtonPanel.add(licenseButton, "center, wrap");
			licenseButton.addActionListener(menuListener);
	
			// help
			final JButton helpButton = new ThemedButton("Help", ConvertWindow.HEADING_FONT);
			smallButtonPanel.add(helpButton, "center");
			helpButton.addActionListener(menuListener);
			
			// about
			final JButton aboutButton = new ThemedButton("About", ConvertWindow.HEADING_FONT);
			smallButtonPanel.add(aboutButton, "center");
			aboutButton.addActionListener(menuListener);
			
			// exit, a narrow column of its own over both rows
			final JButton exitButton = new ThemedButton("Exit", ConvertWindow.HEADING_FONT);
			smallButtonPanel.add(exitButton, "newline, spany 2, growy, wmax 70");
			exitButton.addActionListener(menuListener);
			smallButtonPanel.setBackground(ThemedButton.AccentColor);
			
			// add the panels
			largeButtonPanel.setBackground(Color.WHITE);
			largeButtonPanel.add(smallButtonPanel, BorderLayout.CENTER);
			logpanel.add(largeButtonPanel, BorderLayout.NORTH);
		}
		
		final JTextField textField = new JTextField();
		textField.setForeground(SystemColor.text);
		textField.setBackground(SystemColor.activeCaption);
		textField.setBorder(new EmptyBorder(6, 20, 6, 6));
		textField.setFont(ConvertWindow.SMALL_FONT);
		textField.setText("Results Log:");
		// When buttons exist, the header label goes beneath them: the button block is fetched back
		// from the NORTH slot where it was added above. Without buttons, the label sits at the top
		// of the log panel.
		final Container header = showButtons ? (Container) ((BorderLayout) logpanel.getLayout()).getLayoutComponent(BorderLayout.NORTH) : logpanel;
		header.add(textField, showButtons ? BorderLayout.SOUTH : BorderLayout.NORTH);
		textField.setColumns(10);
	
		// convert log text-box
		log = new LogPane();
		log.setBorder(new EmptyBorder(0, 4, 0, 4));
		log.setFont(ConvertWindow.MONO_FONT);
	
		final JScrollPane r1scroll = new JScrollPane();
		r1scroll.setViewportView(log);
		r1scroll.setPreferredSize(new Dimension(700, 500));
		logpanel.add(r1scroll, BorderLayout.CENTER);
		// Adding 0xFF000000 sets full alpha on the RGB value taken from the theme.
		logpanel.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, new Color(0xFF000000 + Theme.BACKGROUND_OFFWHITE, true)));
	
		// create second pane
		if(paneCount > 1)
		{
			logpanel.setPreferredSize(new Dimension(importAction == null ? 700 : 820, 270));
			final JPanel log2panel = new JPanel();
			log2panel.setPreferredSize(new Dimension(700, 300));
			contentPane.add(log2panel, BorderLayout.SOUTH);
			log2panel.setLayout(new BorderLayout(0, 0));
	
			final JTextField textField1 = new JTextField();
			textField1.setForeground(SystemColor.text);
			textField1.setBackground(SystemColor.activeCaption);
			textField1.setBorder(new EmptyBorder(6, 20, 6, 6));
			textField1.setFont(ConvertWindow.SMALL_FONT);
			textField1.setText(secondLogTitle);
			log2panel.add(textField1, BorderLayout.NORTH);
			textField1.setColumns(10);
	
			r2 = new JTextArea();
			r2.setBorder(new EmptyBorder(0, 4, 0, 4));
			r2.setFont(ConvertWindow.MONO_FONT);
	
			final JScrollPane r2Scroll = new JScrollPane();
			r2Scroll.setViewportView(r2);
			r2Scroll.setPreferredSize(new Dimension(600, 250));
			log2panel.add(r2Scroll, BorderLayout.CENTER);
		}
		else r2 = null;
		resultArea = r2;
	
		// The drop target attaches to the log pane in copy mode. The handler receives the file
		// chooser and the log, and the convert listener is added to its listener list once the
		// target exists.
		final FileDropHandler fileDropHandler = new FileDropHandler(fileChooserAction, log);
		new DropTarget(log, DnDConstants.ACTION_COPY, fileDropHandler);
		fileDropHandler.listeners.add(ActionListener.class, convertMenuListener);
	}
	
	public final void setImportEnabled(final boolean enabled)
	{
		// Does nothing when no import action was supplied or buttons were hidden, because the
		// button is then never created.
		if(importButton != null) importButton.setEnabled(enabled); 
	}
}
