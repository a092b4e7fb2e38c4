/*
 * Opens the output file for a conversion. It first asks before replacing an existing file, and it
 * reports creation failures to the user. The constructor does everything in one pass: the
 * superclass sets up the inherited file fields, an optional Yes/No prompt can stop early, and then
 * the file is created and a stream opened. On an early stop or a failure the input is closed.
 */
package com.dalmezo.convert.dialog;

import com.dalmezo.convert.util.OutputTarget;
import com.dalmezo.convert.util.QTInput;
import com.dalmezo.util.QTStatusText;

import java.awt.Container;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public final class CsvOutputFile extends OutputTarget {
	
	public CsvOutputFile(QTInput inputFile, String outputPath, Container container, QTStatusText status, boolean overrideQuestion, boolean showErrorDialog) {
		super(inputFile, outputPath);
		if(!overrideQuestion) {
			// The prompt is skipped in test mode and when overrideQuestion is true. Any answer
			// other than Yes, including closing the dialog, closes the input and returns with no
			// stream opened.
			if(!testMode && outputFile.exists()) {
				JDialog.setDefaultLookAndFeelDecorated(true);
				int response = JOptionPane.showConfirmDialog(container,
				    "Are you sure you want to override " + fileName + "?", "Confirm",
				    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if(response!=JOptionPane.YES_OPTION) {
					inputFile.close();
					return;
				}
			}
		}
			
		try {
			this.outputFile.createNewFile();
			// Opening a FileOutputStream truncates an existing file, so the confirmation above
			// must come before this line.
			outputStream = new FileOutputStream(this.outputFile);
			this.outputFile.setLastModified(new Date().getTime());
		} catch (IOException e) {
			if(showErrorDialog) {
				JOptionPane.showMessageDialog(container,
					    	"Check that .csv file is not open by another application such as Excel", "File Creation Error",
					    	JOptionPane.ERROR_MESSAGE);
				if(status!=null) {
					status.append("File Creation Failed!\n  Check that .csv file is not open by another application such as Excel\n");
				}
			} else if(status != null) {
				status.append("ERROR - file could not be created: " + this.outputFile.getPath() + "\n");
			}
			inputFile.close(); // close input file since unable to create output file
		}
	}
}
