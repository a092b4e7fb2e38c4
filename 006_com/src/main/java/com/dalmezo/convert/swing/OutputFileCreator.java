/*
 * Opens the output file for a conversion. Unless messages are suppressed or test mode is on, it
 * first asks before overwriting an existing file. If the user declines or the file cannot be
 * created, the source is closed and the constructor returns without assigning stream. validateFid
 * separately asks whether to go on when an export type needs an FID that is missing or too short.
 */
package com.dalmezo.convert.swing;

import java.awt.Container;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import com.dalmezo.util.StatusListener;
import com.dalmezo.convert.util.OutputTarget;
import com.dalmezo.convert.util.StatementSource;

public final class OutputFileCreator extends OutputTarget
{
	public OutputFileCreator(final StatementSource sourceFile, final String outputName, final Container parent, final StatusListener log, final boolean suppressMsg, final boolean showErrorDialog)
	{
		super(sourceFile, outputName);
		
	  	if(suppressMsg == false && !testMode && file.exists())
  		{
  			JDialog.setDefaultLookAndFeelDecorated(true);
  			int result = JOptionPane.showConfirmDialog(parent,
	    		"Are you sure you want to override " + fileName + "?",
	    		"Confirm",
	    		JOptionPane.YES_NO_OPTION,
	    		JOptionPane.QUESTION_MESSAGE);
  		
  			if(result != JOptionPane.YES_OPTION)
  			{
  				sourceFile.close();
  				return;
  			}
  		}
	  	
	  	try
	  	{
	  		file.createNewFile();
	  		stream = new FileOutputStream(file);
	  		file.setLastModified((new Date()).getTime());
	  	}
	  	catch(final IOException x)
	  	{
	  		// With the dialog shown, the log gets a longer hint that another program may be
	  		// holding the file open. Without the dialog, the log gets only the file path.
	  		if(showErrorDialog)
	  		{
		  		JOptionPane.showMessageDialog(parent,
		  				"Check that .csv file is not open by another application such as Excel",
		  				"File Creation Error", JOptionPane.ERROR_MESSAGE);
		  		if(log != null) log.onWarning("File Creation Failed!\n"
		  				+ "  Check that .csv file is not open by another application such as Excel\n");
			}
			else
			{
				if(log != null)
					log.onWarning("ERROR - file could not be created: " + file.getPath() + "\n");
			}
			
			sourceFile.close();
	  		return;
	  	}
	}
	
	public static boolean validateFid(final Container parent, final String fileType, final String fid)
	{
		// Only these two types are checked, matched without regard to case. Any other type, or an
		// FID of four or more characters, returns true. Example: type "qfx" with FID "12" shows
		// the prompt, and answering No returns false.
		if(fileType.equalsIgnoreCase("QBO") || fileType.equalsIgnoreCase("QFX"))
	  	{
			String product = fileType.equalsIgnoreCase("QBO") ? "QuickBooks" : "Quicken";
	  		if(fid == null || fid.length() < 4)
	  		{
	  			JDialog.setDefaultLookAndFeelDecorated(true);
	  			int result = JOptionPane.showConfirmDialog(parent,
		    		product + " will not process the file without a valid FID.\n"
		    		+ "(Use the Set " + product + " Account Info menu to select an FID)\n\n"
		    		+ "Do you wish to continue?",
		    		"Warning",
		    		JOptionPane.YES_NO_OPTION,
		    		JOptionPane.QUESTION_MESSAGE);
	  		
	  			if(result != JOptionPane.YES_OPTION) return false;
	  		}
	  	}
		return true;
	}
}
