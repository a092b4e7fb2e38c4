/*
 * Lets the user choose a file, starting from owner.settings.path, and loads the chosen path into
 * the form's path checkbox, field and open button.
 */
package com.dalmezo.convert.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

import com.dalmezo.common.FileDialogs;
import com.dalmezo.common.Preferences;

final class PathPickerListener implements ActionListener {
    PathPickerListener(MainFrame conversionForm, JFrame jFrame, Preferences preferences) {
        this.owner = conversionForm;
        this.frame = jFrame;
        this.settings = preferences;
    }

    @Override
	public final void actionPerformed(ActionEvent actionEvent) {
        // selectedPath is overwritten even when the chooser returns null; in that case the path
        // controls below are left alone.
        this.owner.selectedPath = FileDialogs.chooseFile(this.frame, this.settings, this.owner.settings.path);
        if (this.owner.selectedPath != null) {
            this.owner.pathCheck.setSelected(true);
            this.owner.pathField.setText(this.owner.selectedPath);
            // Putting the caret at 0 keeps the start of a long path visible in the field.
            this.owner.pathField.setCaretPosition(0);
            this.owner.pathField.setEnabled(true);
            // The open button needs more than five characters: "C:\a.b" (6) enables it, while
            // "a.txt" (5) does not.
            this.owner.openButton.setEnabled(this.owner.selectedPath.length() > 5);
        }
    }

    private MainFrame owner;
    private final JFrame frame;
    private final Preferences settings;
}
