/*
 * Opens a window showing an HTML help page in a read-only JEditorPane, with Contents, Print and
 * Close buttons along the bottom. The frame is its own ActionListener and acts on the button
 * label: Contents reloads the current page and scrolls to the anchor named Contents, Close sends a
 * window-closing event, and Print hands the editor to a HelpPrinter. Hyperlinks are handled by a
 * HelpLinkListener given this frame. The constructor makes the window visible, so creating one is
 * enough to show it.
 */
package com.dalmezo.convert.swing;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class HelpFrame extends JFrame implements ActionListener {
    private final int width = 640;
    private final int height = 500;
    private String title;
    private final URL pageUrl;
    final JEditorPane editor;

    public HelpFrame(String name, URL page, List icons) {
        super(name);
        // The "Help: " prefix is six characters long, which actionPerformed relies on when it
        // calls substring(6) to recover the name for printing.
        this.title = "Help: " + name;
        super.setTitle(this.title);
        this.pageUrl = page;
        this.editor = new JEditorPane();
        this.editor.setEditable(false);

        // A page that fails to load leaves the editor empty; the frame is still built and shown.
        try {
            this.editor.setPage(this.pageUrl);
        } catch (Exception e) {
            System.err.println("Error opening " + this.pageUrl);
            e.printStackTrace();
        }

        this.editor.addHyperlinkListener(new HelpLinkListener(this));
        this.getContentPane().add(new JScrollPane(this.editor));
        HelpFrame l = this;
        JButton b1 = new JButton("Contents");
        b1.setFont(new Font("Tahoma", 0, 12));
        b1.addActionListener(l);
        JButton b2 = new JButton("Print");
        b2.setFont(new Font("Tahoma", 0, 12));
        b2.addActionListener(l);
        JButton b3 = new JButton("Close");
        b3.setFont(new Font("Tahoma", 0, 12));
        b3.addActionListener(l);
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(b1);
        buttonPanel.add(b2);
        buttonPanel.add(b3);
        l.getContentPane().add(buttonPanel, "South");
        // 2 is DISPOSE_ON_CLOSE, so closing releases this frame alone.
        super.setDefaultCloseOperation(2);
        this.setSize(new Dimension(640, 500));
        // Centres the window on screen: on a screen 1920 pixels wide the x position is (1920 -
        // 640) / 2 = 640.
        this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - 640) / 2, (Toolkit.getDefaultToolkit().getScreenSize().height - 500) / 2);
        if (icons != null) {
            super.setIconImages(icons);
        }

        this.setVisible(true);
    }

    public final void actionPerformed(ActionEvent evt) {
        String resource = evt.getActionCommand();
        try {
            if (resource == "Contents") {
                URL page = this.editor.getPage();
                this.editor.setPage(page);
                this.editor.scrollToReference("Contents");
            }

            if (resource == "Close") {
                // 201 is WINDOW_CLOSING; JFrame handles it with the dispose-on-close behaviour set
                // in the constructor.
                this.processWindowEvent(new WindowEvent(this, 201));
            }

            // Any command other than Print ends here, so Contents and Close never reach the
            // printing code.
            if (resource != "Print") {
                return;
            }

            // For a frame named "Converter" the title is "Help: Converter" and the print job is
            // named "Converter Help".
            HelpPrinter printer = new HelpPrinter(this.title.substring(6) + " Help");
            printer.setSource(this.editor);
            printer.print();
        } catch (IOException e) {
            IOException war = e;
            e.printStackTrace();
        }

    }
}
