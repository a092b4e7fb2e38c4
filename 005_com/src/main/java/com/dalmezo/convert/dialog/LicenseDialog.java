/*
 * Shows a dialog where the user pastes or types the license key for one license code, then saves
 * and verifies it. The constructor prefills the key field from the saved license file or from the
 * clipboard, and wires Paste, OK and Cancel to PasteListener, OkListener and CancelListener2. OK
 * runs saveLicense, which writes the key to the license file and stamps it through LicenseStamper.
 * It then puts the stamp text in the parent frame's title and deletes the file when the stamp does
 * not pass.
 */
package com.dalmezo.convert.dialog;

import com.dalmezo.convert.CipherUtil;
import com.dalmezo.convert.license.LicenseStamper;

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

/**
 * A dialog to enter a license key.
 *
 */
public final class LicenseDialog extends JDialog {
  private final JPanel contentPanel = new JPanel();
  private JTextField licenseField;
  /**
   * Selects the license file to read and write, and is passed to the stamper in saveLicense.
   */
  private String licenseCode;
  private LicenseStamper licenseChecker;
  /**
   * Parent frame; saveLicense writes the stamp result into its title.
   */
  private JFrame frame;

  /**
  *
  * @param licenseCode License code.
  * @param frame Frame parent.
  * @param checker Stamper.
  * @param hint Hint.
  */
  public LicenseDialog(final String licenseCode, final JFrame frame,
      final LicenseStamper checker, final String hint) {
    super(frame, "Enter License code");
    this.licenseCode = licenseCode;
    this.licenseChecker = checker;
    this.frame = frame;

    // Read before the dialog is built, because its length decides below whether the key comes from
    // the saved file or from the clipboard.
    final String title = frame.getTitle();
    setBounds(100, 100, 434, 145);
    getContentPane().setLayout(new BorderLayout());
    contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    getContentPane().add(contentPanel, BorderLayout.CENTER);
    contentPanel.setLayout(new BorderLayout(0, 0));
    {
      final JPanel panelc = new JPanel();
      panelc.setBorder(new EmptyBorder(10, 10, 10, 10));
      contentPanel.add(panelc, BorderLayout.CENTER);
      panelc.setLayout(new BorderLayout(0, 0));
      {
        final JPanel panel1 = new JPanel();
        panel1.setBorder(null);
        panelc.add(panel1);
        panel1.setLayout(new GridLayout(0, 1, 5, 0));
        {
          licenseField = new JTextField();
          licenseField.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
          licenseField.setFont(new Font("Tahoma", Font.PLAIN, 11));
          panel1.add(licenseField);
          licenseField.setColumns(100);
        }
        // For a code that starts with 2, the label splits it after four characters and capitalises
        // the fifth, so 2abcxyz becomes 2abc Convert Xyz; such a code needs at least five
        // characters.
        String lbl = licenseCode;
        if (licenseCode.startsWith("2")) {
          lbl = licenseCode.substring(0, 4) + " Convert "
              + licenseCode.substring(4, 5).toUpperCase()
              + licenseCode.substring(5);
        } else if (licenseCode.contains("2")) {
          // A code that contains 2 only later on just gets Convert appended.
          lbl = lbl + " Convert";
        }
        final JLabel lblNewLabel = new JLabel(
            "Enter license key for " + lbl + " (copy and paste from email)");
        lblNewLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        lblNewLabel.setLabelFor(lblNewLabel);
        panel1.add(lblNewLabel);
        // A title longer than 25 characters, the same threshold saveLicense uses for a verified
        // stamp, prefills the field from the license file; otherwise the clipboard is tried.
        if (title.length() > 25) {
          int n = 0;
          final byte[] buff = new byte[200];
          final File f = CipherUtil.getLicenseFile(licenseCode, false);
          // Reads at most 200 bytes; a missing or unreadable file leaves n at 0.
          try {
            final FileInputStream fis = new FileInputStream(f);
            n = fis.read(buff);
            fis.close();
          } catch (final Exception e1) {
            // Silent
          }
          // A short read, including -1 for an empty file, leaves the field empty; only more than
          // 80 bytes is shown as a key.
          if (n > 80) {
            licenseField.setText(new String(buff, 0, n));
          }
        } else {
          pasteFromClipboard();
        }
      }
    }
    {
      final JPanel buttonPane = new JPanel();
      buttonPane.setBorder(null);
      buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
      getContentPane().add(buttonPane, BorderLayout.SOUTH);
      {
        final JButton pasteButton = new JButton("Paste");
        pasteButton.addActionListener(new PasteListener(this));
        pasteButton.setActionCommand("Paste");
        buttonPane.add(pasteButton);
      }
      {
        final JButton okButton = new JButton("OK");
        okButton.addActionListener(new OkListener(this));
        okButton.setActionCommand("OK");
        buttonPane.add(okButton);
        // Pressing Enter in the key field triggers OK.
        getRootPane().setDefaultButton(okButton);
      }
      {
        final JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new CancelListener2(this));
        cancelButton.setActionCommand("Cancel");
        buttonPane.add(cancelButton);
      }
    }
  }

  /**
   * A verified stamp must contain a space, then two to five letters from i to u, then another
   * space.
   */
  private static Pattern verifiedPattern = Pattern.compile(" [i-u]{2,5} ");

  /**
  *
  * @param ace ActionEvent.
  */
  final void saveLicense(final ActionEvent ace) {
    final File licenseFile = CipherUtil.getLicenseFile(licenseCode, true);
    try {
      final FileOutputStream ofw = new FileOutputStream(licenseFile);
      // Carriage returns, line feeds and spaces are removed, so a key copied from an email across
      // several lines is stored as one line.
      ofw.write(licenseField.getText().replaceAll("[\\r\\n ]", "").getBytes());
      ofw.close();
    } catch (final Exception ie) {
      System.out.println("File write error when saving license" + ace);
    }
    // The stamp text is both shown in the frame title and tested below; it counts as verified only
    // when it is longer than 25 characters and contains a match of verifiedPattern.
    final String verifyStatus = licenseChecker.stampFile(licenseCode,
        licenseFile);
    frame.setTitle(verifyStatus);
    if (verifyStatus.length() > 25
        && verifiedPattern.matcher(verifyStatus).find()) {
      JOptionPane.showMessageDialog(frame,
          "License verified. Thank you.",
          "License Confirmed",
          JOptionPane.INFORMATION_MESSAGE);
    } else {
      JOptionPane.showMessageDialog(frame, "Please recheck the license code",
          "License Error", JOptionPane.ERROR_MESSAGE);
      // The rejected key file is removed so it is not kept as the saved license.
      try {
        licenseFile.delete();
      } catch (final Exception ie) {
        System.out.println("File error when deleting bad license" + ace);
      }
    }

  }

  /**
   * Fills the key field from the system clipboard when it holds text longer than 80 characters;
   * non-text contents, read errors and shorter text leave the field unchanged.
   */
  final void pasteFromClipboard() {
    final Clipboard clipboard = Toolkit.getDefaultToolkit()
        .getSystemClipboard();
    final Transferable contents = clipboard.getContents(null);
    String data = null;
    if (contents != null && contents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
      try {
        data = (String) contents.getTransferData(DataFlavor.stringFlavor);
      } catch (UnsupportedFlavorException | IOException ex) {
        // ignore
      }
    }
    // Length is checked before whitespace is stripped, so 81 characters that include line breaks
    // still qualify.
    if (data != null && data.length() > 80) {
      licenseField.setText(data.replaceAll("[\\r\\n ]", "").trim());
    }
  }
}
