/*
 * Registers a license through LicenseClient on a SwingWorker thread and reports the outcome in a
 * message box. doInBackground sends the user, license code and product. If the reply starts with
 * &, it returns the reply with that character removed. Otherwise it writes the reply to the
 * license file, checks it and returns a fixed success message. done then shows the returned text
 * and, when the parent is a JFrame, stamps the application again and puts the stamp in the frame
 * title.
 */
package com.dalmezo.convert.dialog;

import com.dalmezo.convert.CipherUtil;
import com.dalmezo.convert.license.LicenseClient;
import com.dalmezo.convert.license.LicenseStamper;
import com.dalmezo.convert.settings.NameFormatter;
import com.dalmezo.util.LicenseChecker;

import java.awt.Container;
import java.io.File;
import java.util.concurrent.ExecutionException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 *
 * Validates a license in the background.
 *
 */

public final class LicenseValidator extends SwingWorker {
  private File licenseFile = null;
  private String userName;
  private String appName;
  private String licenseCode;
  private String product;
  private Container parent;
  /**
   * Passed to LicenseStamper in done, together with converter.
   */
  private boolean useCache;
  private NameFormatter converter;

  /**
  *
  * @param converter The converter.
  * @param licenseFile License file.
  * @param userName Current user.
  * @param appName Application.
  * @param useCache Cache flag.
  * @param licenseCode License code.
  * @param product Product.
  * @param parent Parent container.
  */
  public LicenseValidator(final NameFormatter converter,
                          final File licenseFile,
                          final String userName,
                          final String appName,
                          final boolean useCache,
                          final String licenseCode,
                          final String product,
                          final Container parent) {
    this.licenseFile = licenseFile;
    this.userName = userName;
    this.appName = appName;
    this.licenseCode = licenseCode;
    this.product = product;
    this.parent = parent;
    this.useCache = useCache;
    this.converter = converter;
  }

  @Override
  public final void done() {
    try {
      // get does not block here, because done runs only after doInBackground has finished.
      final String status = (String) get();
      // Text shorter than five characters or starting with & is shown as an error, without its
      // first character; any other text counts as validated.
      if (status == null || status.length() < 5 || status.startsWith("&")) {
        JOptionPane.showMessageDialog(parent, status.substring(1), "Error", JOptionPane.ERROR_MESSAGE);
      } else {
        JOptionPane.showMessageDialog(parent, status, "Validated", JOptionPane.INFORMATION_MESSAGE);
        // Only a JFrame parent has a title to update, so other containers stop after the message.
        if (!(parent instanceof JFrame)) {
          return;
        }
        final LicenseStamper checker = new LicenseStamper(useCache, converter);
        final String verifyStatus = checker.stamp(appName);
        ((JFrame) parent).setTitle(verifyStatus);
      }
    } catch (InterruptedException | ExecutionException ie) {
      ie.printStackTrace();
    }
  }

  @Override
  public final Object doInBackground() {
    final LicenseClient client = new LicenseClient();
    // Fields are copied to locals before the network call; appName, useCache, converter and parent
    // are used only in done.
    final LicenseValidator self = this;
    final File file = self.licenseFile;
    final String user = self.userName;
    final String code = self.licenseCode;
    final String prod = self.product;
    final String results = client.registerLicense(user, code, prod);

    if (results.startsWith("&")) {
      return results.substring(1);
    } else {
      // With no license file, registration is still reported as valid, but nothing is written or
      // checked.
      if (file != null) {
        CipherUtil.writeLicenseFile(results, file);
        final LicenseChecker checker = new LicenseChecker();
        checker.checkLicense(user, file, null, 1);
      }
      return "License has been found and is valid";
    }
  }
}
