/*
 * A table cell renderer that uses this single ItemTable component for every cell it renders. On
 * each call it points its shared ComboCellRenderer at the table and at the cell's ItemTable value,
 * so the list colors and disabled entries follow that value, and then it returns itself.
 */
package com.dalmezo.convert.dialog;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import com.dalmezo.common.swing.ItemTable;

final class ComboBoxTableCellRenderer extends ItemTable
  implements TableCellRenderer
{
  private ComboCellRenderer renderer;

  public ComboBoxTableCellRenderer(ConvertDialog paramConvertDialog, String[] paramArrayOfString)
  {
    super(paramArrayOfString);
    this.renderer = new ComboCellRenderer(paramConvertDialog, (byte)0);
    super.setRenderer(this.renderer);
  }

  public final Component getTableCellRendererComponent(JTable paramJTable, Object paramObject, boolean paramBoolean1, boolean paramBoolean2, int paramInt1, int paramInt2)
  {
    // The cell value must be an ItemTable; any other type makes this cast throw
    // ClassCastException.
    this.renderer.attach(paramJTable, (ItemTable)paramObject);



    return this;
  }
}
