/*
 * Static helpers for the wizard dialogs: one makes action buttons at least a fixed size, one
 * centers a component on the screen from its current size, and one disposes a dialog together with
 * an owner that is not visible.
 */
package com.dalmezo.wizard.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.Action;
import javax.swing.JButton;

public final class WizardHelper {
    public static JButton createButton(Action action) {
        JButton result = new JButton(action);
        Dimension size = buttonSize;
        String label = result.getText();

        result.setMinimumSize(size);

        // The preferred size becomes 100 by 26 when the label is empty or its natural width is
        // under 100; a button 130 pixels wide keeps its own preferred width and height.
        int len = label.length();

        if(len == 0) {
            result.setPreferredSize(size);
        } else {
            Dimension pref = result.getPreferredSize();

            if(pref.width < size.width) {
                result.setPreferredSize(size);
            }
        }
        return result;
    }

    public static void centerOnScreen(Component comp) {
        Dimension size = comp.getSize();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Rectangle bounds   = new Rectangle(0,0,screenSize.width,screenSize.height);
        // A 400 by 300 component on a 1920 by 1080 screen goes to (760, 390); one larger than the
        // screen gets negative coordinates.
        comp.setLocation(bounds.x + (bounds.width  - size.width)  / 2,
                         bounds.y + (bounds.height - size.height) / 2);
    }

    /**
     * Closes a demo dialog. The owner is the hidden frame the dialog was made with; disposing it
     * too lets the demo program end when its dialog closes.
     */
    static void close(Window dialog) {
        Window owner = dialog.getOwner();
        dialog.dispose();
        if(owner != null && !owner.isVisible()) {
            owner.dispose();
        }
    }

    private static Dimension buttonSize = new Dimension(100,26);

    private static final Dimension smallButtonSize = new Dimension(28,28);
    private static final Dimension largeButtonSize = new Dimension(72,26);
    private static final Dimension smallLabelSize  = new Dimension(100,20);
    private static final Dimension largeLabelSize  = new Dimension(150,20);
}
