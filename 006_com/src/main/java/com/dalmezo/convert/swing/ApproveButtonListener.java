/*
 * Action listener for the chooser's primary custom button: when a file is selected it stores it,
 * marks the primary press and clicks cancel to close the dialog, which showOpenDialog then reports
 * as 2.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

final class ApproveButtonListener implements ActionListener
{
	private ConversionFileChooser self;

    ApproveButtonListener(ConversionFileChooser parent)
    {
        self = parent;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        File file;
        if ((file = self.getSelectedFile()) != null)
        {
        	// store then return into dialog loop to apply
            self.selectedFile = file;
            self.approvePressed = true;
            // From now on, strict mode lets the extension flags enable the stock approve button as
            // well.
            self.strictFilter = true;
            self.cancelButton.doClick();
        }
    }
}
