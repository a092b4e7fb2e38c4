/*
 * Keeps the mapping table's column widths equal to the preview table's. Only margin changes are
 * handled. On each one, every preview column's width is copied onto the mapping column at the same
 * index, and then the mapping table and the dialog are laid out and repainted.
 */
package com.dalmezo.convert.swing;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumnModel;

final class ColumnWidthSyncListener implements TableColumnModelListener
{
  private ColumnPreviewDialog owner;
  ColumnWidthSyncListener (ColumnPreviewDialog dialog) {
    owner = dialog;
  }
	public final void columnAdded(TableColumnModelEvent e)
	{
	}
	public final void columnRemoved(TableColumnModelEvent e)
	{
	}
	public final void columnMoved(TableColumnModelEvent e)
	{
	}
	public final void columnMarginChanged(ChangeEvent changeEvent)
	{
		TableColumnModel previewColumns = owner.previewTable.getColumnModel();
		TableColumnModel mappingColumns = owner.mappingTable.getColumnModel();
		// The preview table's count drives the loop, so the mapping table needs at least that many
		// columns.
		for(int i = 0; i < previewColumns.getColumnCount(); ++i)
		{
			int columnWidth = previewColumns.getColumn(i).getWidth();
			// Setting the minimum and the maximum to the same value pins the width, so the mapping
			// table cannot resize the column away from the preview.
			mappingColumns.getColumn(i).setMinWidth(columnWidth);
			mappingColumns.getColumn(i).setMaxWidth(columnWidth);
		}
		owner.mappingTable.doLayout();
		owner.mappingTable.repaint();
		owner.repaint();
	}
	public final void columnSelectionChanged(ListSelectionEvent e)
	{
	}
}
