/*
 * Starts the converter. It picks the output format, opens the stored settings under the
 * application name built from that format, and builds the ConvertWindow with itself as the action
 * listener. It then loads the switch-sign, template, parser and account settings into that window.
 * With no arguments, or "-console", the window stays open, and each action reaches
 * actionPerformed, which asks for a PDF and hands it to a new StatementConverter. Any other first
 * argument ends the process inside the constructor, and only "-pdfbatch <path-or-URL>" converts
 * something before that.
 */
package com.cybemex.pdf2ofx;

import com.dalmezo.convert.account.SettingsStore;
import com.dalmezo.convert.settings.CleanSettings;
import com.dalmezo.convert.dates.ParserSettings;
import com.dalmezo.convert.swing.ConvertWindow;
import com.dalmezo.convert.swing.ResultsPanel;
import com.dalmezo.convert.version.VersionInfo;
import com.dalmezo.util.swing.BoundsFrame;
import com.dalmezo.util.PreferenceStore;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

public final class ConverterApp implements ActionListener {
    
	/**
	 * format starts as ofx and may become qfx, qbo or the lowercased QTPRODUCTDEST value; appName,
	 * title and the settings key are all built from it.
	 */
	private String title, appName, format = "ofx", template = null;
	private PreferenceStore settings;
	private JFileChooser fileChooser;
	private ResultsPanel panel;
	private BoundsFrame dialog;
	private ConvertWindow frame;
	private boolean enabled = true, done = false;	
	private boolean switchSign = false;
			
	public ConverterApp(String[] args) {				
    	
    	Class cls = null;    	
    	
    	// check qfx and qbo installed and set destination
    	try {
    		if (cls == null && (cls = Class.forName("com.dalmezo.include.QTQFX")) != null) { 
        		format = "qfx";
        	}
    	} catch (ClassNotFoundException ex) {
    	}
    	// cls is already set when QTQFX loaded, so this check is skipped and qfx wins over qbo
    	// when both classes are present.
    	try {
    		if (cls == null && (cls = Class.forName("com.dalmezo.include.QTQBO")) != null) { format = "qbo";
    		}
    	} catch (ClassNotFoundException ex) {
    	}
    	
    	try {
    		// The environment variable overrides both class checks: with QTPRODUCTDEST=QBO the
    		// format is qbo and appName is pdf2qbo.
    		if (System.getenv("QTPRODUCTDEST") != null) {
    			format = System.getenv("QTPRODUCTDEST").toLowerCase();
    		}
    	} catch (Exception e) {}
    	
    	appName = "pdf2" + format;
    	title = appName + " Convert";
        settings = SettingsStore.openSettings(appName);
        
        String addr = "Destination"; // description text for quicken or quickbooks. 
        if (format.equals("qfx")) {
        	addr = "Quicken";
        } else if (format.equals("qbo")) {
        	addr = "QuickBooks";        	
        }
        
        frame = new ConvertWindow(args, title, appName, AppInfo.version, VersionInfo.VERSION, "pdf", format, true, true, false, addr + " Account Info", settings, this);
        panel = frame.getResults();
        dialog = frame.getFrame();
        fileChooser = frame.getFileChooser();
        
        ParserSettings parserSettings = new ParserSettings(); 
        CleanSettings  opts = new CleanSettings();
        
        // A null settings store leaves switchSign false, template null and ParserSettings at its
        // defaults.
        if (settings != null) {
        	switchSign = settings.getBoolean("switchsign", false);
        	frame.getAccountSettings().loadSettings(settings);        	
        	template = settings.getString("Template", null);
        	parserSettings.loadFrom(settings);
        	
        	// The account type is copied after loadFrom, so the parser uses the type shown in the
        	// window's account panel.
        	parserSettings.accountType = frame.getAccountSettings().getAccountType();
        }
        
        frame.setReaderOptions(parserSettings, opts);
		
        // Any first argument other than -console reaches System.exit below, whether or not a batch
        // conversion ran; a wrong argument count simply exits.
        if (args.length > 0 && !args[0].equals("-console")) {
    		if (args.length == 2 && args[0].equals("-pdfbatch")) {
    			File result = null;
    			StatementConverter converter = new StatementConverter(dialog.getTitle(), dialog, format, title, appName, settings, panel.log);
    			    			
    			// A URL sends its output to the log area and yields no file, so the log is named
    			// ERROR; otherwise it goes beside the output as <output>.log.
    			if (args[1].matches("https?://.*")) {
    				// read the statement from the URL and show the output in the log area
    				converter.convertUrl(args[1], panel.resultArea, frame.getAccountSettings());
    			} else {
    				result = converter.convertPath(args[1], parserSettings, frame.getPassword(), switchSign, frame.getAccountSettings(), template);
	    		}
    			frame.writeLog(new File(result == null ? "ERROR" : result.getPath() + ".log"), true);
    		}
    		System.exit(0);
		}
	}
    
	@Override
	public void actionPerformed(ActionEvent e) {
		// A new converter is made for each action, so a format that an earlier run switched to csv
		// does not carry over.
		StatementConverter converter = new StatementConverter(dialog.getTitle(), dialog, format, title, appName, settings, panel.log);
		JFileChooser chooser = frame.getFileChooser();
	    int result;
	    
	    // a result of 2 is accepted as well and opens the preview
	    if ((result = chooser.showOpenDialog(dialog)) == JFileChooser.APPROVE_OPTION || result == 2) {
	    	File f = chooser.getSelectedFile();
	    	
	    	// ask is true for a Preview command or for result 2; trialMode is false and there is
	    	// no earlier statement.
	    	converter.convertFile(e.getActionCommand().startsWith("Preview") || result == 2, dialog, frame, f, false, null);
	    }
	}
	
}
