/*
 * Applies the "hide unmapped" checkbox to both tables. The mapping model reports which columns it
 * hid, and the preview model hides the same ones so the two tables stay aligned. Both structures
 * are then rebuilt before the minimum widths are recomputed.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StructureChangeListener implements ActionListener
{
  private ColumnPreviewDialog owner;
  StructureChangeListener (ColumnPreviewDialog dialog) {
    owner = dialog;
  }

	public final void actionPerformed(ActionEvent ev)
	{
		boolean[] hiddenColumns = owner.mappingModel.hideUnmapped(owner.hideUnmappedBox.isSelected());
		owner.previewModel.hideColumns(owner.hideUnmappedBox.isSelected(), hiddenColumns);
		owner.mappingModel.fireTableStructureChanged();
		owner.previewModel.fireTableStructureChanged();
		// This runs after the structure events, so it works on the rebuilt column models.
		owner.updateMinimumWidths();
	}
}
