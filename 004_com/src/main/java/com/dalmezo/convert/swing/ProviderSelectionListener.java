/*
 * Tracks the provider chosen in a combo box, resets the path controls when it changes, and enables
 * the bank button only for one provider.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

final class ProviderSelectionListener implements ActionListener {
    ProviderSelectionListener(MainFrame conversionForm) {
        this.owner = conversionForm;
    }

    @Override
	public final void actionPerformed(ActionEvent actionEvent) {
        String string;
        JComboBox<Object> comboBox = (JComboBox<Object>) actionEvent.getSource();
        // The comparison ignores case, so switching from "bank" to "Bank" keeps the path. Any real
        // change unchecks pathCheck and empties pathField, each only if that control exists.
        if ((string = (String) comboBox.getSelectedItem()) != null && !string.equalsIgnoreCase(this.owner.provider)) {
            if (this.owner.pathCheck != null)
                this.owner.pathCheck.setSelected(false);
            if (this.owner.pathField != null)
                this.owner.pathField.setText("");
        }
        // The provider is stored even when null, and bankButton is enabled only for the exact text
        // "Bank".
        this.owner.provider = string;
        if (this.owner.bankButton != null)
            this.owner.bankButton.setEnabled("Bank".equals(this.owner.provider));
    }

    private MainFrame owner;
}
