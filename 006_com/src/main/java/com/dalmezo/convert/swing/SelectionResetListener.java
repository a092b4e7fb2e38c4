/*
 * Whenever the watched table model changes, the mapping table's selection is cleared and the owner
 * dialog's selected column is reset to none (-1).
 */
package com.dalmezo.convert.swing;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

final class SelectionResetListener implements TableModelListener
{	
	private ColumnPreviewDialog owner;
  SelectionResetListener (ColumnPreviewDialog dialog) {
    owner = dialog;
  }

	public final void tableChanged(TableModelEvent tableModelEvent)
	{
		owner.mappingTable.clearSelection();
		owner.setSelectedColumn(-1);
	}
}
