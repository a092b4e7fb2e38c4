/*
 * Action listener for the secondary custom button: with a file selected, it stores the file, sets
 * secondaryPressed and clicks cancel so showOpenDialog returns 3; unlike the primary listener it
 * leaves strictFilter unchanged.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

final class SecondaryButtonListener implements ActionListener {
    private ConversionFileChooser self;

    SecondaryButtonListener(ConversionFileChooser parent)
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
            self.secondaryPressed = true;
            self.cancelButton.doClick();
        }
    }
}
