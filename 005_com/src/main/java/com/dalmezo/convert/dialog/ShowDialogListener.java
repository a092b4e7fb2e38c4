/*
 * Opens PdfOptionsDialog on the dialog's current PDF options and the shared context, and replaces
 * the dialog's pdfOptions with the result.
 */
package com.dalmezo.convert.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

import com.dalmezo.convert.util.PdfSettings;

final class ShowDialogListener implements ActionListener {

    private ConvertOptionsDialog dialog;
    private final JFrame frame;
    private final ConvertContext context;

    ShowDialogListener(ConvertOptionsDialog d, JFrame f,
            ConvertContext c) {
        dialog = d;
        frame = f;
        context = c;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        PdfOptionsDialog pd = new PdfOptionsDialog(
                frame, dialog.pdfOptions, context);
        PdfSettings op;
        // A null result keeps the previous options object in place.
        if ((op = pd.getResult()) != null) {
            dialog.pdfOptions = op;
        }
    }
}
