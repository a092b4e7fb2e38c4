/*
 * Starts the converter: requests legacy merge sort before anything sorts, applies the theme, then
 * builds the app.
 */
package com.cybemex.pdf2ofx;

import com.dalmezo.convert.dialog.Theme;

public class PDF2OFXMain {

  static {
    try {
      System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
    } catch (Exception ignore) {}
  }

  public static void main(String[] args) {
    Theme.apply();
    new Pdf2OfxApp(args);
  }
}
