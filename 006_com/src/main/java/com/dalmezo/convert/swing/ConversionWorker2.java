/*
 * Runs a license check for one input file off the event thread and, when it finishes, stores the
 * returned count in the shared static TrialExemption.matchCount.
 */
package com.dalmezo.convert.swing;

import com.dalmezo.convert.account.ConfigSource;
import com.dalmezo.convert.report.LicenseChecker;
import com.dalmezo.convert.report.TrialExemption;

import java.io.File;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

public final class ConversionWorker2 extends SwingWorker {
   private File inputFile = null;
   private String licenseCode;
   private ConfigSource options;
   private int mode;

   public ConversionWorker2(String licenseCode, File inputFile, ConfigSource options, int mode) {
      this.licenseCode = licenseCode;
      this.inputFile = inputFile;
      this.options = options;
      this.mode = mode;
   }

   public final void done() {
      Integer count = Integer.valueOf(0);

      try {
          // get() returns the Integer produced by doInBackground; if it throws, the exception is
          // printed and the static count is left as it was.
          TrialExemption.matchCount = count = (Integer)this.get();

      } catch (InterruptedException e) {
         e.printStackTrace();
      } catch (ExecutionException e) {
         e.printStackTrace();
      }

   }

    /**
     * Runs on a worker thread; the mode value is passed through to checkLicense unchanged.
     */
    public final Object doInBackground() {
      return new LicenseChecker().checkLicense(this.licenseCode, this.inputFile, this.options, this.mode);
    }
}
