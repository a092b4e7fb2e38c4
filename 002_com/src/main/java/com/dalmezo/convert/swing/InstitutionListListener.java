/*
 * Opens the financial institution list dialog for the current product and account type, or shows
 * an error when the list cannot be loaded.
 */
package com.dalmezo.convert.swing;

import com.dalmezo.util.PreferenceStore;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

final class InstitutionListListener implements ActionListener {
    private OptionsDialog form;
    private final JFrame frame;
    private final ConvertFrame source;
    private final PreferenceStore settings;

    InstitutionListListener(OptionsDialog form, JFrame frame, ConvertFrame source, PreferenceStore settings) {
        this.form = form;
        this.frame = frame;
        this.source = source;
        this.settings = settings;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        InstitutionDialog bdl = new InstitutionDialog(this.frame, this.form.productName, this.form.institutionData,
                this.form.accountType, this.settings);
        if (bdl.loaded) {
            // Code 2 is DISPOSE_ON_CLOSE. The dialog is offset 10 pixels from the form and is
            // modal, so setVisible blocks until the dialog closes.
            bdl.setDefaultCloseOperation(2);
            bdl.setLocation(this.form.location.x + 10, this.form.location.y + 10);
            bdl.setSize(500, 600);
            bdl.setMinimumSize(new Dimension(300, 300));
            bdl.setModal(true);
            bdl.setVisible(true);
            // Runs only after the modal dialog has closed, and clears any manual override.
            if (this.form.overrideCheck != null) this.form.overrideCheck.setSelected(false);
        } else {
            // Message type 0 is the error icon.
            JOptionPane.showMessageDialog(this.form.getContentPane(), "Cannot find " + this.form.productName + " list of Financial Institutions", "Error", 0);
        }
    }
}
