package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import com.dalmezo.util.FileUtil;

final class CancelListener implements ActionListener {

	private LicenseDialog dialog;
	
	CancelListener(LicenseDialog dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * Because a failed OK deletes the license file, this restores the key read at open. It then
	 * records the trial/cancel label so showCentered returns it.
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		//Write the license loaded when the dialog opened back to the license file
		if (dialog.loadedLicense != null) {
			File licenseFile = FileUtil.getLicenseFile(dialog.productCode, true);
			FileUtil.writeFile(dialog.loadedLicense, licenseFile);
		}
		dialog.chosenLabel = dialog.trialButton.getText();
		dialog.dispose();
	}

}
