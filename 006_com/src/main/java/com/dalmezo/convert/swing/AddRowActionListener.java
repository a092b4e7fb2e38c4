package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddRowActionListener implements ActionListener
{
  private ColumnPreviewDialog owner;
  AddRowActionListener (ColumnPreviewDialog dialog) {
    owner = dialog;
  }

	public final void actionPerformed(ActionEvent ev)
	{
		int row = owner.previewTable.getSelectedRow();
		PreviewModel previewModel = owner.previewModel;

    /**
     * Insert a new empty row.
     * If 'atRow' is >= 0, then the new row is inserted before 'atRow'.
     * If 'atRow' is < 0, then the new row is appended after the last row.
     */

    int atRow = row;

    // At most maxRows - 1 rows are used. When full, nothing is inserted, but the table is still
    // refreshed.
    if (previewModel.rowCount < PreviewModel.maxRows - 1) {
      if (atRow < 0) { //append
        atRow = previewModel.rowCount;
      } else { // insert before 'atRow'
        // Move data after 'atRow' to the next row
        for (int sync = previewModel.rowCount; sync > atRow; --sync) {
          // Copies from the bottom upward so that no row is overwritten before it has been moved.
          // The highest index written is rowCount, which the check above keeps inside the arrays.
          for (int i = 0; i < previewModel.columnCount; ++i) previewModel.cells[sync][i] = previewModel.cells[sync-1][i];
          previewModel.rowUsed[sync] = previewModel.rowUsed[sync-1];
          previewModel.sourceRows[sync] = previewModel.sourceRows[sync-1];
        }
      } 

      // Insert blank row at 'atRow'
      for (int i = 0; i < previewModel.columnCount; ++i) {
        previewModel.cells[atRow][i] = "";
      }
      previewModel.rowUsed[atRow] = true;
      // -1 marks a row that has no source line in the input file.
      previewModel.sourceRows[atRow] = -1;
      // Records the insertion in the model's edit history.
      previewModel.edits.add(new RowEdit(atRow, 0, 1, null));
      previewModel.rowCount += 1;
    }

		owner.previewModel.fireTableDataChanged();
		// Only an appended row scrolls into view, because it lands at the end of the table.
		if(row < 0) {
			owner.previewTable.scrollRectToVisible(owner.previewTable.getCellRect(owner.previewModel.getRowCount() - 1, row, false));
    }
	}
}
