/*
 * Handles the Apply button: when the dialog supplies an apply listener, passes it the event, then
 * disables Apply until setApplyEnabled re-enables it.
 */
package com.dalmezo.wizard.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TabsHelpListener implements ActionListener {

        @Override
        public final void actionPerformed(ActionEvent e) {
            if(TabsDlg.getApplyListener(tabsDlg) != null) {
                TabsDlg.getApplyListener(tabsDlg).actionPerformed(e);
                tabsDlg.setApplyEnabled(false);
            }
        }

        private TabsHelpListener(TabsDlg dialog) {
            tabsDlg = dialog;
        }

        /**
         * The byte argument is ignored; this constructor only delegates.
         */
        TabsHelpListener(TabsDlg dialog, byte byte0) {
            this(dialog);
        }

        private TabsDlg tabsDlg;

}
