package com.dalmezo.wizard.actions;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

/**
 * Action behind one button of the wizard and tab dialogs. The dialog adds its listeners with
 * addListener; pressing the button passes the event to each of them in the order they were added.
 */
public abstract class WizardButton extends AbstractAction {

    private transient ActionListener listeners;

    protected WizardButton(String label) {
        super(label);
        putValue(ACTION_COMMAND_KEY, label);
    }

    public final synchronized void addListener(ActionListener listener) {
        listeners = AWTEventMulticaster.add(listeners, listener);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ActionListener current = listeners;
        if (current != null) {
            current.actionPerformed(e);
        }
    }
}
