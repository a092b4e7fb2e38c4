/*
 * A combo box listener. When the chosen entry starts with "Split", it asks for a category,
 * prefilled with the text between the first "<" and the first ">". It then replaces that entry
 * with "Split<category>" at the same position. The owner dialog is refreshed after every action.
 */
package com.dalmezo.convert.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

final class SplitCategoryListener
  implements ActionListener
{
  SplitCategoryListener(ConvertDialog paramConvertDialog) {
	this.owner = paramConvertDialog; }
  
  private ConvertDialog owner;
  
  public final void actionPerformed(ActionEvent paramActionEvent) {
    JComboBox localJComboBox = (JComboBox)paramActionEvent.getSource();
    String str1 = (String)localJComboBox.getSelectedItem();
    int i = localJComboBox.getSelectedIndex();
    if (str1.startsWith("Split")) {
      // For example, "Split<Food>" yields "Food"; the entry must contain both brackets, or
      // substring throws.
      String str2 = str1.substring(str1.indexOf("<") + 1, str1.indexOf(">"));
      // -1 is JOptionPane.PLAIN_MESSAGE; a null result means the dialog was cancelled, and the
      // entry is left unchanged.
      if ((str2 = (String)JOptionPane.showInputDialog(this.owner.frame, "Enter the category to create a split for:", this.owner.title + " Dialog", -1, null, null, str2)) != null)
      {

        // The old entry at index i is removed and the rebuilt entry is inserted at the same
        // index.
        localJComboBox.removeItemAt(i);
        localJComboBox.insertItemAt("Split<" + str2 + ">", i);
        localJComboBox.setSelectedIndex(i);
      }
    } 

    // This refresh also runs after a cancel and for entries that are not splits.
    this.owner.refresh();
  }
}
