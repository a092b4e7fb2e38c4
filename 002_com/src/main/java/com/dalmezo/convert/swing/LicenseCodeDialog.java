/*
 * Builds a dialog in which the user enters a license key, prefilled from the stored license file
 * when the parent frame's title is longer than 25 characters, and otherwise from the system
 * clipboard. Three small listener classes connect the Paste, OK and Cancel buttons to
 * pasteFromClipboard, saveLicense and dispose. Saving removes line breaks and spaces from the key
 * and writes it to the config file. It then asks the StatusReporter for a status string and shows
 * that string as the parent's title. If the status fails the length and pattern check, the file is
 * deleted again.
 */
package com.dalmezo.convert.swing;

import com.dalmezo.convert.ConvertUtils;
import com.dalmezo.convert.license.StatusReporter;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public final class LicenseCodeDialog extends JDialog {
	private final JPanel mainPanel;
	private JTextField licenseField;
	private String productName;
	private StatusReporter licenseVerifier;
	private JFrame parentFrame;

	/**
	 * The parent is read at once for its title, so it must not be null. The length of that title
	 * decides below whether the key comes from the file or from the clipboard.
	 */
	public LicenseCodeDialog(String productName, JFrame parent, StatusReporter licenseVerifier, String parentTitle) {
		super(parent, "Enter License code");
		this.mainPanel = new JPanel();
		this.productName = productName;
		this.licenseVerifier = licenseVerifier;
		this.parentFrame = parent;
		String title = parent.getTitle();
		setBounds(100, 100, 434, 145);
		getContentPane().setLayout(new BorderLayout());
		mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		mainPanel.setLayout(new BorderLayout(0, 0));

		JPanel panel = new JPanel();
		panel.setBorder(new EmptyBorder(10, 10, 10, 10));
		mainPanel.add(panel, BorderLayout.CENTER);
		panel.setLayout(new BorderLayout(0, 0));

		JPanel centerPanel = new JPanel();
		centerPanel.setBorder(null);
		panel.add(centerPanel);
		centerPanel.setLayout(new GridLayout(0, 1, 5, 0));

		licenseField = new JTextField();
		licenseField.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		licenseField.setFont(new Font("Tahoma", Font.PLAIN, 11));
		centerPanel.add(licenseField);
		licenseField.setColumns(100);

		// A product name starting with "2" is split after its fourth character, with " Convert "
		// inserted and the fifth character upper-cased; for example, "2abcdefg" becomes "2abc
		// Convert Defg". Such names need at least five characters. Any other name containing "2"
		// just gets " Convert" appended.
		String topologyTitle = productName;
		if (productName.startsWith("2")) {
			topologyTitle = topologyTitle.substring(0, 4) + " Convert "
					+ topologyTitle.substring(4, 5).toUpperCase() + topologyTitle.substring(5);
		} else if (productName.contains("2")) {
			topologyTitle += " Convert";
		}

		JLabel contextLabel = new JLabel("Enter license key for " + topologyTitle
				+ " (copy and paste from email)");
		contextLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
		contextLabel.setLabelFor(contextLabel);
		centerPanel.add(contextLabel);

		// Prefill the key from the stored license file, otherwise from the clipboard
		if (title.length() > 25) {
			// Only the first 200 bytes are read, in a single read call. A missing file or a read
			// error leaves bytes at 0, and an empty file gives -1, so in both cases nothing is
			// prefilled.
			int bytes = 0;
			byte[] buffer = new byte[200];

			File licenseFile = ConvertUtils.locateConfigFile(productName, false);
			try {
				FileInputStream stream = new FileInputStream(licenseFile);
				bytes = stream.read(buffer);
				stream.close();
			} catch (Exception e) {
			}
			// Stored contents of 80 bytes or fewer count as no key, and the field is left empty.
			if (bytes > 80) {
				licenseField.setText(new String(buffer, 0, bytes));
			}
		} else {
			pasteFromClipboard();
		}

		JPanel dialogPanel = new JPanel();
		dialogPanel.setBorder(null);
		// FlowLayout alignment 2 is RIGHT, so the buttons sit at the dialog's right edge.
		dialogPanel.setLayout(new FlowLayout(2));
		getContentPane().add(dialogPanel, BorderLayout.SOUTH);

		JButton pasteButton = new JButton("Paste");
		pasteButton.addActionListener(new PasteButtonListener(this));
		pasteButton.setActionCommand("Paste");
		dialogPanel.add(pasteButton);

		JButton okButton = new JButton("OK");
		okButton.addActionListener(new OkButtonListener(this));
		okButton.setActionCommand("OK");
		dialogPanel.add(okButton);
		getRootPane().setDefaultButton(okButton);

		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new CancelButtonListener(this));
		cancelButton.setActionCommand("Cancel");
		dialogPanel.add(cancelButton);
	}

	/**
	 * A status counts as licensed when it contains a space, then two to five letters from i to u,
	 * then another space. saveLicense also requires the status to be longer than 25 characters.
	 */
	private static Pattern licensePattern = Pattern.compile(" [i-u]{2,5} ");

	/**
	 * Called by OkButtonListener before it disposes the dialog. The field's text, with every CR,
	 * LF and space removed, replaces the file's contents. A write failure is only printed, and the
	 * status is still reported for whatever file is there.
	 */
	final void saveLicense(ActionEvent event) {
		File licenseFile = ConvertUtils.locateConfigFile(this.productName, true);

		String licenseKey = this.licenseField.getText();

		licenseKey = licenseKey.replaceAll("[\\r\\n ]", "");
		try {
			FileOutputStream stream = new FileOutputStream(licenseFile);
			stream.write(licenseKey.getBytes());
			stream.close();
		} catch (Exception e) {
			System.out.println("File write error when saving license" + event);
		}
		String licenseStatus = licenseVerifier.report(this.productName, licenseFile);

		// The reporter's status string becomes the parent frame's title whatever the outcome of
		// the check below.
		this.parentFrame.setTitle(licenseStatus);

		if (licenseStatus.length() > 25 && licensePattern.matcher(licenseStatus).find()) {
			JOptionPane.showMessageDialog(this.parentFrame, "License verified. Thank you.", "License Confirmed", 1);
		} else {
			JOptionPane.showMessageDialog(this.parentFrame, "Please recheck the license code", "License Error", 0);
			try {
				// On a failed check, the file just written is deleted so the rejected key is not
				// kept on disk.
				licenseFile.delete();
			} catch (Exception e) {
				System.out.println("File error when deleting bad license" + event);
			}
		}
	}

	/**
	 * Reads the system clipboard as text; non-text contents or a read failure leave text null.
	 * Only text longer than 80 characters replaces the field, and CR, LF and spaces are stripped
	 * from it first. Runs once during construction and again on each press of the Paste button.
	 */
	final void pasteFromClipboard() {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable textValue = clipboard.getContents(null);
		String text = null;
		if ((textValue != null) && (textValue.isDataFlavorSupported(DataFlavor.stringFlavor))) {
			try {
				text = (String) textValue.getTransferData(DataFlavor.stringFlavor);
			} catch (UnsupportedFlavorException | IOException ex) {
			}
		}
		if ((text != null) && (text.length() > 80)) {
			this.licenseField.setText(text.replaceAll("[\\r\\n ]", "").trim());
		}
	}
}
