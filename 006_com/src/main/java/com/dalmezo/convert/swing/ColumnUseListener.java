/*
 * Reacts to edits in the column mapping table. An event for one column selects that column in the
 * owner dialog, except the "Use" column, which clears the selection. An event for all columns
 * reports a settings change instead.
 */
package com.dalmezo.convert.swing;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

final class ColumnUseListener implements TableModelListener
{
  private ColumnPreviewDialog owner;
	ColumnUseListener (ColumnPreviewDialog dialog) {
    owner = dialog;
  }


	public final void tableChanged(TableModelEvent ev)
	{	
			int column = ev.getColumn();
			if(column >= 0)
			{
				String columnLabel = owner.mappingModel.getColumnType(column);
				if(columnLabel.equals("Use"))
				{
					column = -1;
				}
				owner.setSelectedColumn(column);
			}
			else
			{
				// A negative column index means the event covers every column, as in a full data
				// refresh.
				owner.settingsChanged(owner.payeeCleanup, true);
			}
		}
}
