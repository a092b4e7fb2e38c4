/*
 * Builds a modal dialog listing financial institutions: a FidPanel loaded from the search text and
 * LabelValue fills the centre, with OK and Cancel buttons below. The two button listeners write
 * the chosen LabelValue into the package-visible selected field and dispose the dialog, after
 * which getSelectedInstitution and getResult return it. searchData, preferences, selectionPanel
 * and selected are package-visible so those listeners can read and write them.
 */
package com.dalmezo.convert.swing;

import com.dalmezo.convert.account.ConversionFlags;
import com.dalmezo.convert.currency.LabelValue;
import com.dalmezo.convert.swing.options.FidPanel;
import com.dalmezo.util.PreferenceStore;
import com.dalmezo.util.swing.BaseDialog;

import java.awt.Dimension;
import java.awt.Image;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public final class InstitutionDialog extends BaseDialog {
    LabelValue searchData;
    PreferenceStore preferences;
    private Vector items = new Vector();
    public boolean found = false;
    private ImageIcon icon;
    FidPanel selectionPanel;
    LabelValue selected;

    public InstitutionDialog(BaseDialog srcFrame, ConversionFlags flags, LabelValue searchData, String searchText, PreferenceStore preferences) {
        super(srcFrame);
        this.preferences = preferences;
        this.searchData = searchData;
        // Copies the parent's first icon image, so the parent must have at least one icon set.
        this.icon = new ImageIcon((Image)srcFrame.getIconImages().get(0));
        // Search text of three or more characters names the dialog, e.g. "Bank" gives "Bank
        // Financial Institutions"; shorter or null text gives the all-institutions title.
        if(searchText != null && searchText.length() > 2) {
            this.setTitle(searchText + " Financial Institutions");
        } else {
            this.setTitle("All Financial Institutions");
        }

        this.selectionPanel = new FidPanel(flags, preferences);
        // found records whether the list loaded; on failure an error box names one of two product
        // lists chosen by flag 32, and the dialog is still built.
        this.found = this.selectionPanel.loadFids(searchText, searchData);
        if(!this.found) {
            JOptionPane.showMessageDialog(this.getContentPane(), "Cannot find " + (flags.has(32)?"Quicken":"QuickBooks") + " list of Financial Institutions", "Error", 0);
        }

        this.panel = new JPanel();
        this.getContentPane().add(this.panel, "South");
        JButton okButton;
        (okButton = new JButton("OK")).setFont(ConvertWindow.fontSmall);
        okButton.addActionListener(new InstitutionOkListener(this));
        JButton cancel;
        (cancel = new JButton("Cancel")).setFont(ConvertWindow.fontSmall);
        cancel.addActionListener(new InstitutionCancelListener(this));
        this.addButtonPair(okButton, cancel);
        this.getContentPane().add(this.selectionPanel, "Center");
        this.getContentPane().add(this.panel, "South");
        this.setSize(500, 600);
        this.setMinimumSize(new Dimension(300, 300));
        super.setDefaultCloseOperation(2);
        this.setModal(true);
    }

    public final LabelValue getSelectedInstitution() {
        // The base-class result is discarded; only the field written by the button listeners is
        // returned.
        super.getResult();
        return this.selected;
    }

    @Override
    public final Object getResult() {
        // Overridden so callers asking the base class for its result receive the selected
        // institution.
        return this.getSelectedInstitution();
    }
}
