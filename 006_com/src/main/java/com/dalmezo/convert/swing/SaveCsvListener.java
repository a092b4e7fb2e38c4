package com.dalmezo.convert.swing;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.InputStream;

import com.dalmezo.convert.util.StatementSource;

final class SaveCsvListener implements ActionListener
{	
	private final InputStream stream;
	private final Container container;
  private ColumnPreviewDialog owner;

  SaveCsvListener (ColumnPreviewDialog dialog, InputStream inStream, Container parentContainer) {
    owner = dialog;
    stream = inStream;
    container = parentContainer;
  }

	public final void actionPerformed(ActionEvent ev) {
      // Builds the CSV output for the whole stream, starting at offset 0, named after the dialog's
      // file.
      owner.settingsState = new OutputFileCreator(
        new StatementSource(stream, 0L, new File(owner.fileName), null), 
        "csv", container, null, false, true
      );
      // The dialog stays open when no output stream was opened (overwrite declined or the file
      // could not be created). Otherwise the result is the save button's label.
      if (owner.settingsState != null && owner.settingsState.stream != null) {
        owner.result = owner.saveCsvButton.getText();
        owner.dispose();
      }
	}
}
