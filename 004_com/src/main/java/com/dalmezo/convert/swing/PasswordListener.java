/*
 * Asks for the password used with protected PDF files and stores it in owner.settings.password.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

final class PasswordListener implements ActionListener {
    PasswordListener(MainFrame conversionForm, JFrame jFrame, DialogInfo dialogInfo) {
        this.owner = conversionForm;
        this.frame = jFrame;
        this.info = dialogInfo;
    }

    @Override
	public final void actionPerformed(ActionEvent actionEvent) {
        try {
            String string;
            // Message type -1 is JOptionPane.PLAIN_MESSAGE, and the current password is the
            // initial value. A cancelled dialog returns null, so the stored password stays as it
            // was.
            if ((string = (String) JOptionPane.showInputDialog(this.frame, "Enter the password for protected PDF files:", String.valueOf(this.info.title) + " Dialog", -1, null, null, this.owner.settings.password)) == null)
                return;
            this.owner.settings.password = string;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private MainFrame owner;
    private final JFrame frame;
    private final DialogInfo info;
}
