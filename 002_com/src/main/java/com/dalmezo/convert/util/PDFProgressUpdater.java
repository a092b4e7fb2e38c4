/*
 * Adapts OCR progress reports to a ProgressCallback and hands the callback's boolean answer back
 * to the caller; with no callback it returns false.
 */
package com.dalmezo.convert.util;

import com.dalmezo.ocr.SetProgressOCR;

public class PDFProgressUpdater implements SetProgressOCR
{
  private ProgressCallback progressUpdate = null;
  
  public PDFProgressUpdater(ProgressCallback caller)
  {
    this.progressUpdate = caller;
  }
  
  public boolean bkSetProgress(int pctComplete)
  {
    if (this.progressUpdate != null) {
      return this.progressUpdate.reportProgress(pctComplete);
    }
    return false;
  }
}
