/*
 * Toggles sign switching when its checkbox fires. The choice is applied to the preview model,
 * which is then repainted, and stored on the file info. Afterwards the totals are refreshed for
 * all columns.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class HeaderToggleListener implements ActionListener
{
  private ColumnPreviewDialog owner;
  HeaderToggleListener (ColumnPreviewDialog dialog) {
    owner = dialog;
  }

	public final void actionPerformed(ActionEvent ev)
	{
		owner.previewModel.setSwitchSigns(owner.switchSignsBox.isSelected());
		owner.previewModel.fireTableDataChanged();
		owner.fileInfo.setSwitchSign(owner.switchSignsBox.isSelected());
		// the amounts now count as the other kind
		owner.refreshTotals(-1);
	}
}
