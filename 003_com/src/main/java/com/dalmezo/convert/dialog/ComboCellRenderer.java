/*
 * Renders combo list entries. It uses the colors of an attached table when one is set and the
 * list's own colors otherwise. Entries that the attached ItemTable reports as disabled, looked up
 * by index, are drawn in the disabled label color. The tooltip is taken from the Tooltips.entries
 * row whose first element equals the entry text. attach stores the table and checker, and they are
 * reused by every later render until the next attach.
 */
package com.dalmezo.convert.dialog;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import com.dalmezo.common.swing.ItemTable;
import com.dalmezo.convert.util.Tooltips;

final class ComboCellRenderer extends BasicComboBoxRenderer
{
	private JTable table;
    private ItemTable disabledChecker;

    /**
     * The dialog argument is not stored; package code reaches this constructor through the byte
     * overload.
     */
    private ComboCellRenderer(ConvertDialog paramConvertDialog) {}

    ComboCellRenderer(ConvertDialog paramConvertDialog, byte paramByte)
    {
      this(paramConvertDialog);
    }

    public final void attach(JTable paramJTable, ItemTable paramClaimIgnoreItems)
    {
      this.table = paramJTable;
      this.disabledChecker = paramClaimIgnoreItems;
    }

    public final Component getListCellRendererComponent(JList paramJList, Object paramObject, int paramInt, boolean paramBoolean1, boolean paramBoolean2)
    {
      if (paramBoolean1)
      {
        if (this.table != null) {
          setForeground(this.table.getSelectionForeground());
          setBackground(this.table.getSelectionBackground());
        }
        else {
          setBackground(paramJList.getSelectionBackground());
          setForeground(paramJList.getSelectionForeground());
        }
      }
      else {
        if (this.table != null) {
          setForeground(this.table.getForeground());
          setBackground(this.table.getBackground());
        }
        else {
          setBackground(paramJList.getBackground());
          setForeground(paramJList.getForeground());
        }
      }
      // The disabled check runs after the selection colors are set, so a disabled entry keeps the
      // list background even while it is highlighted.
      if ((this.disabledChecker != null) && (this.disabledChecker.isDisabled(paramInt))) {
        setBackground(paramJList.getBackground());
        setForeground(UIManager.getColor("Label.disabledForeground"));
      }
      setFont(paramJList.getFont());

      // A null value renders as empty text with no tooltip.
      setText(paramObject == null ? "" : paramObject.toString());
      String str;
      if (paramObject != null) {
        str = paramObject.toString();
        // The rows are scanned in order and the first match wins; the early return means the
        // tooltip is cleared only when no row matches.
        for (String[] arrayOfString : Tooltips.entries) {
          if (arrayOfString[0].equals(str)) {
            setToolTipText(arrayOfString[1]);
            return this;
          }
        }
      }
      setToolTipText(null);
      return this;
    }
}
