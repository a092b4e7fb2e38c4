/*
 * Type-ahead for the chooser's file name field: after each key release it scrolls the file list to
 * the first entry in the current directory whose name starts, ignoring case, with the typed text
 * and passes the chooser's filter.
 */
package com.dalmezo.convert.swing;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.plaf.FileChooserUI;

final class FileNameSearchKeyListener extends KeyAdapter
{
    private ConversionFileChooser self;

	FileNameSearchKeyListener(ConversionFileChooser selfListed)
	{
		super();
		self = selfListed;
	}

    @Override
    public final void keyReleased(KeyEvent e)
    {
        String fragment;
        if (self.fileNameField != null
                && (fragment = self.fileNameField.getText().toLowerCase()).length() > 0)
        {
            File[] childFiles = self.getCurrentDirectory().listFiles();
            // listFiles returns null for an unreadable directory, which is treated as empty.
            final int length = childFiles == null ? 0 : childFiles.length;

            for (int i = 0; i < length; i++)
            {
                File child = childFiles[i];
                if (child.getName().toLowerCase().startsWith(fragment)
                        && (self.fileFilter == null || self.fileFilter.accept(child))) {
                    FileChooserUI ui = self.getUI();
                    ui.ensureFileIsVisible(self, child);
                    // Stops at the first match in listFiles order.
                    break;
                }
            }
        }
    }
}
