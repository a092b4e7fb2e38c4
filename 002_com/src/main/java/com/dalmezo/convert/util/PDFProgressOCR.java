/*
 * Adapts OCR progress reports to a ProgressCallback, forwarding each percentage when a callback is
 * set. It always returns false, whatever the callback answers.
 */
package com.dalmezo.convert.util;

import com.dalmezo.ocr.SetProgressOCR;

public class PDFProgressOCR
  implements SetProgressOCR
{
  private ProgressCallback progressUpdate = null;
  
  public PDFProgressOCR(ProgressCallback caller) {
    this.progressUpdate = caller;
  }
  
  public boolean bkSetProgress(int pctComplete)
  {
    if (this.progressUpdate != null) {
      this.progressUpdate.reportProgress(Integer.valueOf(pctComplete).intValue());
    }
    return false;
  }
}
