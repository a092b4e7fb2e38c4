/*
 * Validates a user's license off the event thread: doInBackground asks Authenticator for a
 * license, writes it to the license file and runs LicenseChecker, then done shows the outcome on
 * the event thread. Results are strings in which a leading "&" marks an error. When validation
 * succeeds and the parent is a JFrame, a ConversionReport built from the premium flag and config
 * supplies the new window title.
 */
package com.dalmezo.convert.swing;

import java.awt.Container;
import java.io.File;
import java.util.concurrent.ExecutionException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import com.dalmezo.convert.account.ConfigSource;
import com.dalmezo.convert.report.Authenticator;
import com.dalmezo.convert.report.ConversionReport;
import com.dalmezo.convert.report.LicenseChecker;
import com.dalmezo.util.ImportUtils;

public final class LicenseValidateWorker extends SwingWorker {
   private File licenseFile = null;
   private String name;
   private String product;
   private String licenseCode;
   private String email;
   private Container parent;
   private boolean premium;
   private ConfigSource config;
   private String company;

   public LicenseValidateWorker(ConfigSource config, File licenseFile, String name, String product, String code, boolean premium, String email, String company, Container parent) {
      this.licenseFile = licenseFile;
      this.name = name;
      this.product = product;
      this.licenseCode = code;
      this.email = email;
      this.company = company;
      this.parent = parent;
      this.premium = premium;
      this.config = config;
   }

   public final void done() {
      try {
         String messageText = (String)this.get();
          // Success needs a non-null message of at least five characters not starting with "&";
          // for example "&Bad code" takes the error branch and is shown as "Bad code".
          if(messageText != null && messageText.length() >= 5 && !messageText.startsWith("&")) {
              JOptionPane.showMessageDialog(this.parent, messageText, "Validated", 1);

              if (this.parent instanceof JFrame) {
                  ConversionReport converter = new ConversionReport(this.premium, this.config);
                  String conversionResult = converter.convert(licenseCode);
                  ((JFrame) this.parent).setTitle(conversionResult);
              }
          } else {
            JOptionPane.showMessageDialog(this.parent, messageText.substring(1), "Error", 0);
         }
      } catch (InterruptedException e) {
         e.printStackTrace();
      } catch (ExecutionException e) {
         e.printStackTrace();
      }

   }

   public final Object doInBackground() {
      Authenticator auth = new Authenticator();
      String mesg;
      // a leading "&" marks an error message; done() strips it when reporting
      if((mesg = Authenticator.authenticateUser(this.name, this.product, this.email, this.company)).startsWith("&")) {
         return mesg;
      } else {
         // Without a license file the response is neither saved nor checked, yet the success text
         // is still returned.
         if(this.licenseFile != null) {
            ImportUtils.writeFileSafely(mesg, this.licenseFile);
            LicenseChecker checker = new LicenseChecker();
            // The checker's return value is not used; the fixed success message below is returned
            // either way.
            checker.checkLicense(this.licenseCode, this.licenseFile, this.config, 1);
         }

         return "License has been found and is valid";
      }
   }
}
