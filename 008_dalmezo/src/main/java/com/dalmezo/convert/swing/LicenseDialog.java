/*
 * Builds a dialog for entering a product license key and wires its Paste, OK and Cancel buttons to
 * PasteListener, ConfirmListener and CancelListener, which read and set the package-private fields
 * declared here. When the owner window's title is at least LicenseInfo.minTitleLength long, the
 * field is filled from the existing license file and that text is kept as loadedLicense; otherwise
 * the clipboard is tried. showCentered reports the label of the button that closed the dialog,
 * lowercased, with the trial or cancel label as the fallback.
 */
package com.dalmezo.convert.swing;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import com.dalmezo.util.FileUtil;
import com.dalmezo.util.swing.BaseDialog;
import com.dalmezo.util.swing.HyperlinkButton;
import com.dalmezo.util.swing.StyledLabel;
import com.dalmezo.convert.core.LicenseInfo;
import com.dalmezo.convert.license.LicenseValidator;

/**
 *
 * Presents a dialog that allows the user to enter a license key
 */

public final class LicenseDialog extends BaseDialog {

	private final JPanel contentPanel = new JPanel();
	/**
	 * These fields have package access because the listener classes read them directly; OK and
	 * Cancel set chosenLabel just before disposing the dialog, and CancelListener writes
	 * loadedLicense back to the file when it is not null.
	 */
	JTextField licenseField;
	
	String productCode;
	String chosenLabel;
    LicenseValidator validator;
    String loadedLicense;
    JFrame ownerFrame;
    JButton trialButton;
    
    public LicenseDialog(String productCode, JFrame owner, LicenseValidator licenseValidator, boolean allowCancel) {
        super(owner, "Enter License code");
        this.productCode = productCode;
        this.validator = licenseValidator;
        this.ownerFrame = owner;
        String title = owner.getTitle();

        setPreferredSize(new Dimension(500, 180));
        getContentPane().setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        contentPanel.setLayout(new BorderLayout(0, 0));
        JPanel panel = new JPanel();
        panel.setBorder(new EmptyBorder(10,10,10,10));
        contentPanel.add(panel, BorderLayout.CENTER);
        panel.setLayout(new BorderLayout(0, 0));
        
        JPanel fieldPanel = new JPanel();
        fieldPanel.setBorder(null);
        panel.add(fieldPanel);
        fieldPanel.setLayout(new GridLayout(0, 1, 20, 0));

        licenseField = new JTextField();
        licenseField.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        licenseField.setFont(new Font("Tahoma", Font.BOLD, 12));
        fieldPanel.add(licenseField);
        licenseField.setColumns(100);
        
        // A code starting with "2" must be at least five characters long or substring throws; for
        // example "2019abc" becomes "2019 Convert Abc", while "ab2c" becomes "ab2c Convert" and a
        // code without "2" is shown unchanged.
        String productName = productCode;
        if (productName.startsWith("2"))
        	productName = productCode.substring(0, 4) + " Convert " + productCode.substring(4, 5).toUpperCase() + productCode.substring(5);
        else if (productName.contains("2"))
        	productName += " Convert";
                
        StyledLabel lblEnterLicenseKey = new StyledLabel("Enter license key for " +
        		productName + " (copy and paste from email)", ConverterFrame.dialogFont);
        lblEnterLicenseKey.setLabelFor(lblEnterLicenseKey);
        fieldPanel.add(lblEnterLicenseKey);
        if (title.length() >= LicenseInfo.minTitleLength) {
	        int amount = 0;
	        // One read of at most 200 bytes is made, and only 91 to 99 bytes count as a key. A
	        // missing file leaves amount at 0, and an empty file gives -1. Both cases, like an
	        // oversized file, leave the field blank and loadedLicense null.
	        byte[] bytes = new byte[200];
	        File restoreSource = FileUtil.getLicenseFile(productCode, false);
	        try {
	        	FileInputStream in = new FileInputStream(restoreSource);
	        	amount = in.read(bytes);
	        	in.close();
	        } catch (Exception e) {
	        	//Do nothing and leave field empty
	        }
	        if (amount > 90 && amount < 100) {
	        	// The bytes are decoded with the platform default charset.
	        	this.loadedLicense = new String(bytes, 0, amount);
	        	licenseField.setText(loadedLicense);
	        }
        } else {
        	pasteLicense();
        }
        JPanel buttonPane = new JPanel();
        buttonPane.setBorder(null);
        buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT, 20, 20));
        getContentPane().add(buttonPane, BorderLayout.SOUTH);

        final JButton pasteButton = new HyperlinkButton("Paste", ConverterFrame.dialogFont);
        pasteButton.addActionListener(new PasteListener(this));
        pasteButton.setActionCommand("Paste");
        buttonPane.add(pasteButton);

        final JButton okButton = new HyperlinkButton("OK", ConverterFrame.dialogFont);
        okButton.addActionListener(new ConfirmListener(this, okButton));
        okButton.setActionCommand("OK");
        buttonPane.add(okButton);

        // Pressing Enter in the dialog activates OK and runs ConfirmListener.
        getRootPane().setDefaultButton(okButton);
        
        // The same button runs CancelListener under either label, and its text is also the
        // fallback result of showCentered.
        String cancelLabel = "Continue in Trial Mode";
        if (allowCancel)
        	cancelLabel = "Cancel";
        trialButton = new HyperlinkButton(cancelLabel, ConverterFrame.dialogFont);
        trialButton.addActionListener(new CancelListener(this));
        trialButton.setActionCommand("Cancel");
        buttonPane.add(trialButton);
    }

	@Override
	public final Object showCentered() {
		super.showCentered();
		// If the dialog was closed without OK or Cancel, chosenLabel is still null and the trial
		// button's label is used, giving "continue in trial mode" or "cancel".
		if (chosenLabel == null)
			chosenLabel = trialButton.getText();
		return chosenLabel.toLowerCase();
	}
	
	static Pattern LICENSE_PATTERN = Pattern.compile(" [i-u]{2,5} "); //A short lowercase word between spaces, expected in a licensed title

	/**
	 * Reads text from the system clipboard and puts it into the key field with carriage returns,
	 * newlines, tabs and spaces removed. The 91 to 99 character test is applied before that
	 * removal, so it counts the whitespace. Non-text contents, a read failure or any other length
	 * leave the field unchanged.
	 */
	final void pasteLicense() {
		
		Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable contents = systemClipboard.getContents(null);
		String value = null;
		
		if (contents != null && contents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
		     try {
		    	 value = (String)contents.getTransferData(DataFlavor.stringFlavor);
		    } catch (UnsupportedFlavorException | IOException e) {
		    	//Clipboard text could not be read; leave the field unchanged
		    }
		}

		if (value != null && value.length() > 90 && value.length() < 100) {
			String fixed = value.replaceAll("[\\r\\n\\t ]", "").trim();
			licenseField.setText(fixed);
		}
	}
	
}
