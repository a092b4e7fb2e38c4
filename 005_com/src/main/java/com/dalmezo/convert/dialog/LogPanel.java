/*
 * Builds the log screen inside a given container: an optional column of menu buttons, a titled
 * Results Log backed by a LogPane, and, when more than one panel is requested, a second titled
 * text area below it. The constructor replaces the container's layout with a BorderLayout. It
 * exposes the created logPane and resultArea as public fields for the caller to write to. Button
 * clicks are only forwarded to the supplied listeners.
 */
package com.dalmezo.convert.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public final class LogPanel {
	private JButton importButton;
	public LogPane logPane;
    /**
     * Null when onlyPanels is 1 or less, so callers must check it before writing results.
     */
    public JTextArea resultArea;
    
    
	
	/**
	 * Delegates with convert and buyNow false and every listener null, so neither the button
	 * column nor the wider 820 width is used; onlyPanels and instructions still apply.
	 */
	public LogPanel(Container contentPanel, int onlyPanels, String instructions, boolean convert) {
		this(contentPanel, onlyPanels, instructions, false, false, (ActionListener)null, (ActionListener)null, (ActionListener)null);
	}
    
    public LogPanel(Container contentPanel, int onlyPanels, String instructions, boolean convert, boolean buyNow, ActionListener mainMenuListener, ActionListener convertMenuListener, ActionListener importMenuListener) {
          
    	 
		contentPanel.setLayout(new BorderLayout(0, 0));

		
        JPanel panelLogs = new JPanel();
        // The wider 820 width makes room for the Import button; a second panel later overrides
        // this size with 700 by 270.
        panelLogs.setPreferredSize(new Dimension(importMenuListener==null?700:820, 550));
        // With a single panel the log takes CENTER and grows with the container; otherwise it sits
        // NORTH so the results panel can take SOUTH.
        contentPanel.add(panelLogs, onlyPanels==1?BorderLayout.CENTER:BorderLayout.NORTH);
        panelLogs.setLayout(new BorderLayout(0, 0));
        
        // ----------------------------------------------------------------------------------
        // Top Panel
        // ----------------------------------------------------------------------------------
        
        if(convert) {
	        JPanel panelTop = new JPanel(new BorderLayout());
	        // flowy adds components top to bottom and each wrap starts a new column. The columns
	        // are therefore: Save Log and Clear Log; Settings; Convert; Import if present; Buy Now
	        // or Web Site with License; Help and About. span 1 2 makes a large button two rows
	        // tall.
	        JPanel buttonPanel = new JPanel(new MigLayout("fillx, flowy", "fill", "align top"));
	        // Use fillx to fill all in x so it stays in line
	        
	        // Save Log
	        MenuButton saveLogBtn = new MenuButton("Save Log", ConvertContext.smallButtonFont);
	        buttonPanel.add(saveLogBtn, "center");
	        // Every small button and Settings share mainMenuListener, so that listener has to tell
	        // the buttons apart from the event.
	        saveLogBtn.addActionListener(mainMenuListener);
	
	        // Clear Log
	        MenuButton clearLogBtn = new MenuButton("Clear Log", ConvertContext.smallButtonFont);
	        buttonPanel.add(clearLogBtn, "center, wrap");
	        clearLogBtn.addActionListener(mainMenuListener);
	
	        // Settings
	        MenuButton settingBtn = new MenuButton("Settings", ConvertContext.largeButtonFont);
	        settingBtn.addActionListener(mainMenuListener);
	        buttonPanel.add(settingBtn, "span 1 2, wrap");
	
	        MenuButton convertMenuBtn = new MenuButton("Convert", ConvertContext.largeButtonFont);
	        convertMenuBtn.addActionListener(convertMenuListener);
	        buttonPanel.add(convertMenuBtn, "span 1 2, wrap");
	
	        // Import, disabled initially
	        if(importMenuListener != null) {
	        	// The Import button exists only when an import listener is given, and it starts
	        	// disabled.
	        	importButton = new MenuButton("Import", ConvertContext.largeButtonFont);
		        importButton.addActionListener(importMenuListener);
		        buttonPanel.add(importButton, "span 1 2, wrap");
		        if(importButton != null) {
		        	importButton.setEnabled(false);
		        }
	        }
	
	        // Buy / WebSite
	        MenuButton buyOrSiteBtn;
	        // buyNow puts Buy Now in the slot Web Site would take; both report to
	        // mainMenuListener.
	        if(buyNow)  {
	        	buyOrSiteBtn = new MenuButton("Buy Now", ConvertContext.smallButtonFont, true);
	        } else {
	        	buyOrSiteBtn = new MenuButton("Web Site", ConvertContext.smallButtonFont);
	        }
	        buttonPanel.add(buyOrSiteBtn, "center");
	        buyOrSiteBtn.addActionListener(mainMenuListener);
	
	        // License
	        MenuButton licenseBtn = new MenuButton("License", ConvertContext.smallButtonFont);
	        buttonPanel.add(licenseBtn, "center, wrap");
	        licenseBtn.addActionListener(mainMenuListener);
	
	        // Help
	        MenuButton helpBtn = new MenuButton("Help", ConvertContext.smallButtonFont);
	        buttonPanel.add(helpBtn, "center");
	        helpBtn.addActionListener(mainMenuListener);
	
	        // About
	        MenuButton aboutBtn = new MenuButton("About", ConvertContext.smallButtonFont);
	        buttonPanel.add(aboutBtn, "center");
	        aboutBtn.addActionListener(mainMenuListener);
	        
	        buttonPanel.setBackground(new Color(-921374, true));
	        panelTop.setBackground(new Color(Theme.BG_WHITE));
	        panelTop.add(buttonPanel, BorderLayout.CENTER);
	        panelLogs.add(panelTop, BorderLayout.NORTH);
        }
        
        // ----------------------------------------------------------------------------------
        // Results Panel
        // ----------------------------------------------------------------------------------

        JTextField lblResultsLog = new JTextField();
        lblResultsLog.setForeground(SystemColor.text);
		lblResultsLog.setBackground(SystemColor.activeCaption);
		lblResultsLog.setBorder(new EmptyBorder(6, 20, 6, 6));
		lblResultsLog.setFont(ConvertContext.titleFont);
        lblResultsLog.setText("Results Log:");
        JPanel logBody = new JPanel(new BorderLayout(0, 0));
        logBody.add(lblResultsLog, BorderLayout.NORTH);
        panelLogs.add(logBody, BorderLayout.CENTER);
        // setColumns only sets a preferred width; BorderLayout stretches a NORTH component to the
        // panel width anyway.
        lblResultsLog.setColumns(10);

		logPane = new LogPane();
        logPane.setBorder(new EmptyBorder(0, 4, 0, 4));
        logPane.setFont(ConvertContext.logFont);
				        
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setViewportView(logPane);
        scrollPane.setPreferredSize(new Dimension(700, 500));

        logBody.add(scrollPane, BorderLayout.CENTER);
        // Adding -16777216 sets the alpha byte to 255, so the border colour is opaque.
        panelLogs.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, new Color(Theme.BACKGROUND_OFFWHITE + -16777216, true)));
        
        // ----------------------------------------------------------------------------------
        // Bottom Panel
        // ----------------------------------------------------------------------------------
        if(onlyPanels>1) {
            // Both panels get fixed preferred heights here, 270 for the log and 300 for results,
            // so the log no longer uses the 550 height set above.
            panelLogs.setPreferredSize(new Dimension(700, 270));
            JPanel panelResults = new JPanel();
            panelResults.setPreferredSize(new Dimension(700, 300));
            contentPanel.add(panelResults, BorderLayout.SOUTH);
            panelResults.setLayout(new BorderLayout(0, 0));
            JTextField lblConversionSummary = new JTextField();
            lblConversionSummary.setForeground(SystemColor.text);
    		lblConversionSummary.setBackground(SystemColor.activeCaption);
    		lblConversionSummary.setBorder(new EmptyBorder(6, 20, 6, 6));
            lblConversionSummary.setFont(ConvertContext.titleFont);
            // The title bar of the second panel shows the caller's instructions text.
            lblConversionSummary.setText(instructions);
            panelResults.add(lblConversionSummary, BorderLayout.NORTH);
            lblConversionSummary.setColumns(10);
            resultArea = new JTextArea();
            resultArea.setBorder(new EmptyBorder(0, 4, 0, 4));
            resultArea.setFont(ConvertContext.logFont);
            
            JScrollPane scrollPane2 = new JScrollPane();
            scrollPane2.setViewportView(resultArea);
            scrollPane2.setPreferredSize(new Dimension(600, 250));
    
            panelResults.add(scrollPane2, BorderLayout.CENTER);
        } else {
            resultArea = null;
        }        
        
    }
    
}
