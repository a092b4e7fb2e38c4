/*
 * Handles the license dialog's OK button. It writes the entered key to the product's license file
 * and has the dialog's validator check that file. It shows the validator's result as the owner
 * frame's title. A result that passes the length and pattern test closes the dialog with the OK
 * label recorded. Any other result asks the user to recheck the key and deletes the file.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import com.dalmezo.util.FileUtil;
import com.dalmezo.convert.core.LicenseInfo;

final class ConfirmListener implements ActionListener {

	private LicenseDialog dialog;
	private final JButton okButton;
	
	ConfirmListener(LicenseDialog dialog, JButton okButton) {
		this.dialog = dialog;
		this.okButton = okButton;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		//Save the entered key to the license file
		File licenseFile = FileUtil.getLicenseFile(dialog.productCode, true);
		
		// Carriage returns, newlines, tabs and spaces are removed anywhere in the text, so a key
		// pasted with line breaks is saved as one unbroken string.
		String license = dialog.licenseField.getText().replaceAll("[\\r\\n\\t ]", "");
		FileUtil.writeFile(license, licenseFile);
		
		
		// The key has to be written first, because the validator is given the license file rather
		// than the field text.
		String product = dialog.validator.checkLicense(dialog.productCode, licenseFile);
		dialog.ownerFrame.setTitle(product);
		
		if (product.length() > LicenseInfo.minTitleLength && LicenseDialog.LICENSE_PATTERN.matcher(product).find()) {
	        JOptionPane.showMessageDialog(dialog.ownerFrame, "License verified. Thank you.",
	                "License Confirmed", JOptionPane.INFORMATION_MESSAGE);
	        // showCentered returns this label lowercased, so the caller receives "ok".
	        dialog.chosenLabel = okButton.getText();
			dialog.dispose();
		} else {
	        JOptionPane.showMessageDialog(dialog.ownerFrame, "Please recheck the license code",
	                "License Error", JOptionPane.ERROR_MESSAGE);
			try {
				licenseFile.delete();
			} catch (Exception e2) {
				System.out.println("File error when deleting bad license" + e);
			}
		}
	}

}
