/*
 * Reacts to an account-type selection in ConvertOptionsDialog. When the type changes, the
 * column-name checkbox and field are cleared; then the new type is stored, and the routing number
 * field is enabled only for bank accounts.
 */
package com.dalmezo.convert.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

final class ComboListener implements ActionListener {

  private ConvertOptionsDialog owner;

  ComboListener(ConvertOptionsDialog aDialog) {
    this.owner = aDialog;
  }

  @Override
  public final void actionPerformed(final ActionEvent e) {
    final JComboBox cb = (JComboBox) e.getSource();
    final String newAccount = (String) cb.getSelectedItem();

    if (newAccount != null) {
      // This comparison ignores case, so switching from bank to Bank keeps the column names, while
      // the check below is case-sensitive and enables routing only for exactly Bank.
      if (!newAccount.equalsIgnoreCase(owner.accountType)) {
        if (owner.useColumnNamesCheckBox != null) {
          owner.useColumnNamesCheckBox.setSelected(false);
        }
        if (owner.columnNamesField != null) {
          owner.columnNamesField.setText("");
        }
      }
    }
    owner.accountType = newAccount;
    if (owner.routingNumberField != null) {
      owner.routingNumberField.setEnabled("Bank".equals(owner.accountType));
    }
  }
}
