/*
 * Builds a modal wizard that shows one page panel at a time in a CardLayout, with Back, Next,
 * Help, Finish and Cancel buttons underneath. The current page is a 1-based counter that the Back
 * and Next listener classes change in step with flipping the card, after which they call
 * updateButtons. updateButtons decides which buttons are enabled from the page position and the
 * finish page, and refreshes the title from the page's name. The main method is a demo with four
 * unnamed pages.
 */
package com.dalmezo.wizard.ui;

import com.dalmezo.wizard.actions.BackButton;
import com.dalmezo.wizard.actions.CancelButton;
import com.dalmezo.wizard.actions.FinishButton;
import com.dalmezo.wizard.actions.HelpButton;
import com.dalmezo.wizard.actions.NextButton;
import com.dalmezo.wizard.actions.WizardButton;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class WizardDlg extends JDialog {
    /**
     * Pages must not be empty: updateTitle reads element currentPage - 1, and elementAt(0) on an
     * empty vector throws. A finishPageIndex of 0 or below defaults to the page count, so Finish
     * waits for the last page.
     */
    private void setPages(Vector pages, int finishPageIndex) {
        pageCount = pages.size();
        finishPage = finishPageIndex > 0 ? finishPageIndex : pageCount;
        currentPage = 1;
        this.pages = pages;
        cardPanel.removeAll();
        for(int i = 0; i < pageCount; i++) {
            JPanel page = (JPanel)pages.elementAt(i);
            // Cards are named "0" to pageCount - 1, while currentPage counts from 1.
            cardPanel.add(page,Integer.valueOf(i).toString());
        }
        validate();
        updateButtons();
    }

    public static void main(String[] args) {
        JPanel first = new JPanel();
        first.add(new JButton("One"));

        JPanel second = new JPanel();
        second.add(new JButton("Two"));

        JPanel third = new JPanel();
        third.add(new JButton("Three"));

        JPanel fourth = new JPanel();
        fourth.add(new JButton("Four"));

        Vector pages = new Vector();
        pages.addElement(first);
        pages.addElement(second);
        pages.addElement(third);
        pages.addElement(fourth);

        instance = new WizardDlg("Test Dialog",pages,pages.size());
        WizardDlg dialog = instance;
        dialog.addNextListener(new WizardDemoNextListener());
        dialog.addBackListener(new WizardDemoBackListener());
        dialog.setVisible(true);
    }

    /**
     * With 4 pages and finish page 2: page 1 enables only Next; pages 2 and 3 enable Back, Next
     * and Finish; page 4 enables Back and Finish. With a single page, page 1 disables Next and
     * Back and enables Finish.
     */
    final void updateButtons() {
        boolean enabled;
        WizardButton button;
        if(currentPage == 1) { // first page...
            backButton.setEnabled(false);
            finishButton.setEnabled(false);
            if(pageCount > 1) {
                button = nextButton;
                enabled = true;
            } else {
                finishButton.setEnabled(true);
                button = nextButton;
                enabled = false;
            }
        }
        else if(currentPage == pageCount) { // last page...
            nextButton.setEnabled(false);
            finishButton.setEnabled(true);
            if(pageCount > 1)
            {
                button = backButton;
                enabled = true;
            } else {
                button = backButton;
                enabled = false;
            }
        } else {
            backButton.setEnabled(true);
            nextButton.setEnabled(true);
            button = finishButton;
            // finishPage matters only on middle pages; the first page disables Finish unless it is
            // the only page, and the last page always enables it.
            if(currentPage >= finishPage) {
                enabled = true;
            } else {
                enabled = false;
            }
        }
        button.setEnabled(enabled);
        updateTitle();
    }

    private void updateTitle() {
        JPanel page = (JPanel)pages.elementAt(currentPage - 1);
        String newTitle = title;
        String name;
        // For the title "Test Dialog" and a page named "Import" the title becomes "Test Dialog -
        // Import"; a null or empty name leaves the plain title.
        if((name = page.getName()) != null && !name.equals(""))
        {
            newTitle = newTitle + " - ";
            newTitle = newTitle + name;
        }
        super.setTitle(newTitle);
    }

    private WizardDlg(String windowTitle, Vector pages, int finishPageIndex) {
        this(new JFrame(), windowTitle, pages, finishPageIndex, null);
    }

    private WizardDlg(JFrame parent, String windowTitle, Vector pages, int finishPageIndex, Vector pendingPages) {
        super(parent, windowTitle, true);
        title = windowTitle;
        this.pendingPages = null;
        Container contentPane = this.getContentPane();
        contentPane.setLayout(new BorderLayout());

        cardLayout = new CardLayout();
        cardPanel = new JPanel(cardLayout);
        contentPane.add(cardPanel,BorderLayout.CENTER);

        WizardDlg dialog = this;
        JPanel buttonPanel = new JPanel();

        dialog.backButton   = new BackButton();
        dialog.nextButton   = new NextButton();
        dialog.helpButton   = new HelpButton();
        dialog.finishButton = new FinishButton();
        dialog.cancelButton = new CancelButton();

        dialog.backButton.setEnabled(false);
        dialog.finishButton.setEnabled(false);

        dialog.backButton.addListener(new WizardBackListener(dialog, (byte)0));
        dialog.nextButton.addListener(new WizardNextListener(dialog, (byte)0));
        dialog.finishButton.addListener(new WizardFinishListener(dialog, (byte)0));
        dialog.cancelButton.addListener(new WizardCancelListener(dialog, (byte)0));

        buttonPanel.add(WizardHelper.createButton(dialog.backButton));
        buttonPanel.add(WizardHelper.createButton(dialog.nextButton));
        buttonPanel.add(WizardHelper.createButton(dialog.helpButton));
        buttonPanel.add(WizardHelper.createButton(dialog.finishButton));
        buttonPanel.add(WizardHelper.createButton(dialog.cancelButton));

        JPanel actionPanel = new JPanel(new BorderLayout());
        actionPanel.add(buttonPanel,BorderLayout.CENTER);
        actionPanel.add(new JSeparator(), BorderLayout.NORTH);
        contentPane.add(actionPanel,BorderLayout.SOUTH);

        // setPages runs before pack, so the packed size fits the largest card, since CardLayout's
        // preferred size spans all cards; centerOnScreen then needs that packed size.
        setPages(pages,finishPageIndex);
        this.pack();
        WizardHelper.centerOnScreen(this);
    }

    private synchronized void addNextListener(ActionListener l) {
        // AWTEventMulticaster.add stores the listener alone when the field is null and chains it
        // otherwise.
        nextListener = AWTEventMulticaster.add(nextListener, l);
    }

    private synchronized void addBackListener(ActionListener l) {
        backListener = AWTEventMulticaster.add(backListener, l);
    }

    // Always null: registered listeners are not forwarded.
    static ActionListener getNextListener(WizardDlg dialog) {
        return null;
    }

    // Always null: registered listeners are not forwarded.
    static ActionListener getBackListener(WizardDlg dialog) {
        return null;
    }

    /**
     * Package-private so the Back and Next listeners can move the card and the counter directly.
     */
    CardLayout cardLayout;
    JPanel cardPanel;
    ActionListener nextListener;
    ActionListener backListener;
    int pageCount;
    /**
     * 1-based index of the shown page, from 1 to pageCount.
     */
    int currentPage;

    private WizardButton backButton;
    private WizardButton nextButton;
    private WizardButton helpButton;
    private WizardButton finishButton;
    private WizardButton cancelButton;
    private Vector pages;
    private Vector pendingPages;
    private String title;
    /**
     * 1-based page from which middle pages enable Finish.
     */
    private int finishPage;

    private static WizardDlg instance;
}
