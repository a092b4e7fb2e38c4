/*
 * Builds a login dialog with a user-name field and a masked password field, laid out as a column
 * of labels beside a column of fields, above right-aligned OK and Cancel buttons. The two button
 * listeners write the package-private credentials field and dispose the dialog. getCredentials
 * shows the dialog through BaseDialog.showModal and then returns whatever that field holds: a
 * filled PresetHolder after OK, or null after Cancel. showModal is overridden to route through
 * getCredentials, so both entry points give the same result.
 */
package com.dalmezo.convert.swing;

import com.dalmezo.util.swing.BaseDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public final class LicenseDialog2 extends BaseDialog {

	private static final String buttonLabels[] = {"Connect", "Cancel"};

	JTextField userField;
	JTextField passwordField;
	PresetHolder credentials;

	/** Creates the license login dialog. */
	public LicenseDialog2(JFrame parent, String lastUserName) {
		super(parent, "Enter license information");
		JPanel backlabels = new JPanel(false);
		// GridLayout(0, 1, 0, 10) means one column, any number of rows and a 10-pixel vertical
		// gap. The label panel and the field panel use the same grid, so each label lines up with
		// its field.
		backlabels.setLayout(new GridLayout(0, 1, 0, 10));
		JPanel backfields = new JPanel(false);
		backfields.setLayout(new GridLayout(0, 1, 0, 10));
		JLabel br = new JLabel("User name or email address:   ", JLabel.LEFT);
		br.setFont(ConvertWindow.fontSmall);
		backlabels.add(br);
		userField = new JTextField("", 20);
		userField.setFont(ConvertWindow.fontSmall);
		// A remembered name is filled in only when it is longer than two characters. Null or
		// shorter values leave the field empty.
		if (lastUserName != null && lastUserName.length() > 2) userField.setText(lastUserName);
		backfields.add(userField);

		JLabel br2 = new JLabel("Password:   ", JLabel.LEFT);
		br2.setFont(ConvertWindow.fontSmall);
		backlabels.add(br2);
		passwordField = new JPasswordField("", 20);
		passwordField.setFont(ConvertWindow.fontSmall);
		backfields.add(passwordField);
		JPanel middlePanel = new JPanel(false);
		middlePanel.setLayout(new BoxLayout(middlePanel, BoxLayout.X_AXIS));
		middlePanel.add(backlabels);
		middlePanel.add(backfields);

		JPanel buttonPane = new JPanel();
		buttonPane.setBorder(null);

		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));

		JButton button = new JButton("OK");
		button.addActionListener(new ConnectListener(this));
		button.setActionCommand("OK");
		buttonPane.add(button);
		// OK is made the default button, so pressing Enter in either field runs ConnectListener.
		this.getRootPane().setDefaultButton(button);

		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new CancelListener4(this));
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);
		buttonPane.setBorder(new EmptyBorder(20, 20, 20, 20));

		JPanel contentPane = new JPanel();
		contentPane.setLayout(new BorderLayout());
		contentPane.setBorder(new EmptyBorder(20, 20, 20, 20));

		contentPane.add(middlePanel, BorderLayout.CENTER);
		contentPane.add(buttonPane, BorderLayout.SOUTH);

		super.add(contentPane);
	}

	public final PresetHolder getCredentials() {
		super.showModal();
		return credentials;
	}

	@Override
	public final Object showModal() {
		// getCredentials calls super.showModal, not this override, so routing through it does not
		// recurse.
		return getCredentials();
	}

}
