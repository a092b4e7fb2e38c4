/*
 * Shows a small dialog for entering a license code, prefilled either from a saved license file or
 * from the clipboard. The Paste, OK and Cancel buttons delegate to PasteListener,
 * LicenseSaveListener and LicenseCancelListener. OK writes the cleaned code to the data file for
 * licenseKey, asks the ConversionReport to check it, puts the returned text in the parent frame's
 * title and shows a confirmation or an error. A code that fails the check has its file deleted.
 */
package com.dalmezo.convert.swing;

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

import com.dalmezo.util.ImportUtils;
import com.dalmezo.convert.report.ConversionReport;

public final class LicenseDialog extends JDialog {
   private final JPanel contentPanel = new JPanel();
   private JTextField licenseField;
   private String licenseKey;
   private ConversionReport verifier;
   private JFrame parentFrame;

   public LicenseDialog(String licenseKey, JFrame parentFrame, ConversionReport verifier, String productName) {
      super(parentFrame, "Enter License code");
      this.licenseKey = licenseKey;
      this.verifier = verifier;
      this.parentFrame = parentFrame;
      String frameTitle = parentFrame.getTitle();
      this.setBounds(100, 100, 434, 145);
      this.getContentPane().setLayout(new BorderLayout());
      this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
      this.getContentPane().add(this.contentPanel, "Center");
      this.contentPanel.setLayout(new BorderLayout(0, 0));
      JPanel inputPanel = new JPanel();
      inputPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
      this.contentPanel.add(inputPanel, "Center");
      inputPanel.setLayout(new BorderLayout(0, 0));
      JPanel fieldPanel = new JPanel();
      fieldPanel.setBorder(null);
      inputPanel.add(fieldPanel);
      fieldPanel.setLayout(new GridLayout(0, 1, 5, 0));
      this.licenseField = new JTextField();
      this.licenseField.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
      this.licenseField.setFont(new Font("Tahoma", 0, 11));
      fieldPanel.add(this.licenseField);
      this.licenseField.setColumns(100);
      // Builds the product name for the prompt: a key starting with "2" is split after four
      // characters with " Convert " inserted and the fifth character upper-cased, e.g. "2024pro"
      // becomes "2024 Convert Pro", so such a key needs at least five characters; a key that only
      // contains "2" gets " Convert" appended.
      String productId = licenseKey;
      if(licenseKey.startsWith("2")) {
         productId = licenseKey.substring(0, 4) + " Convert " + licenseKey.substring(4, 5).toUpperCase() + licenseKey.substring(5);
      } else if(licenseKey.contains("2")) {
         productId = productId + " Convert";
      }

      JLabel promptLabel;
      (promptLabel = new JLabel("Enter license key for " + productId + " (copy and paste from email)")).setFont(new Font("Tahoma", 0, 12));
      promptLabel.setLabelFor(promptLabel);
      fieldPanel.add(promptLabel);
      // saveLicense and LicenseValidateWorker both put status text in the parent title; when it is
      // longer than 25 characters the saved file's contents are shown, otherwise the clipboard is
      // tried.
      if(frameTitle.length() > 25) {
         // Only one read of up to 200 bytes is made; a missing or unreadable file leaves bytesRead
         // at 0, and content of 80 bytes or fewer is ignored.
         byte[] licenseBytes = new byte[200];
         int bytesRead = 0;

         File licenseFile = ImportUtils.findDataFile(licenseKey, false);

         try {
             FileInputStream inputStream = new FileInputStream(licenseFile);
            bytesRead = inputStream.read(licenseBytes);
            inputStream.close();
         } catch (Exception ex) {
            ;
         }

         if(bytesRead > 80) {
            this.licenseField.setText(new String(licenseBytes, 0, bytesRead));
         }
      } else {
         this.pasteFromClipboard();
      }

      JPanel buttonRow = new JPanel();
      buttonRow.setBorder(null);
      buttonRow.setLayout(new FlowLayout(2));
      this.getContentPane().add(buttonRow, "South");
      JButton pasteBtn = new JButton("Paste");
      pasteBtn.addActionListener(new PasteListener(this));
      pasteBtn.setActionCommand("Paste");
      buttonRow.add(pasteBtn);
      JButton okBtn = new JButton("OK");
      okBtn.addActionListener(new LicenseSaveListener(this));
      okBtn.setActionCommand("OK");
      buttonRow.add(okBtn);
      this.getRootPane().setDefaultButton(okBtn);
      JButton cancelBtn = new JButton("Cancel");
      cancelBtn.addActionListener(new LicenseCancelListener(this));
      cancelBtn.setActionCommand("Cancel");
      buttonRow.add(cancelBtn);
   }

   /**
    * Matches a space, two to five letters from i to u, then a space; saveLicense needs such a run
    * in the status text, besides more than 25 characters, to count the code as verified.
    */
   private static Pattern licensePattern = Pattern.compile(" [i-u]{2,5} ");

   final void saveLicense(ActionEvent evt) {
      File licenseFile = ImportUtils.findDataFile(this.licenseKey, true);

       try {
           FileOutputStream outputStream = new FileOutputStream(licenseFile);
           String licenseCode = this.licenseField.getText();
           // Carriage returns, line feeds and spaces are removed so a code wrapped in email text
           // is stored as one line, e.g. "AB CD\nEF" becomes "ABCDEF"; the bytes use the platform
           // default charset.
           licenseCode = licenseCode.replaceAll("[\\r\\n ]", "");
           outputStream.write(licenseCode.getBytes());
           outputStream.close();
       } catch (Exception e) {
          // A write failure is only printed; verification still runs against whatever file is at
          // that path.
          System.out.println("File write error when saving license" + String.valueOf(evt));
      }

       // The status text goes into the parent title whether or not the check succeeds.
       String statusMessage = this.verifier.convertFile(this.licenseKey, licenseFile);
      this.parentFrame.setTitle(statusMessage);
      if(statusMessage.length() > 25 && licensePattern.matcher(statusMessage).find()) {
         JOptionPane.showMessageDialog(this.parentFrame, "License verified. Thank you.", "License Confirmed", 1);
      } else {
         JOptionPane.showMessageDialog(this.parentFrame, "Please recheck the license code", "License Error", 0);

          try {
            // The rejected code's file is removed so it is not read back later; File.delete
            // reports failure by its return value, not by an exception.
            licenseFile.delete();
         } catch (Exception e2) {
            System.out.println("File error when deleting bad license" + String.valueOf(evt));
         }
      }

   }

   /**
    * Used by the constructor and by the Paste button. Only clipboard text longer than 80
    * characters is taken, the same threshold as for the saved file; line breaks and spaces are
    * stripped before it fills the field, and shorter or non-text contents leave the field
    * unchanged.
    */
   final void pasteFromClipboard() {
       Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
       Transferable transferable = clipboard.getContents((Object)null);
       String clipboardData = null;
      if(transferable != null && transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
         try {
            clipboardData = (String)transferable.getTransferData(DataFlavor.stringFlavor);
         } catch (UnsupportedFlavorException e) {
            ;
         } catch (IOException e) {
            ;
         }
      }

      if(clipboardData != null && clipboardData.length() > 80) {
         this.licenseField.setText(clipboardData.replaceAll("[\\r\\n ]", "").trim());
      }

   }
}
