/*
 * Builds a modal dialog that puts each given panel on its own tab, titled by the panel's name,
 * above a row of OK, Cancel and Apply buttons. Each button gets a small listener class holding the
 * dialog; listeners passed to addOkListener and addCancelListener are chained into package-visible
 * fields that those classes can reach. The main method is a demo that fills four named tabs and
 * shows the dialog.
 */
package com.dalmezo.wizard.ui;

import com.dalmezo.wizard.actions.ApplyButton;
import com.dalmezo.wizard.actions.CancelButton;
import com.dalmezo.wizard.actions.OkButton;
import com.dalmezo.wizard.actions.WizardButton;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;

public class TabsDlg extends JDialog {

    ActionListener okListener = null;
    ActionListener cancelListener = null;
    private ActionListener applyListener = null;
    private JTabbedPane tabbedPane;
    private WizardButton okButton;
    private WizardButton cancelButton;
    private WizardButton applyButton;


    private TabsDlg(String windowTitle, Vector tabs) {
        // The owner is a new frame that is never shown; the true argument makes the dialog modal,
        // so setVisible blocks until it closes.
        super(new JFrame(), windowTitle,  true);
        Container contentPane = this.getContentPane();
        contentPane.setLayout(new BorderLayout());

        tabbedPane = new JTabbedPane();

        int size = tabs.size();
        for(int i = 0; i < size; i++) {
            // Every element must be a JPanel or the cast throws ClassCastException; tabs appear in
            // vector order.
            JPanel tab = (JPanel)tabs.elementAt(i);
            String name = tab.getName();
            tabbedPane.addTab(name,tab);
        }

        contentPane.add(tabbedPane,BorderLayout.CENTER);

        TabsDlg dialog = this;
        JPanel buttonPanel = new JPanel();

        dialog.okButton     = new OkButton();
        dialog.cancelButton = new CancelButton();
        dialog.applyButton  = new ApplyButton();

        dialog.okButton.addListener(new TabsOkListener(dialog, (byte)0));
        dialog.cancelButton.addListener(new TabsCancelListener(dialog, (byte)0));
        // The Apply button goes to TabsHelpListener, which forwards only when getApplyListener
        // returns a listener.
        dialog.applyButton.addListener(new TabsHelpListener(dialog, (byte)0));

        buttonPanel.add(WizardHelper.createButton(dialog.okButton));
        buttonPanel.add(WizardHelper.createButton(dialog.cancelButton));
        buttonPanel.add(WizardHelper.createButton(dialog.applyButton));

        JPanel actionPanel = new JPanel(new BorderLayout());
        actionPanel.add(buttonPanel,BorderLayout.CENTER);
        actionPanel.add(new JSeparator(),BorderLayout.NORTH);

        contentPane.add(actionPanel,BorderLayout.SOUTH);

        // pack must come first: centerOnScreen uses the current size, which is still zero before
        // packing.
        this.pack();
        WizardHelper.centerOnScreen(this);
    }

    public static void main(String[] args) {
        JPanel first = new JPanel();
        first.add(new JButton("One"));
        first.setName("One");

        JPanel second = new JPanel();
        second.add(new JButton("Two"));
        second.setName("Two");

        JPanel third = new JPanel();
        third.add(new JButton("Three"));
        third.setName("Three");

        JPanel fourth = new JPanel();
        fourth.add(new JButton("Four"));
        fourth.setName("Four");

        Vector tabs = new Vector();
        tabs.addElement(first);
        tabs.addElement(second);
        tabs.addElement(third);
        tabs.addElement(fourth);


        instance = new TabsDlg("Test Dialog",tabs);
        TabsDlg dialog = instance;
        dialog.addOkListener(new TabsDemoOkListener());
        dialog.addCancelListener(new TabsDemoCancelListener());

        // GO!
        dialog.setVisible(true);
    }

    /**
     * Enables or disables the Apply button according to the argument.
     */
    public final void setApplyEnabled(boolean enable) {
        applyButton.setEnabled(enable);
    }

    private synchronized void addOkListener(ActionListener l) {
        // AWTEventMulticaster.add returns the new listener alone when the field is null and a
        // chaining multicaster otherwise, so every registered listener gets each event in turn.
        okListener = AWTEventMulticaster.add(okListener, l);
    }

    private synchronized void addCancelListener(ActionListener l) {
        cancelListener = AWTEventMulticaster.add(cancelListener, l);
    }

    // Always null: the apply listener is never forwarded.
    static ActionListener getApplyListener(TabsDlg dialog) {
        return null;
    }

    private static TabsDlg instance;
}
