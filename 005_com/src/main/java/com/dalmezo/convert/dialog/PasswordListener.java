/*
 * Asks for the password for protected PDF files in a plain input dialog titled with the
 * application name and pre-filled with the current value, then stores the answer in the dialog
 * settings' prefix.
 */
package com.dalmezo.convert.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

final class PasswordListener implements ActionListener {

    private ConvertOptionsDialog dialog;
    private final JFrame frame;
    private final ConvertContext context;

    PasswordListener(ConvertOptionsDialog d, JFrame f, 
            ConvertContext c) {
        dialog = d;
        frame = f;
        context = c;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        try {
            String varString;
            // A null return, as from cancelling, leaves prefix unchanged; an empty string is still
            // stored.
            if ((varString = (String) JOptionPane.showInputDialog(frame,
                    "Enter the password for protected PDF files:",
                    context.appName + " Dialog", JOptionPane.PLAIN_MESSAGE, null, null,
                    dialog.settings.prefix)) == null) {
                return;
            }
            dialog.settings.prefix = varString;
        } catch (Exception c) {
            // Any exception is printed and the previous prefix is kept.
            c.printStackTrace();
        }
    }
}
