/*
 * Shows the financial institution list for the owner's institution name, list path and provider in
 * a modal dialog. If the dialog reports nothing found, an error message appears instead.
 */
package com.dalmezo.convert.swing;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import com.dalmezo.common.Preferences;

final class ShowInstitutionsListener implements ActionListener {
    ShowInstitutionsListener(MainFrame conversionForm, JFrame jFrame, DialogInfo dialogInfo, Preferences preferences) {
        this.owner = conversionForm;
        this.frame = jFrame;
        this.info = dialogInfo;
        this.settings = preferences;
    }

    @Override
	public final void actionPerformed(ActionEvent actionEvent) {
        InstitutionListDialog listDialog;
        // The found field, read right after construction, decides between showing the dialog and
        // showing the error message.
        if ((listDialog = new InstitutionListDialog(this.frame, this.owner.institutionName, this.owner.listPath, this.owner.provider, this.settings)).found) {
            // 2 is DISPOSE_ON_CLOSE. The dialog opens 10 pixels right of and below owner.location,
            // at 500 by 600, and cannot shrink below 300 by 300.
            listDialog.setDefaultCloseOperation(2);
            listDialog.setLocation(this.owner.location.x + 10, this.owner.location.y + 10);
            listDialog.setSize(500, 600);
            listDialog.setMinimumSize(new Dimension(300, 300));
            listDialog.setModal(true);
            // Because the dialog is modal, setVisible blocks until it closes, so pathCheck is
            // cleared only afterwards.
            listDialog.setVisible(true);
            if (this.owner.pathCheck != null)
                this.owner.pathCheck.setSelected(false);
        } else
            JOptionPane.showMessageDialog(this.owner.getContentPane(), "Cannot find " + this.owner.institutionName + " list of Financial Institutions", "Error", 0);
    }

    private MainFrame owner;
    private final JFrame frame;
    private final DialogInfo info;
    private final Preferences settings;
}
