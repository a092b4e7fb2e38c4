/*
 * Shows the financial institution list for the dialog's format in a modal window, or an error
 * message when no list is found.
 */
package com.dalmezo.convert.dialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

final class ShowInstitutionsListener implements ActionListener {

    private ConvertOptionsDialog dialog;
    private final JFrame frame;

    ShowInstitutionsListener(ConvertOptionsDialog d, JFrame f) {
        dialog = d;
        frame = f;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // The format name, the dialog's fid field and its account type are passed to
        // InstitutionsDialog.
        InstitutionsDialog id = new InstitutionsDialog(
                frame, dialog.formatName, dialog.fidField, dialog.accountType);
        if (id.listFound) {
            id.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            // The window is placed 10 pixels right of and below the stored dialog location, sized
            // 500 by 600, and kept at least 300 by 300.
            id.setLocation(dialog.location.x + 10, dialog.location.y + 10);
            id.setSize(500, 600);
            id.setMinimumSize(new Dimension(300, 300));
            id.setModal(true);
            // Because the window is modal, setVisible blocks until it closes, so the checkbox
            // reset below runs only afterwards.
            id.setVisible(true);
            // Reset the column names selection
            if (dialog.useColumnNamesCheckBox != null) {
                dialog.useColumnNamesCheckBox.setSelected(false);
            }
        } else {
            // The error is shown over the options dialog's content pane rather than the frame.
            JOptionPane.showMessageDialog(
                    dialog.getContentPane(), "Cannot find " + dialog.formatName
                    + " list of Financial Institutions", "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }
}
